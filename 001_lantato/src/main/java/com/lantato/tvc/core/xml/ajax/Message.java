/*
 * Common base for call and reply messages, each backed by a DOM document.
 */
package com.lantato.tvc.core.xml.ajax;

import org.w3c.dom.Document;

public interface Message {

	Document getDocument();
	
}
