/*
 * Gives JobProcessor a base with fixed settings and an empty process method, so a subclass can
 * override only process. Constructors without selects make getSelects return null, and those
 * without the flag turn save points off.
 */
package com.lantato.tvc.reportgenerator.concurrent.impl;

import com.lantato.tvc.core.TVCException;

/**
 * Helper to implement JobProcessor
 */
public class JobProcessorAdapter implements JobProcessor {

	private final boolean useSavePoints;
	private final String[] selects;

	public JobProcessorAdapter() {
		this(false);
	}
	
	public JobProcessorAdapter(boolean useSavePoints) {
		this.useSavePoints = useSavePoints;
		this.selects = null;
	}

	public JobProcessorAdapter(String...selects) {
		this(false, selects);
	}

	/**
	 * The selects array is kept as passed, not copied, so later changes to a caller's array show
	 * through getSelects.
	 */
	public JobProcessorAdapter(boolean useSavePoints, String...selects) {
		this.useSavePoints = useSavePoints;
		this.selects = selects;
	}
	
	@Override
	public boolean useSavePoints() {
		return useSavePoints;
	}
	
	@Override
	public String[] getSelects() {
		return selects;
	}
	
	@Override
	public void process(String jobId, String[] values) throws TVCException {
	}
	
}
