/*
 * Builds the reply XML: a new document whose root is ajaxEngine, holding a return element or an
 * error element. getReturn creates the return element on first use and hands back the same one
 * afterwards. setError removes that element and sets the error text and type. After setError,
 * getReturn throws IllegalStateException.
 */
package com.lantato.tvc.core.xml.ajax;

import com.lantato.tvc.core.xml.ParserFactory;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ResponseImpl implements Response {
	
	private Document document;
	
	private Element ajaxEngine;
	private Element returnElement;
	private Element errorElement;
	private boolean hasError;
	
	public ResponseImpl() throws ParserConfigurationException {
		document = ParserFactory.newDocumentBuilder().newDocument();
		ajaxEngine = document.createElement("ajaxEngine");
		document.appendChild(ajaxEngine);
	}
	
	public Element getReturn() {
		if(hasError) {
			throw new IllegalStateException();
		}
		if(returnElement == null) {
			returnElement = document.createElement("return");
			ajaxEngine.appendChild(returnElement);
		}
		return returnElement;
	}
	
	public Document getDocument() {
		return document;
	}
	
	public void setError(ErrorMessage error) {
		if(error == null) {
			throw new NullPointerException();
		}
		
		hasError = true;
		// Any return content built so far is dropped from the reply.
		if(returnElement != null) {
			ajaxEngine.removeChild(returnElement);
		}
		
		if(errorElement == null) {
			errorElement = document.createElement("error");
			ajaxEngine.appendChild(errorElement);
		}
		else {
			// A later setError clears the old text, so only the last message remains.
			while(errorElement.hasChildNodes()) {
				errorElement.removeChild(errorElement.getFirstChild());
			}
		}
		
		String message = error.getMessage();
		// A null message still produces an empty text node, so the error element always has a
		// child.
		if(message == null) {
			message = "";
		}
		
		errorElement.appendChild(document.createTextNode(message));
		// The type is written as a decimal string, for example "2" for the logon error built by
		// InvokerHelper.
		errorElement.setAttribute("type", String.valueOf(error.getType()));
	}
	
	public boolean hasError() {
		return hasError;
	}
	
}
