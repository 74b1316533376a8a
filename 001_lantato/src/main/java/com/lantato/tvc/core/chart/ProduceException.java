/*
 * Chart production failure type whose constructors hand the message and root cause straight to
 * TVCException.
 */
package com.lantato.tvc.core.chart;

import com.lantato.tvc.core.TVCException;

public class ProduceException extends TVCException
{
	private static final long serialVersionUID = 1L;

	public ProduceException()
	{}
	
	public ProduceException(Exception rootCause)
	{
		super(rootCause);
	}
	
	public ProduceException(String message, Exception rootCause)
	{
		super(message, rootCause);
	}
	
	public ProduceException(String message)
	{
		super(message);
	}
}
