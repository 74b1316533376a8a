/*
 * Event handed to ChainListener callbacks; its source is the ProducerChain that fired it.
 */
package com.lantato.tvc.reportgenerator.producer;

import java.util.EventObject;

public class ChainListenerEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	public ChainListenerEvent(ProducerChain source) {
		super(source);
	}

	public ProducerChain getChain() {
		return (ProducerChain) getSource();
	}

}
