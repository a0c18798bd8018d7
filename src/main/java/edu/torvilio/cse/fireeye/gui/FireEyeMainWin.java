package edu.torvilio.cse.fireeye.gui;

import java.awt.Window;

import javax.swing.JFrame;

/**
 * The main window. It owns the GraphProgressDialog of a coverage-ratio calculation, whose Cancel
 * button calls cancelCoverageRatioCalc.
 */
public class FireEyeMainWin extends JFrame {

	/**
	 * Ends the coverage-ratio calculation: its progress dialog reports "Operation Cancelled" and
	 * closes.
	 */
	public void cancelCoverageRatioCalc() {
		for (Window w : getOwnedWindows()) {
			if (w instanceof GraphProgressDialog && w.isDisplayable())
				((GraphProgressDialog) w).setFinished(true);
		}
	}
}
