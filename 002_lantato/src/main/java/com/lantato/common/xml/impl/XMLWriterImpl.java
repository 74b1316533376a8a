/*
 * Adapts a StAX XMLStreamWriter to the fluent XMLWriter interface: each call forwards to the
 * stream, turns XMLStreamException into XMLException and returns this, so calls can be chained.
 * Element order and well-formedness are left to the underlying writer. The caller must still
 * balance start and end calls, and must write attributes and namespaces right after a start
 * element, before any text or child. Helpers such as textElement and startElement with a map
 * combine several stream calls. close shuts the stream and then the separate Closeable supplied at
 * construction.
 */
package com.lantato.common.xml.impl;

import com.lantato.common.xml.XMLException;
import com.lantato.common.xml.XMLWriter;

import java.io.Closeable;
import java.io.IOException;
import java.util.Map;
import java.util.Map.Entry;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

public class XMLWriterImpl implements XMLWriter {

    /**
     * Receives every write; besides it and the Closeable this class keeps no element stack or
     * other state.
     */
    private final XMLStreamWriter writer;
    private final Closeable closeable;

    public XMLWriterImpl(XMLStreamWriter writer, Closeable closeable) {
        this.writer = writer;
        this.closeable = closeable;
    }

    @Override
    public XMLWriter writeNamespace(String prefix, String namespaceURI) throws XMLException {
        try {
            // As with attributes, StAX accepts a namespace declaration only directly after a start
            // element.
            writer.writeNamespace(prefix, namespaceURI);
            return this;
        } catch (XMLStreamException e) {
            throw new XMLException(e);
        }
    }

    @Override
    public XMLWriter documentStart() throws XMLException {
        try {
            writer.writeStartDocument();
            return this;
        } catch (XMLStreamException e) {
            throw new XMLException(e);
        }
    }

    @Override
    public XMLWriter documentStart(String encoding, String version) throws XMLException {
        try {
            // Only writes the XML declaration with these values; the encoding of the output bytes
            // is set by how the stream writer was created.
            writer.writeStartDocument(encoding, version);
            return this;
        } catch (XMLStreamException e) {
            throw new XMLException(e);
        }
    }

    @Override
    public XMLWriter dtd(String dtd) throws XMLException {
        try {
            writer.writeDTD(dtd);
            return this;
        } catch (XMLStreamException e) {
            throw new XMLException(e);
        }
    }

    @Override
    public XMLWriter entityRef(String name) throws XMLException {
        try {
            writer.writeEntityRef(name);
            return this;
        } catch (XMLStreamException e) {
            throw new XMLException(e);
        }
    }

    @Override
    public XMLWriter cdata(String cdata) throws XMLException {
        try {
            writer.writeCData(cdata);
            return this;
        } catch (XMLStreamException e) {
            throw new XMLException(e);
        }
    }

    @Override
    public XMLWriter comment(String comment) throws XMLException {
        try {
            writer.writeComment(comment);
            return this;
        } catch (XMLStreamException e) {
            throw new XMLException(e);
        }
    }

    @Override
    public XMLWriter startElement(String localName) throws XMLException {
        try {
            writer.writeStartElement(localName);
            return this;
        } catch (XMLStreamException e) {
            throw new XMLException(e);
        }
    }

    @Override
    public XMLWriter startElement(String prefix, String localName, String namespaceURI) throws XMLException {
        try {
            writer.writeStartElement(prefix, localName, namespaceURI);
            return this;
        } catch (XMLStreamException e) {
            throw new XMLException(e);
        }
    }

    /**
     * The argument order differs from the three-argument form: the namespace URI comes first. Per
     * StAX, the URI must already be bound to a prefix unless the writer repairs namespaces;
     * otherwise an XMLStreamException, surfacing here as XMLException, follows.
     */
    @Override
    public XMLWriter startElement(String namespaceURI, String localName) throws XMLException {
        try {
            writer.writeStartElement(namespaceURI, localName);
            return this;
        } catch (XMLStreamException e) {
            throw new XMLException(e);
        }
    }

    @Override
    public XMLWriter startElement(String localName, Map<String,String> attributes) throws XMLException {
        try {
            // Attributes are written at once so they still belong to this start tag; the element
            // stays open until endElement.
            writer.writeStartElement(localName);
            attributes(attributes);
            return this;
        } catch (XMLStreamException e) {
            throw new XMLException(e);
        }
    }

    @Override
    public XMLWriter attribute(String localName, String value) throws XMLException {
        try {
            writer.writeAttribute(localName, value);
            return this;
        } catch (XMLStreamException e) {
            throw new XMLException(e);
        }
    }

    @Override
    public XMLWriter attribute(String namespaceURI, String localName, String value) throws XMLException {
        try {
            writer.writeAttribute(namespaceURI, localName, value);
            return this;
        } catch (XMLStreamException e) {
            throw new XMLException(e);
        }
    }

    @Override
    public XMLWriter attribute(String prefix, String namespaceURI, String localName, String value) throws XMLException {
        try {
            writer.writeAttribute(prefix, namespaceURI, localName, value);
            return this;
        } catch (XMLStreamException e) {
            throw new XMLException(e);
        }
    }

    @Override
    public XMLWriter emptyElement(String localName) throws XMLException {
        try {
            // Per StAX the element is self-closing, so attributes may follow it but no endElement
            // is called for it.
            writer.writeEmptyElement(localName);
            return this;
        } catch (XMLStreamException e) {
            throw new XMLException(e);
        }
    }

    @Override
    public XMLWriter endElement() throws XMLException {
        try {
            writer.writeEndElement();
            return this;
        } catch (XMLStreamException e) {
            throw new XMLException(e);
        }
    }

    @Override
    public XMLWriter textElement(String element, String text) throws XMLException {
        // The attributes helper skips a null map, so this writes just the element and its text.
        return textElement(element, null, text);
    }

    @Override
    public XMLWriter textElement(String element, Map<String, String> attributes, String text) throws XMLException {
        try {
            // Writes a whole element in one call: start tag, attributes, optional text and end
            // tag. Null or empty text yields a start and end tag with nothing between; for example
            // textElement("a", null, "") gives an empty a element.
            writer.writeStartElement(element);
            attributes(attributes);
            if (text != null && text.length() > 0) {
                writer.writeCharacters(text);
            }

            writer.writeEndElement();
            return this;
        } catch (XMLStreamException e) {
            throw new XMLException(e);
        }
    }

    @Override
    public XMLWriter text(String string) throws XMLException {
        try {
            writer.writeCharacters(string);
            return this;
        } catch (XMLStreamException e) {
            throw new XMLException(e);
        }
    }

    @Override
    public XMLWriter documentEnd() throws XMLException {
        try {
            // Per StAX this closes any start tags still open, so a document can be ended without
            // matching every endElement.
            writer.writeEndDocument();
            return this;
        } catch (XMLStreamException e) {
            throw new XMLException(e);
        }
    }

    @Override
    public void close() throws IOException {
        try {
            // The Closeable is closed in finally even if the stream fails to close; if it throws
            // too, its exception is the one the caller sees.
            writer.close();
        } catch (XMLStreamException e) {
            throw new IOException(e);
        } finally {
            if (closeable != null) {
                closeable.close();
            }
        }
    }

    private void attributes(Map<String, String> attributes) throws XMLStreamException {
        // A null or empty map writes nothing; otherwise each entry becomes an unqualified
        // attribute, in the map's iteration order.
        if (attributes != null && !attributes.isEmpty()) {
            for (Entry<String,String> att : attributes.entrySet()) {
                writer.writeAttribute(att.getKey(), att.getValue());
            }
        }
    }
}
