/*
 * Wraps a DOM Element as an XML data value and returns it unchanged, possibly null.
 */
package com.lantato.tvc.core.xml.ajax.types;

import org.w3c.dom.Element;

public class DefaultXml implements Xml
{
	private Element element;
	
	public DefaultXml(Element element)
	{
		this.element = element;
	}
	
	public Element getElement()
	{
		return element;
	}
	
	public String description()
	{
		return "xml";
	}
}
