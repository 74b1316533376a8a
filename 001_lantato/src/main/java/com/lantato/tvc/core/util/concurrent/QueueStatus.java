package com.lantato.tvc.core.util.concurrent;

/**
 * Task lifecycle. SUCCESS, FAILURE and CANCELED are terminal, as checked by Task.isComplete().
 */
public enum QueueStatus {
	/** Initial status for tasks! */
	INACTIVE,
	/** Accepted by a queue, waiting to run */
	PENDING,
	/** Currently running code */
	RUNNING,
	/** Done */
	SUCCESS,
	/** Done */
	FAILURE,
	/** Canceled */
	CANCELED
}
