/*
 * Holds a fixed set of job counts by state: waiting, active, completed, failed and cancelled.
 * getTotal adds all five, so 2 waiting, 1 active, 5 completed, 0 failed and 1 cancelled give a
 * total of 9.
 */
package com.lantato.tvc.reportgenerator.concurrent;

public class QueueStats {
	
	private final int waitingJobs;
	private final int activeJobs;
	private final int completedJobs;
	private final int failedJobs;
	private final int cancelledJobs;

	public QueueStats(int waiting, int active, int completed, int failed, int cancelled) {
		this.waitingJobs = waiting;
		this.activeJobs = active;
		this.completedJobs = completed;
		this.failedJobs = failed;
		this.cancelledJobs = cancelled;
	}
	
	public int getTotal() {
		return waitingJobs + activeJobs + completedJobs + failedJobs + cancelledJobs;
	}

	public int getWaitingJobs() {
		return waitingJobs;
	}

	public int getActiveJobs() {
		return activeJobs;
	}

	public int getCompletedJobs() {
		return completedJobs;
	}

	public int getFailedJobs() {
		return failedJobs;
	}

	public int getCancelledJobs() {
		return cancelledJobs;
	}
}
