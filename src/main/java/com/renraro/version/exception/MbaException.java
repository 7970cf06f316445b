/*
 * A checked exception carrying a message and the underlying cause, thrown by HttpRequest when a
 * request fails.
 */
package com.renraro.version.exception;

/**
 * A failed request to the backend (no connection, bad address, read error).
 */
public class MbaException extends Exception {

	private static final long serialVersionUID = 1L;

	public MbaException(String message, Throwable cause) {
		super(message, cause);
	}
}
