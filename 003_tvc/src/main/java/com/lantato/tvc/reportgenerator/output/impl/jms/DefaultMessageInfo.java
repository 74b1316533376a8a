package com.lantato.tvc.reportgenerator.output.impl.jms;

import com.lantato.tvc.reportgenerator.output.OutputHandlerCtx;

/**
 * A default message info
 */
public class DefaultMessageInfo implements MessageInfo {

	/** */
	private static final long serialVersionUID = 1L;

	/* (non-Javadoc)
	 * @see com.lantato.tvc.reportgenerator.output.impl.jms.MessageInfo#init(com.lantato.tvc.reportgenerator.output.OutputHandlerCtx)
	 */
	public void init(OutputHandlerCtx ctx) {}
}
