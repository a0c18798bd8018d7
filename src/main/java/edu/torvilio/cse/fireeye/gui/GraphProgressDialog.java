/*
 * Shows a small borderless modal window while ratios are computed, with a label, a progress bar
 * that starts indeterminate, and Stop and Cancel buttons. The constructor builds and packs the
 * widgets first, then stores the owner frame and centres the dialog on screen using the packed
 * size. Callers append the amount of work to the label with setNoOfWorkToDo and end the display
 * with setFinished, which writes a final message on the bar and disposes the window. Stop only
 * closes the dialog, while Cancel passes the request to the owner frame through
 * cancelCoverageRatioCalc.
 */
package edu.torvilio.cse.fireeye.gui;

import java.awt.Dimension;
import java.awt.Toolkit;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

public class GraphProgressDialog extends JDialog {

    /**
     * Owner window used by the Cancel handler. It is assigned only after initComponents, so code
     * that runs while the widgets are being built cannot use it.
     */
    private FireEyeMainWin parentFrame;

    private JButton cancelBtn;

    private JPanel progressPanel;

    /**
     * Bar read through getRatioProgresBar by initOtherComponents and setFinished.
     */
    private JProgressBar ratioProgresBar;

    private JButton stopButton;

    /**
     * Label whose text setNoOfWorkToDo extends by appending to the text set in initComponents.
     */
    private JLabel textProgressInfoLabel;

    /**
     * parent must be a FireEyeMainWin, because it is cast without a check and any other Frame
     * throws ClassCastException. The modal argument is overridden by setModal(true) in
     * initComponents.
     */
    public GraphProgressDialog(java.awt.Frame parent, boolean modal) {
        super(parent, modal);

        // Must run before initOtherComponents, because the pack() call at its end gives the dialog
        // its size. Centring on a zero size would put the dialog's top-left corner at the screen
        // centre.
        initComponents();
        this.parentFrame = (FireEyeMainWin) parent;
        initOtherComponents(parentFrame);
    }

    /**
     * cancelled picks the final bar text, and only the completed case sets the value to 100. The
     * bar is switched to determinate with its text shown, and then the dialog is disposed in
     * either case.
     */
    public void setFinished(boolean cancelled) {

        if (cancelled) {
            getRatioProgresBar().setString("Operation Cancelled");
        } else {
            getRatioProgresBar().setString("100% Completed");
            getRatioProgresBar().setValue(100);
        }

        getRatioProgresBar().setIndeterminate(false);
        getRatioProgresBar().setBorderPainted(true);
        getRatioProgresBar().setStringPainted(true);

        dispose();
    }

    // The maximum number of tests that need to be computed ratios
    public void setNoOfWorkToDo(int numOfTests) {

        // Appends rather than replaces, so each call adds to the label and no separator is
        // inserted. With the initial text and numOfTests 12, the label reads "Computing
        // Ratios...12 Ratios to compute".
        String oldText = textProgressInfoLabel.getText();
        String newTxt = oldText + numOfTests + " Ratios to compute";
        textProgressInfoLabel.setText(newTxt);
    }

    private void initOtherComponents(FireEyeMainWin parentFrame) {

        // Clamps the packed size to the screen, then centres the dialog. A 1920x1080 screen and a
        // 345x100 dialog give location (787, 490), with the half pixel dropped by integer
        // division.
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension frameSize = getSize();
        if (frameSize.height > screenSize.height) {
            frameSize.height = screenSize.height;
        }
        if (frameSize.width > screenSize.width) {
            frameSize.width = screenSize.width;
        }
        setLocation(
                (screenSize.width - frameSize.width) / 2,
                (screenSize.height - frameSize.height) / 2);

        // A range of 0 to 100 lets setFinished mark completion with setValue(100).
        getRatioProgresBar().setMaximum(100);

    }

    private void initComponents() {

        progressPanel = new JPanel();
        textProgressInfoLabel = new JLabel();
        ratioProgresBar = new JProgressBar();
        stopButton = new JButton();
        cancelBtn = new JButton();

        // Closing disposes only this window. setModal(true) makes the dialog modal whatever the
        // constructor was given, and being undecorated it has no title bar, so the buttons are the
        // way to close it.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setModal(true);
        setResizable(false);
        setUndecorated(true);

        progressPanel.setBorder(javax.swing.BorderFactory
                .createLineBorder(new java.awt.Color(102, 102, 102)));

        textProgressInfoLabel.setText("Computing Ratios...");

        // Starts indeterminate because nothing here sets a value before setFinished, which turns
        // this off.
        ratioProgresBar.setIndeterminate(true);
        ratioProgresBar.setStringPainted(true);

        stopButton.setText("Stop");
        // Both buttons forward to the private handlers below; the anonymous listeners only pass
        // the event on.
        stopButton.addActionListener(new java.awt.event.ActionListener() {

            @Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
                stopButtonActionPerformed(evt);
            }
        });

        cancelBtn.setText("Cancel");
        cancelBtn.addActionListener(new java.awt.event.ActionListener() {

            @Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
                cancelBtnActionPerformed(evt);
            }
        });

        // Horizontally, the label has a fixed 113 px width, and beneath it the fixed 331 px bar is
        // grouped with the button row, which is aligned to the bar's trailing edge. Vertically,
        // the label, bar and buttons stack with related gaps, and the buttons share a text
        // baseline.
        javax.swing.GroupLayout progressPanelLayout =
                new javax.swing.GroupLayout(progressPanel);
        progressPanel.setLayout(progressPanelLayout);
        progressPanelLayout
                .setHorizontalGroup(progressPanelLayout
                        .createParallelGroup(
                                javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(
                                progressPanelLayout
                                        .createSequentialGroup()
                                        .addContainerGap()
                                        .addGroup(
                                                progressPanelLayout
                                                        .createParallelGroup(
                                                                javax.swing.GroupLayout.Alignment.LEADING)
                                                        .addComponent(
                                                                textProgressInfoLabel,
                                                                javax.swing.GroupLayout.PREFERRED_SIZE,
                                                                113,
                                                                javax.swing.GroupLayout.PREFERRED_SIZE)
                                                        .addGroup(
                                                                progressPanelLayout
                                                                        .createParallelGroup(
                                                                                javax.swing.GroupLayout.Alignment.TRAILING)
                                                                        .addGroup(
                                                                                progressPanelLayout
                                                                                        .createSequentialGroup()
                                                                                        .addComponent(
                                                                                                stopButton)
                                                                                        .addPreferredGap(
                                                                                                javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                                                                        .addComponent(
                                                                                                cancelBtn))
                                                                        .addComponent(
                                                                                ratioProgresBar,
                                                                                javax.swing.GroupLayout.PREFERRED_SIZE,
                                                                                331,
                                                                                javax.swing.GroupLayout.PREFERRED_SIZE)))
                                        .addContainerGap(
                                                javax.swing.GroupLayout.DEFAULT_SIZE,
                                                Short.MAX_VALUE)));
        progressPanelLayout
                .setVerticalGroup(progressPanelLayout
                        .createParallelGroup(
                                javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(
                                progressPanelLayout
                                        .createSequentialGroup()
                                        .addComponent(textProgressInfoLabel)
                                        .addPreferredGap(
                                                javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(
                                                ratioProgresBar,
                                                javax.swing.GroupLayout.PREFERRED_SIZE,
                                                javax.swing.GroupLayout.DEFAULT_SIZE,
                                                javax.swing.GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(
                                                javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                        .addGroup(
                                                progressPanelLayout
                                                        .createParallelGroup(
                                                                javax.swing.GroupLayout.Alignment.BASELINE)
                                                        .addComponent(cancelBtn)
                                                        .addComponent(stopButton))
                                        .addContainerGap(
                                                javax.swing.GroupLayout.DEFAULT_SIZE,
                                                Short.MAX_VALUE)));

        // The content pane holds only the panel at its preferred size, so pack() sizes the dialog
        // to fit the panel.
        javax.swing.GroupLayout layout =
                new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(layout.createParallelGroup(
                javax.swing.GroupLayout.Alignment.LEADING).addComponent(
                progressPanel, javax.swing.GroupLayout.PREFERRED_SIZE,
                javax.swing.GroupLayout.DEFAULT_SIZE,
                javax.swing.GroupLayout.PREFERRED_SIZE));
        layout.setVerticalGroup(layout.createParallelGroup(
                javax.swing.GroupLayout.Alignment.LEADING).addComponent(
                progressPanel, javax.swing.GroupLayout.PREFERRED_SIZE,
                javax.swing.GroupLayout.DEFAULT_SIZE,
                javax.swing.GroupLayout.PREFERRED_SIZE));

        pack();
    }

    /**
     * Only disposes the window and calls nothing on the owner frame.
     */
    private void stopButtonActionPerformed(java.awt.event.ActionEvent evt) {

        dispose();
    }

    /**
     * Delegates to the owner frame and leaves the dialog open at this point.
     */
    private void cancelBtnActionPerformed(java.awt.event.ActionEvent evt) {
        parentFrame.cancelCoverageRatioCalc();
    }

    /**
     * Standalone launcher that creates a new FireEyeMainWin as the owner on the event thread and
     * exits the JVM when the dialog's window closes.
     */
    public static void main(String args[]) {
        java.awt.EventQueue.invokeLater(new Runnable() {

            @Override
			public void run() {
                GraphProgressDialog dialog =
                        new GraphProgressDialog(new FireEyeMainWin(), true);
                dialog.addWindowListener(new java.awt.event.WindowAdapter() {

                    @Override
					public void windowClosing(java.awt.event.WindowEvent e) {
                        System.exit(0);
                    }
                });
                dialog.setVisible(true);
            }
        });
    }

    /**
     * Returns the live bar, so callers can change it directly.
     */
    public JProgressBar getRatioProgresBar() {
        return ratioProgresBar;
    }

    /**
     * Replaces only the field, so the panel keeps laying out the bar built in initComponents.
     * setFinished and initOtherComponents act on whichever bar the field holds at the time they
     * run.
     */
    public void setRatioProgresBar(JProgressBar ratioProgresBar) {
        this.ratioProgresBar = ratioProgresBar;
    }

}
