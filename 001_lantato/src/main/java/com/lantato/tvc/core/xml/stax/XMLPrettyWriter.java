/*
 * Writes indented XML. Before each start, empty and text element it puts a newline plus one indent
 * string per open element, and it does the same before an end tag only when the element being
 * closed has child elements. level counts the open elements. lastContentLevel holds the level at
 * which element markup was last written, and endElement compares the two. Because every indent is
 * written as characters, an attribute call must come directly after startElement or emptyElement.
 * text always throws, so textElement is the only way to write character data.
 */
package com.lantato.tvc.core.xml.stax;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.util.Map;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;
import javax.xml.transform.Result;

public class XMLPrettyWriter implements XMLWriter {

    public static final String FOUR_SPACES = "    ";

    /**
     * All three factories pass null for indent, which gives FOUR_SPACES. file stays null, so close
     * leaves the destination open.
     */
    public static XMLWriter newWriter(Result result) throws XMLException {
        try {
            XMLOutputFactory factory = XMLFactory.newOutputFactory();
            return new XMLPrettyWriter(factory.createXMLStreamWriter(result), null);
        } catch (XMLStreamException exception) {
            throw new XMLException(exception);
        }
    }

    public static XMLPrettyWriter newWriter(Writer writer) throws XMLException {
        try {
            XMLOutputFactory factory = XMLFactory.newOutputFactory();
            return new XMLPrettyWriter(factory.createXMLStreamWriter(writer), null);
        } catch (XMLStreamException exception) {
            throw new XMLException(exception);
        }
    }

    public static XMLPrettyWriter newWriter(OutputStream out) throws XMLException {
        try {
            XMLOutputFactory factory = XMLFactory.newOutputFactory();
            return new XMLPrettyWriter(factory.createXMLStreamWriter(out), null);
        } catch (XMLStreamException exception) {
            throw new XMLException(exception);
        }
    }

    /**
     * Goes up by one in startElement and down by one in endElement, and sets how many indent
     * strings follow each newline.
     */
    private int level;
    /**
     * Set to level by each start, empty or text element. After endElement's decrement it is above
     * level only if the closed element had child element markup.
     */
    private int lastContentLevel;

    private final String indent;
    private final XMLStreamWriter writer;

    /** The file stream XMLFactory.newWriter(File, boolean) opened for this writer, or null. */
    Closeable file;

    public XMLPrettyWriter(XMLStreamWriter writer) {
        this(writer, null);
    }

    /**
     * @param writer
     * @param indent use <code>null</code> for the default of four spaces.
     */
    private XMLPrettyWriter(XMLStreamWriter writer, String indent) {
        // Rejecting a null writer here lets every later call use it without a check.
        if (writer == null) {
            throw new IllegalArgumentException("writer is null");
        }
        if (indent == null) {
            indent = FOUR_SPACES;
        }
        this.writer = writer;
        this.indent = indent;
    }

    @Override
    public void startElement(String element) throws XMLException {
        indent();
        try {
            writer.writeStartElement(element);
        } catch (XMLStreamException exception) {
            throw new XMLException(exception);
        }
        // Example from a new writer: startElement("a") writes "\n<a" and leaves lastContentLevel 0
        // and level 1. startElement("b") writes "\n    <b", giving 1 and 2. endElement then closes
        // b on the same line because 1 > 1 is false. The last endElement drops level to 0, and
        // since 1 > 0 it puts </a> on a new line.
        lastContentLevel = level;
        level++;
    }

    @Override
    public void attribute(String name, String value) throws XMLException {
        try {
            writer.writeAttribute(name, value);
        } catch (XMLStreamException exception) {
            throw new XMLException(exception);
        }
    }

    @Override
    public void endElement() throws XMLException {
        // The decrement comes first, so a closing tag on its own line is indented to the parent's
        // depth.
        level--;
        if (lastContentLevel > level) {
            indent();
        }
        try {
            writer.writeEndElement();
        } catch (XMLStreamException exception) {
            throw new XMLException(exception);
        }
    }

    @Override
    public void textElement(String element, String text) throws XMLException {
        textElement(element, null, text);
    }

    @Override
    public void textElement(String element, Map<String, String> attributes, String text)
            throws XMLException {
        try {
            indent();
            writer.writeStartElement(element);
            if (attributes != null && !attributes.isEmpty()) {
                for (Map.Entry<String, String> att : attributes.entrySet()) {
                    writer.writeAttribute(att.getKey(), att.getValue());
                }
            }
            if (text != null && text.length() > 0) {
                writer.writeCharacters(text);
            }
            writer.writeEndElement();
            // Written on one line with no change to level. Setting lastContentLevel makes the
            // enclosing endElement put its tag on a new line.
            lastContentLevel = level;
        } catch (XMLStreamException exception) {
            throw new XMLException(exception);
        }
    }

    @Override
    public void emptyElement(String element) throws XMLException {
        indent();
        try {
            writer.writeEmptyElement(element);
        } catch (XMLStreamException exception) {
            throw new XMLException(exception);
        }
        // level is not raised, because no end tag follows an empty element.
        lastContentLevel = level;
    }

    @Override
    public void documentStart() throws XMLException {
        // No indent is written here, so the first element's newline follows the XML declaration
        // directly.
        try {
            writer.writeStartDocument();
        } catch (XMLStreamException exception) {
            throw new XMLException(exception);
        }
    }

    @Override
    public void documentStart(String encoding, String version) throws XMLException {
        try {
            writer.writeStartDocument(encoding, version);
        } catch (XMLStreamException exception) {
            throw new XMLException(exception);
        }
    }

    @Override
    public void documentEnd() throws XMLException {
        try {
            writer.writeEndDocument();
        } catch (XMLStreamException exception) {
            throw new XMLException(exception);
        }
    }

    @Override
    public void dtd(String dtd) throws XMLException {
        try {
            writer.writeDTD(dtd);
        } catch (XMLStreamException exception) {
            throw new XMLException(exception);
        }
    }

    /**
     * Both the newline and the indent go through writeCharacters. Because of this, every indent
     * closes any start tag still open, and a document begins with a blank line before its first
     * element.
     */
    private void indent() throws XMLException {
        try {
            writer.writeCharacters("\n");
            if (indent.length() > 0) {
                for (int i = 0; i < level; i++) {
                    writer.writeCharacters(indent);
                }
            }
        } catch (XMLStreamException exception) {
            throw new XMLException(exception);
        }
    }

    @Override
    public void close() throws XMLException {
        try {
            // Uses the same order as the plain writer: the StAX writer first, then the file stream
            // that XMLFactory attached, if any.
            writer.close();
            if (file != null) {
                file.close();
            }
        } catch (XMLStreamException | IOException exception) {
            throw new XMLException(exception);
        }
    }

    @Override
    public void text(String text) throws XMLException {
        // Always throws, whatever the argument.
        throw new XMLException("writeText not supported");
    }

}
