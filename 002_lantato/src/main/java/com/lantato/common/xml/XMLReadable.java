package com.lantato.common.xml;

/**
 * Counterpart of XMLWriteable: an object fills its state from the reader's current position.
 */
public interface XMLReadable {
	/**
	 * initialize from the given XMLReader
	 */
	void initialize(XMLReader reader) throws XMLException;
}
