/*
 * Unchecked exception that ProducerChain reports as aborted rather than failed.
 */
package com.lantato.tvc.reportgenerator.producer;

public class Aborted extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public Aborted() {
		super();
	}

	public Aborted(String msg) {
		super(msg);
	}
}
