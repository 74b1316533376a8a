package com.lantato.tvc.core.util.concurrent;

/**
 * Dedicated {@link TaskFailure} for canceled tasks.
 */
public class TaskCanceled extends TaskFailure {

	private static final long serialVersionUID = 1L;

	public TaskCanceled() {
		// The message is fixed as "Canceled", with no cause. The time defaults to the moment of
		// construction.
		super("Canceled", null, null);
	}

}
