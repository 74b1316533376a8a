/*
 * Reads one call out of an XML request document when the object is built, and never again. The
 * single ajaxEngine element supplies the service and method attributes, the return flag and the
 * arg elements. The getters then only hand back what init stored.
 */
package com.lantato.tvc.core.xml.ajax;

import com.lantato.tvc.core.util.StringUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class CallImpl implements Call {

	private Document document;
	private Element[] args;
	private String service, method;
	private boolean expectsReturnValue;
	
	public CallImpl(Document document) {
		this.document = document;
		init();
	}
	
	public Element[] getArguments() {
		return args;
	}

	public String getServiceName() {
		return service;
	}

	public String getMethodName() {
		return method;
	}

	public Document getDocument() {
		return document;
	}

	public boolean getExpectsReturnValue() {
		return expectsReturnValue;
	}

	protected void init() {
		service = null;
		method = null;
		args = EMPTY_ARGS;
		
		NodeList list = document.getElementsByTagName("ajaxEngine");
		// With zero or several ajaxEngine elements, service and method stay null and args stays
		// the shared empty array.
		if(list.getLength() == 1) {
			Element ajaxEngine = (Element) list.item(0);			
			
			service  = ajaxEngine.getAttribute("service");
			method  = ajaxEngine.getAttribute("method");
			
			String s = ajaxEngine.getAttribute("return");
			// expectsReturnValue starts false and is only ever set to true here.
			if(StringUtils.isTrue(s)) {
				expectsReturnValue = true;
			}
			
			// getElementsByTagName searches all descendants, so nested arg elements count too, in
			// document order.
			NodeList argList = ajaxEngine.getElementsByTagName("arg");
			if(argList.getLength() > 0) {
				args = new Element[argList.getLength()];
				for(int i=0; i<args.length; i++) {
					args[i] = (Element) argList.item(i);
				}
			}
		}
	}
	
	/**
	 * Shared zero-length array, so getArguments returns an array rather than null when there are
	 * no args.
	 */
	private static final Element[] EMPTY_ARGS = new Element[0];
	
}
