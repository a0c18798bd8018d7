package edu.torvilio.cse.fireeye.util;

/**
 * Thrown by ConstraintValidator when an insertion into the constraint editor is not legal at the
 * caret. The message says why.
 */
public class ConstraintValidationException extends Exception {

	public ConstraintValidationException(String message) {
		super(message);
	}
}
