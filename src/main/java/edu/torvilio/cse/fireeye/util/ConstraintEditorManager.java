package edu.torvilio.cse.fireeye.util;

import java.util.HashMap;

import javax.swing.JTextPane;
import javax.swing.text.AbstractDocument;
import javax.swing.text.BadLocationException;

/**
 * Inserts the parameters, values and operators picked in the constraint editor's controls at the
 * editor's caret, and moves the caret behind the inserted text.
 */
public class ConstraintEditorManager {

	/**
	 * Inserts the parameter's name followed by a space.
	 *
	 * @param paramMap the editor's parameters by name (not needed to insert)
	 */
	public static void insertVariableByBtnClick(HashMap paramMap, String paramName, AbstractDocument doc,
			JTextPane editorPane) {
		insertAtCaret(paramName + " ", doc, editorPane);
	}

	/**
	 * Inserts the text as it is (the caller quotes values of type-1 parameters).
	 */
	public static void insertVarValueByBtnClick(String text, AbstractDocument doc, JTextPane editorPane) {
		insertAtCaret(text, doc, editorPane);
	}

	private static void insertAtCaret(String text, AbstractDocument doc, JTextPane editorPane) {
		int pos = editorPane.getCaretPosition();
		try {
			doc.insertString(pos, text, null);
		} catch (BadLocationException e) {
			// the caret is always inside the document
			throw new IllegalStateException(e);
		}
		// off the event thread the caret does not follow the insertion by itself
		editorPane.setCaretPosition(pos + text.length());
	}
}
