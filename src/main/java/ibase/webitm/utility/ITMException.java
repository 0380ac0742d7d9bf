package ibase.webitm.utility;

/**
 * The application's checked exception; its message is the wrapped exception's own message, so
 * callers can write it to the client as it is.
 */
public class ITMException extends Exception {
	public ITMException(Exception e) {
		// The message can be null when the cause has none.
		super(e.getMessage(), e);
	}
}
