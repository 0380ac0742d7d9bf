/*
 * Wraps an exception, taking over its message and keeping it as the cause.
 */
package ibase.utility;

public class BaseException extends Exception {
	public BaseException(Exception e) {
		super(e.getMessage(), e);
	}
}
