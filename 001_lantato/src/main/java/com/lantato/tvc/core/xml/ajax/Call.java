/*
 * Read-only view of an incoming request: target service, method, argument elements and return
 * flag.
 */
package com.lantato.tvc.core.xml.ajax;

import org.w3c.dom.Element;

public interface Call extends Message {

	String getServiceName();
	
	String getMethodName();

	Element[] getArguments();

	boolean getExpectsReturnValue();
	
}
