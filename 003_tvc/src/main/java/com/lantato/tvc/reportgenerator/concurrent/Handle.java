package com.lantato.tvc.reportgenerator.concurrent;

import com.lantato.tvc.core.util.concurrent.TaskFailure;
import com.lantato.tvc.reportgenerator.ObjectRef;

import java.util.Iterator;

/**
 * The is* predicates are separate queries, not one exclusive state.
 */
public interface Handle {

	TaskFailure getTaskFailure();
	
	int getQueuePosition();
	
	Iterator<ObjectRef> getSourceObjects();

	boolean isComplete();

	boolean isInactive();

	boolean isPending();

	boolean isRunning();

	boolean isSuccess();
	
	boolean isFailure();

	boolean isCanceled();

	/**
	 * Cancels the task. No-op if already completed/canceled
	 */
	void cancel();

	/**
	 * Waits for the task to complete. If task was canceled null will be
	 * returned.
	 */
	Result waitForCompletion();
	
	/**
	 * Deallocate resources, such as cancel task if in inactive state
	 */
	void release();

	/**
	 * Returns the time for when the job started/completed. Note that if the job
	 * has neither started nor completed this method will return 0
	 */
	long getTime();
	
	/**
	 * Used to identify the handle.
	 */
	String getHandleId();
	
}
