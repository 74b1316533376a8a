package com.lantato.tvc.core.util.concurrent;

/**
 * Represents the handler to execute after a task has failed during execution.
 * <p>
 * The exception is contained in the {@code task} object; {@code Task.getTaskFailure()}.
 * </p>
 */
public interface TaskFailureHandler {
	/**
	 * Called with a task whose TaskFailure is available through getTaskFailure().
	 */
	void failed(final Task task);
}
