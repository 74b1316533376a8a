/*
 * Outgoing reply document holding either a return element or an error.
 */
package com.lantato.tvc.core.xml.ajax;

import org.w3c.dom.Element;

public interface Response extends Message {

	Element getReturn() throws IllegalStateException;
	
	void setError(ErrorMessage error);

	boolean hasError();
	
}
