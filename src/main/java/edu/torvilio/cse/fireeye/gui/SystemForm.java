package edu.torvilio.cse.fireeye.gui;

import edu.torvilio.cse.fireeye.action.SystemFormAction;
import edu.torvilio.cse.fireeye.common.Parameter;
import edu.torvilio.cse.fireeye.util.ConstraintEditorManager;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.text.AbstractDocument;
import javax.swing.text.BadLocationException;

/**
 * The system form in its plainest view: a "Parameter" tab with the parameter-type combo and the
 * field showing the selected type, and a "Constraints" tab with the constraint editor, its
 * operator buttons and a message label.
 * <p>
 * The operator buttons insert their operator at the editor's caret. Which of them are enabled
 * follows the last pick: resetButtons, then togglebuttons for the type of a picked parameter,
 * enableDisableLogicalOperators after a picked value.
 */
public class SystemForm extends JDialog {

	/** The parameter types; a type is its index (1 = values are quoted). */
	private static final String[] PARAM_TYPES = { "Number", "String" };

	private static final String[] RELATIONAL_OPS = { "=", "!=", "<", "<=", ">", ">=" };

	/** Relational operators that compare the order of values, not only their equality. */
	private static final String[] ORDER_OPS = { "<", "<=", ">", ">=" };

	private static final String[] LOGICAL_OPS = { "&&", "||" };

	private static final String[] OTHER_OPS = { "!", "(", ")" };

	private final JComboBox<String> paramTypeCombo = new JComboBox<String>(PARAM_TYPES);

	private final JTextField selectParamDisplay = new JTextField(10);

	private final JTabbedPane baseSystemTabbPane = new JTabbedPane();

	private final JTextPane constraintEditor = new JTextPane();

	private final JLabel constraintMsgLabel = new JLabel(" ");

	private final java.util.Map<String, JButton> opButtons = new java.util.HashMap<String, JButton>();

	public SystemForm() {
		setTitle("System");
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		JPanel paramPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		paramPanel.add(new JLabel("Parameter type:"));
		paramPanel.add(paramTypeCombo);
		selectParamDisplay.setEditable(false);
		selectParamDisplay.setText((String) paramTypeCombo.getSelectedItem());
		paramPanel.add(selectParamDisplay);
		paramTypeCombo.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				SystemFormAction.getInstance(SystemForm.this).updateSelectedDataTypeField();
			}
		});

		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 2));
		for (String[] ops : new String[][] { RELATIONAL_OPS, LOGICAL_OPS, OTHER_OPS }) {
			for (final String op : ops) {
				JButton b = new JButton(op);
				b.setMargin(new java.awt.Insets(2, 6, 2, 6));
				b.addActionListener(new java.awt.event.ActionListener() {
					public void actionPerformed(java.awt.event.ActionEvent evt) {
						insertOperator(op);
					}
				});
				opButtons.put(op, b);
				buttonPanel.add(b);
			}
		}
		JPanel constraintPanel = new JPanel(new BorderLayout(4, 4));
		constraintPanel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
		constraintPanel.add(buttonPanel, BorderLayout.NORTH);
		constraintPanel.add(new JScrollPane(constraintEditor), BorderLayout.CENTER);
		// keeps its height while the validator clears it
		constraintMsgLabel.setPreferredSize(new java.awt.Dimension(0, 20));
		constraintPanel.add(constraintMsgLabel, BorderLayout.SOUTH);

		baseSystemTabbPane.addTab("Parameter", paramPanel);
		baseSystemTabbPane.addTab("Constraints", constraintPanel);
		getContentPane().add(baseSystemTabbPane);
		resetButtons();
		setSize(560, 300);
		setLocationRelativeTo(null);
	}

	public JComboBox getParamTypeCombo() {
		return paramTypeCombo;
	}

	public JTextField getSelectParamDisplay() {
		return selectParamDisplay;
	}

	public JTabbedPane getBaseSystemTabbPane() {
		return baseSystemTabbPane;
	}

	public JTextPane getConstraintEditor() {
		return constraintEditor;
	}

	/** Where the constraint validator says why it refused an insertion. */
	public JLabel getConstraintMsgLabel() {
		return constraintMsgLabel;
	}

	/** No parameter picked: no relational operator fits, the others do. */
	public void resetButtons() {
		setEnabled(RELATIONAL_OPS, false);
		setEnabled(LOGICAL_OPS, true);
		setEnabled(OTHER_OPS, true);
	}

	/** A parameter of the type was picked: enables the relational operators that type allows. */
	public void togglebuttons(int paramType) {
		setEnabled(RELATIONAL_OPS, true);
		if (paramType == Parameter.PARAM_TYPE_STRING)
			setEnabled(ORDER_OPS, false);
	}

	/** A value was picked, so the comparison is complete: logical operators on, relational off. */
	public void enableDisableLogicalOperators() {
		setEnabled(RELATIONAL_OPS, false);
		setEnabled(LOGICAL_OPS, true);
	}

	/** The text without its HTML tags (list entries may be HTML-formatted). */
	public String removeHtmlData(String text) {
		return text.replaceAll("<[^>]*>", "");
	}

	private void setEnabled(String[] ops, boolean enabled) {
		for (String op : ops)
			opButtons.get(op).setEnabled(enabled);
	}

	private void insertOperator(String op) {
		AbstractDocument doc = (AbstractDocument) constraintEditor.getDocument();
		int pos = constraintEditor.getCaretPosition();
		String text = op + " ";
		try {
			if (pos > 0 && !Character.isWhitespace(doc.getText(pos - 1, 1).charAt(0)))
				text = " " + text;
		} catch (BadLocationException e) {
			throw new IllegalStateException(e);
		}
		ConstraintEditorManager.insertVarValueByBtnClick(text, doc, constraintEditor);
		constraintEditor.requestFocusInWindow();
	}
}
