/*
 * Element-level XML output, implemented by XMLFactory's nested Writer and by XMLPrettyWriter.
 * Calls follow document order, and an attribute call must come straight after startElement or
 * emptyElement. In both implementations, close also closes a file that XMLFactory opened, and
 * XMLPrettyWriter rejects text.
 */
package com.lantato.tvc.core.xml.stax;

import java.util.Map;

public interface XMLWriter {

    public abstract void startElement(final String element) throws XMLException;

    public abstract void attribute(String name, String value) throws XMLException;

    public abstract void endElement() throws XMLException;

    public abstract void textElement(String element, String text) throws XMLException;

    public abstract void textElement(String element, Map<String, String> attributes, String text)
            throws XMLException;

    public abstract void emptyElement(final String element) throws XMLException;

    public abstract void documentStart() throws XMLException;

    public abstract void documentStart(String encoding, String version) throws XMLException;

    public abstract void documentEnd() throws XMLException;

    public abstract void dtd(String dtd) throws XMLException;

    public abstract void close() throws XMLException;

    public abstract void text(String text) throws XMLException;

}
