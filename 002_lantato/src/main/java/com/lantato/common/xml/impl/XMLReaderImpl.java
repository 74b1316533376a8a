/*
 * Adapts a StAX XMLStreamReader to the XMLReader interface, turning XMLStreamException into
 * XMLException and adding typed attribute lookups. Event queries and text reads go straight to the
 * stream. Attributes are served from a cache that nextTag fills when it lands on a start element,
 * and that skipToEndElement and close clear. Callers therefore move with nextTag and read
 * attributes before the next move; a reader placed on a start tag by any other means reports no
 * attributes. close shuts the stream and then the separate Closeable passed in with it.
 */
package com.lantato.common.xml.impl;

import com.lantato.common.xml.XMLException;
import com.lantato.common.xml.XMLReader;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import javax.xml.namespace.QName;
import javax.xml.stream.Location;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

public class XMLReaderImpl implements XMLReader {

    private final Closeable closeable;
    /**
     * The stream moves only in nextTag, skipToEndElement and getElementText; the event-type checks
     * read its current position without moving it.
     */
    private final XMLStreamReader reader;

    /**
     * Attribute values of the last start element reached through nextTag, keyed by full QName;
     * null means nothing is cached, which every getter treats as no attributes.
     */
    private Map<QName, String> attributes;
    /**
     * Holds the same QNames as the map, in the order the stream reported them, so the index-based
     * getters can address them.
     */
    private List<QName> attributeNames;

    public XMLReaderImpl(XMLStreamReader reader, Closeable closeable) {
        this.reader = reader;
        this.closeable = closeable;
    }

    @Override
    public String getElementText() throws XMLException {
        try {
            // Per StAX, this must be called on a start element with text-only content, and it
            // leaves the stream on the matching end element.
            return reader.getElementText();
        } catch (XMLStreamException e) {
            throw new XMLException(e);
        }
    }

    @Override
    public String getPrefix() {
        return reader.getPrefix();
    }

    @Override
    public String getNamespaceURI() {
        return reader.getNamespaceURI();
    }

    @Override
    public String getLocalName() {
        return reader.getLocalName();
    }

    @Override
    public boolean isEndDocument() throws XMLException {
        return reader.getEventType() == XMLStreamConstants.END_DOCUMENT;
    }

    @Override
    public boolean isEndElement() throws XMLException {
        return reader.getEventType() == XMLStreamConstants.END_ELEMENT;
    }

    @Override
    public boolean isStartDocument() throws XMLException {
        return reader.getEventType() == XMLStreamConstants.START_DOCUMENT;
    }

    @Override
    public boolean isStartElement() throws XMLException {
        return reader.getEventType() == XMLStreamConstants.START_ELEMENT;
    }

    @Override
    public boolean nextTag() throws XMLException {
        try {
            // Steps past text, comments, processing instructions and any other event until it
            // meets a tag or the document end. Returning false on END_ELEMENT lets a caller loop
            // over an element's children until its closing tag; the attribute cache then stays as
            // the last start tag set it.
            for (;;) {
                switch (reader.next()) {
                    case XMLStreamConstants.START_ELEMENT:
                        loadAttributes();
                        return true;
                    case XMLStreamConstants.END_ELEMENT:
                    case XMLStreamConstants.END_DOCUMENT:
                        return false;
                }
            }
        } catch (XMLStreamException e) {
            throw new XMLException(e);
        }
    }

    @Override
    public void skipToEndElement() throws XMLException {
        // The cache is dropped first, so no attributes are reported once the stream leaves this
        // element, even if the call then fails.
        attributeNames = null;
        attributes = null;
        int type = reader.getEventType();
        // When already on an end tag, for example after nextTag returned false, there is nothing
        // to skip.
        if (type == XMLStreamConstants.END_ELEMENT) {
            return;
        } else if (type != XMLStreamConstants.START_ELEMENT) {
            throw new XMLException(String.format("Current position is not start element (%d:%d)",
                    getLocation().getLineNumber(),
                    getLocation().getColumnNumber()));
        }

        // Counts nested start tags still open below the starting element. For <a><b/></a> started
        // on a: START b makes it 1, END b brings it back to 0, and END a, met at 0, ends the loop
        // with the stream on a's end tag.
        int stack = 0;
        for (;;) {
            try {
                type = reader.next();
            } catch (XMLStreamException e) {
                throw new XMLException(e);
            }

            switch (type) {
                case XMLStreamConstants.START_ELEMENT:
                    stack++;
                    break;
                case XMLStreamConstants.END_ELEMENT:
                    if (stack == 0) {
                        return;
                    }
                    stack--;
                    break;
            }
        }
    }

    @Override
    public int getAttributeCount() {
        return getAttributeQNames().size();
    }

    public QName getAttribute(int i) {
        return getAttributeQNames().get(i);
    }

    @Override
    public String getAttributeLocalName(int i) {
        return getAttributeQNames().get(i).getLocalPart();
    }

    @Override
    public String getAttributeNamespaceURI(int i) {
        return getAttributeQNames().get(i).getNamespaceURI();
    }

    @Override
    public String getAttributePrefix(int i) {
        return getAttributeQNames().get(i).getPrefix();
    }

    @Override
    public String getAttributeValue(int i) {
        // The index resolves the QName through the ordered list, then the value through the map;
        // an index outside the count throws IndexOutOfBoundsException from the list.
        return getQualifiedAttributes().get(getAttributeQNames().get(i));
    }

    private List<QName> getAttributeQNames() {
        if (attributeNames == null) {
            return Collections.<QName>emptyList();
        }
        return attributeNames;
    }

    @Override
    public Map<String, String> getAttributes() {
        // Keys are reduced to local names, so two attributes that share a local name in different
        // namespaces collapse into one entry, whichever the HashMap iteration reaches last.
        Map<QName,String> src = getQualifiedAttributes();
        Map<String, String> ret = new HashMap<String, String>(src.size());
        for (Entry<QName,String> e : src.entrySet()) {
            ret.put(e.getKey().getLocalPart(), e.getValue());
        }
        return ret;
    }

    @Override
    public Map<QName,String> getQualifiedAttributes() {
        if (attributes == null) {
            return Collections.<QName,String>emptyMap();
        }
        // Read-only view of the live cache, so it changes when nextTag reaches another start
        // element.
        return Collections.unmodifiableMap(attributes);
    }

    @Override
    public String getAttributeValue(String name) {
        return getAttributeValue(name, null);
    }

    @Override
    public String getAttributeValue(String name, String defaultValue) {
        String value = getValue(name);
        if (value == null) {
            value = defaultValue;
        }
        return value;
    }

    @Override
    public boolean getAttributeValue(String name, boolean defaultValue) {
        String value = getValue(name);
        if (value == null) {
            return defaultValue;
        }
        // Only the text "true", in any case, gives true; any other present value, such as "yes" or
        // "1", gives false rather than the default.
        return Boolean.parseBoolean(value);
    }

    @Override
    public int getAttributeValue(String name, int defaultValue) {
        String value = getValue(name);
        if (value == null) {
            return defaultValue;
        }
        // A present but non-numeric value throws NumberFormatException instead of falling back to
        // the default; the default covers only a missing attribute.
        return Integer.parseInt(value);
    }

    @Override
    public long getAttributeValue(String name, long defaultValue) {
        String value = getValue(name);
        if (value == null) {
            return defaultValue;
        }
        // Same rule as the int form: a malformed value throws and only an absent attribute yields
        // the default.
        return Long.parseLong(value);
    }

    private String getValue(String name) {
        // Builds a QName with no namespace; since QName equality compares namespace URI and local
        // part, attributes that carry a namespace are not found here by bare name.
        return getQualifiedAttributes().get(new QName(name));
    }

    @Override
    public Location getLocation() {
        return reader.getLocation();
    }

    @Override
    public void badElement() throws XMLException {
        // Always throws, reporting the current element's local name and stream position, so a
        // caller can reject an unexpected tag in one call.
        throw new XMLException(String.format("Invalid element <%s> at {%d:%d}", getLocalName(),
                getLocation().getLineNumber(),
                getLocation().getColumnNumber()));
    }

    private void loadAttributes() {
        // New collections are built and assigned only after the loop, so both caches are replaced
        // together.
        List<QName> names = new ArrayList<QName>();
        Map<QName,String> attributes = new HashMap<QName,String>();
        for (int i = 0; i < reader.getAttributeCount(); i++) {
            QName name = reader.getAttributeName(i);
            attributes.put(name, reader.getAttributeValue(i));
            names.add(name);
        }

        this.attributeNames = names;
        this.attributes = attributes;
    }

    @Override
    public void close() throws IOException {
        // The finally block clears the cache and closes the extra Closeable even when closing the
        // stream fails; if that Closeable also throws, its exception replaces the wrapped stream
        // exception.
        try {
            reader.close();
        } catch (XMLStreamException e) {
            throw new IOException(e);
        } finally {
            attributes = null;
            attributeNames = null;

            if (closeable != null) {
                closeable.close();
            }
        }
    }

    @Override
    public boolean hasText() {
        return reader.hasText();
    }
}
