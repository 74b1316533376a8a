/*
 * Lets a queue-polling agent give its id, report a stop request and receive poll, job and stop
 * events.
 */
package com.lantato.tvc.reportgenerator.concurrent.impl;

import com.lantato.tvc.reportgenerator.concurrent.Job;

public interface Agent {

	String getAgentId();
	
	boolean isStopRequested();
	
	void onQueuePolled(ReportQueue queue, Job job);
	
	void onNewJob(String jobId);
	
	void onStopped();
	
}
