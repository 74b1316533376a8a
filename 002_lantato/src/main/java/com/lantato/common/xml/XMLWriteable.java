/*
 * Contract for objects that serialize themselves through an XMLWriter.
 */
package com.lantato.common.xml;

public interface XMLWriteable {
	void write(XMLWriter w) throws XMLException;
}
