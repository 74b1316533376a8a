package com.lantato.tvc.reportgenerator.output.impl.jms;

import com.lantato.tvc.reportgenerator.output.OutputHandlerCtx;

import java.io.Serializable;

/**
 * A message info
 */
public interface MessageInfo extends Serializable {

	/**
	 * Initializes the message info
	 * 
	 * @param ctx
	 *            The output handler context
	 */
	void init(OutputHandlerCtx ctx);
}
