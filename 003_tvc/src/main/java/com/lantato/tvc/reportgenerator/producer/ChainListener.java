/*
 * Stage callbacks that ProducerChain fires around extraction, conversion, post processing and
 * output handlers, plus start and the outcomes completed, failed and aborted. An exception thrown
 * by a callback is logged, not propagated.
 */
package com.lantato.tvc.reportgenerator.producer;

public interface ChainListener {
	void start(ChainListenerEvent e);

	void extractionStarts(ChainListenerEvent e);

	void extractionDone(ChainListenerEvent e);

	void conversionStarts(ChainListenerEvent e);

	void conversionDone(ChainListenerEvent e);

	void postProcessingStarts(ChainListenerEvent e);

	void postProcessingDone(ChainListenerEvent e);
	
	void outputHandlerProcessingStarts(ChainListenerEvent e);
	
	void outputHandlerProcessingDone(ChainListenerEvent e);

	void completed(ChainListenerEvent e);

	void failed(ChainListenerEvent e);

	void aborted(ChainListenerEvent e);
}
