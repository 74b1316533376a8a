package com.lantato.tvc.core.util.concurrent;

/**
 * Exception thrown by {@link TimeoutController} if a {@link Runnable} instance
 * does not finish within the given timeout.
 */
public class TimeoutException extends Exception {

	/** serialVersionUID */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Constructor.
	 */
	public TimeoutException() {
		super();
	}

}
