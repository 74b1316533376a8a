/*
 * A do-nothing Log and factory, used when no real factory is configured.
 */
package com.lantato.tvc.reportgenerator.log;

import com.lantato.tvc.reportgenerator.Report;

/**
 * This log factory does nothing.
 */
public class NoLogFactory extends LogFactory implements Log {

	/**
	 * One shared instance is enough because the class holds no state.
	 */
	public static final LogFactory INSTANCE = new NoLogFactory();
	
	@Override
	public Log getLogger() {
		return this;
	}
	
	@Override
	public void logCreate(Report r) {	
	}
}
