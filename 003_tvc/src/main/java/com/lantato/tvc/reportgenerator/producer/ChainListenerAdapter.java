/*
 * Implements every ChainListener callback as an empty method, so a listener can extend it and
 * override only the stages it needs.
 */
package com.lantato.tvc.reportgenerator.producer;

/**
 * Used as is, it ignores every event; ProducerChain.addListener still accepts it, since it rejects
 * only null.
 */
public class ChainListenerAdapter implements ChainListener {

	@Override
	public void start(ChainListenerEvent e) {
	}

	@Override
	public void conversionStarts(ChainListenerEvent e) {
	}

	@Override
	public void conversionDone(ChainListenerEvent e) {
	}

	@Override
	public void extractionStarts(ChainListenerEvent e) {
	}

	@Override
	public void extractionDone(ChainListenerEvent e) {
	}

	@Override
	public void outputHandlerProcessingStarts(ChainListenerEvent e) {
	}
	
	@Override
	public void outputHandlerProcessingDone(ChainListenerEvent e) {
	}

	@Override
	public void postProcessingStarts(ChainListenerEvent e) {
	}

	@Override
	public void postProcessingDone(ChainListenerEvent e) {
	}

	@Override
	public void completed(ChainListenerEvent e) {
	}

	@Override
	public void failed(ChainListenerEvent e) {
	}

	@Override
	public void aborted(ChainListenerEvent e) {
	}

}
