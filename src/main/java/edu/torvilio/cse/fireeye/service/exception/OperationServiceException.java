package edu.torvilio.cse.fireeye.service.exception;

/**
 * A service operation (e.g. importing a test set) could not be done; the message says why.
 */
public class OperationServiceException extends Exception {
	private static final long serialVersionUID = 1L;

	public OperationServiceException(String message) {
		super(message);
	}
}
