package edu.torvilio.cse.fireeye.util;

import edu.torvilio.cse.fireeye.gui.model.ParamData;

import java.util.HashMap;

import javax.swing.JLabel;
import javax.swing.JTextPane;
import javax.swing.text.AbstractDocument;
import javax.swing.text.BadLocationException;

/**
 * Checks that a parameter or a value picked for the constraint editor may be inserted at the
 * caret. A refused insertion throws ConstraintValidationException and its reason is shown in the
 * label; an accepted one clears the label.
 * <p>
 * A constraint reads like {@code (P1 = 3 || !(P2 != "red")) && P3 >= 1}: a parameter starts the
 * text or follows {@code ( ! && ||}; a value follows a relational operator and must be a value of
 * the parameter on its left.
 */
public class ConstraintValidator {

	/** Two-character operators first, so that "!=" is not read as "=". */
	private static final String[] RELATIONAL_OPS = { "!=", "<=", ">=", "=", "<", ">" };

	private static final String[] OPERAND_STARTS = { "&&", "||", "!", "(" };

	public static void validateParameterAdded(ParamData data, AbstractDocument doc, JTextPane editorPane,
			JLabel label) throws ConstraintValidationException {
		String before = textBeforeCaret(doc, editorPane);
		if (!before.isEmpty() && endingOf(before, OPERAND_STARTS) == null) {
			fail(label, "Parameter " + data.getParamName()
					+ " can only start the constraint or follow (, !, && or ||");
		}
		label.setText("");
	}

	/**
	 * @param paramMap the editor's parameters (ParamData) by name
	 */
	public static void validateVariableValueAdded(HashMap paramMap, ParamData data, String value,
			AbstractDocument doc, JTextPane editorPane, JLabel label) throws ConstraintValidationException {
		String before = textBeforeCaret(doc, editorPane);
		String op = endingOf(before, RELATIONAL_OPS);
		if (op == null) {
			fail(label, "Value " + value + " must follow a relational operator");
		}
		String left = before.substring(0, before.length() - op.length()).trim();
		String[] words = left.split("[\\s()!]+");
		String name = words.length == 0 ? "" : words[words.length - 1];
		Object param = paramMap.get(name);
		if (!(param instanceof ParamData) || !((ParamData) param).getValues().contains(value)) {
			fail(label, value + " is not a value of " + name);
		}
		label.setText("");
	}

	private static String textBeforeCaret(AbstractDocument doc, JTextPane editorPane) {
		try {
			return doc.getText(0, editorPane.getCaretPosition()).trim();
		} catch (BadLocationException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String endingOf(String text, String[] endings) {
		for (String e : endings) {
			if (text.endsWith(e))
				return e;
		}
		return null;
	}

	private static void fail(JLabel label, String why) throws ConstraintValidationException {
		label.setText(why);
		throw new ConstraintValidationException(why);
	}
}
