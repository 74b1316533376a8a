/*
 * Declares save-point use and needed selects, and processes a job id with values.
 */
package com.lantato.tvc.reportgenerator.concurrent.impl;

import com.lantato.tvc.core.TVCException;

public interface JobProcessor {
	
	boolean useSavePoints();
	String[] getSelects();
	void process(String jobId, String[] values) throws TVCException;
	
}
