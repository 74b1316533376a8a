/*
 * Runs a Runnable on a new daemon thread and waits at most the timeout, in milliseconds; if the
 * thread is still alive after that, it is interrupted and TimeoutException is thrown.
 */
package com.lantato.tvc.core.util.concurrent;

public final class TimeoutController {
	
	/**
	 * Hide constructor.
	 */
	private TimeoutController() {
		super();
	}
	
	
	public static void execute(Runnable runnable, long timeout) throws TimeoutException {
		if (runnable == null) {
			throw new NullPointerException();
		} else if (timeout < 1) {
			throw new IllegalArgumentException();
		}
		
		final Thread thread = new Thread(runnable);
		thread.setDaemon(true);
		thread.start();
			
		try {
			thread.join(timeout);
		} catch (InterruptedException ie) {
			// Interrupted
		}
		// Clears the caller's interrupted status, so an interrupt that cut the join short is not
		// passed on.
		Thread.interrupted();
		
		if (thread.isAlive()) {
			// Still running
			thread.interrupt();
			throw new TimeoutException();
		}
	}
}
