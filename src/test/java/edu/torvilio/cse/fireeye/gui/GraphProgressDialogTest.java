/*
 * Opens a modal GraphProgressDialog owned by a main window and presses its Cancel button on the
 * event thread. It then checks that the progress bar reads "Operation Cancelled" and that the
 * dialog has been disposed.
 */
package edu.torvilio.cse.fireeye.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.awt.Component;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.Test;

/** Needs a display. */
public class GraphProgressDialogTest {

	@Test
	public void cancelAsksMainWindowAndClosesDialogAsCancelled() throws Exception {
		FireEyeMainWin win = new FireEyeMainWin();
		GraphProgressDialog[] dialog = new GraphProgressDialog[1];
		// The one-element array lets the lambda run on the event thread and hand the dialog back
		// to the test thread.
		SwingUtilities.invokeAndWait(() -> dialog[0] = new GraphProgressDialog(win, true));
		// modal: setVisible returns only when the dialog closes
		SwingUtilities.invokeLater(() -> dialog[0].setVisible(true));
		// Polls for up to 100 × 50 ms = 5 s until the modal dialog is actually on screen.
		for (int i = 0; i < 100 && !dialog[0].isShowing(); i++)
			Thread.sleep(50);
		SwingUtilities.invokeAndWait(() -> {
			JPanel panel = (JPanel) dialog[0].getContentPane().getComponent(0);
			for (Component c : panel.getComponents())
				if (c instanceof JButton && "Cancel".equals(((JButton) c).getText()))
					((JButton) c).doClick();
		});
		// An empty task waits until the events queued by the click have been handled.
		SwingUtilities.invokeAndWait(() -> {});
		assertEquals("Operation Cancelled", dialog[0].getRatioProgresBar().getString());
		assertFalse(dialog[0].isDisplayable());
		win.dispose();
	}
}
