/*
 * Marks a DataType whose content is a DOM Element.
 */
package com.lantato.tvc.core.xml.ajax.types;

import com.lantato.tvc.core.xml.ajax.DataType;

import org.w3c.dom.Element;

public interface Xml extends DataType
{
	public Element getElement();
}
