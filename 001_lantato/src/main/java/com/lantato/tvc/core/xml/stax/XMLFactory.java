/*
 * Builds StAX-backed XMLWriter and XMLReader objects over files, transform Sources and Results,
 * streams, java.io.Writers and StringBuilders. When pretty is true, every newWriter overload hands
 * off to XMLPrettyWriter. Otherwise it returns the nested Writer, which forwards each call to one
 * XMLStreamWriter and adds no whitespace. The nested Reader wraps an XMLStreamReader. Each time
 * nextTag stops on a start element, Reader copies that element's attributes into a name list and a
 * sorted map, and the attribute getters read only these until the next start element or
 * skipToEndElement. When the factory opens a file itself, it stores that stream in the wrapper's
 * file field, so the wrapper's close releases it after the StAX object.
 */
package com.lantato.tvc.core.xml.stax;

import com.lantato.tvc.core.io.IOUtils;
import com.lantato.tvc.core.io.StringBuilderWriter;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.stream.Location;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;
import javax.xml.transform.Result;
import javax.xml.transform.Source;

/**
 * Static entry point for StAX based readers and writers. Every checked XMLStreamException and
 * IOException, such as FileNotFoundException, is wrapped in XMLException, so callers handle one
 * exception type.
 */
public final class XMLFactory {

    private XMLFactory() {
        /* No instances */
    }

    /**
     * Creates a new XML writer for a file.
     * @param dest
     *            the destination file.
     * @param pretty
     *            pretty printing will be used if true
     */
    public static XMLWriter newWriter(File dest, boolean pretty) throws XMLException {
        try {
            // The FileOutputStream opened here is owned by the returned writer.
            // XMLStreamWriter.close does not close the underlying stream, so the writer closes it
            // after itself.
            OutputStream out = new FileOutputStream(dest);
            // Delegates to the OutputStream overload, which returns an XMLPrettyWriter when pretty
            // is true and the nested Writer otherwise; that is what makes the two casts below
            // match.
            XMLWriter writer = newWriter(out, pretty);
            if (pretty) {
                ((XMLPrettyWriter) writer).file = out;
            } else {
                ((Writer) writer).file = out;
            }
            return writer;
        } catch (FileNotFoundException exception) {
            // FileOutputStream throws FileNotFoundException when dest is a directory or cannot be
            // created or opened. That case ends here.
            throw new XMLException(exception);
        }
    }

    /**
     * Creates a new XML writer for a result.
     * @param dest
     *            A {@link Result} instance.
     * @param pretty
     *            pretty printing will be used if true
     */
    public static XMLWriter newWriter(Result dest, boolean pretty) throws XMLException {
        try {
            if (pretty) {
                return XMLPrettyWriter.newWriter(dest);
            }
            // Each call gets a new factory from newOutputFactory, so writers share no factory
            // state; the Writer and OutputStream overloads below do the same.
            XMLOutputFactory factory = newOutputFactory();
            XMLStreamWriter writer = factory.createXMLStreamWriter(dest);
            return new Writer(writer);
        } catch (XMLStreamException exception) {
            throw new XMLException(exception);
        }
    }

    /**
     * Creates a new XML writer for a stream.
     * @param dest
     *            The XML destination
     * @param pretty
     *            pretty printing will be used if true
     */
    public static XMLWriter newWriter(java.io.Writer dest, boolean pretty) throws XMLException {
        try {
            if (pretty) {
                return XMLPrettyWriter.newWriter(dest);
            }
            XMLOutputFactory factory = newOutputFactory();
            XMLStreamWriter writer = factory.createXMLStreamWriter(dest);
            return new Writer(writer);
        } catch (XMLStreamException exception) {
            throw new XMLException(exception);
        }
    }

    /**
     * Creates a new XML writer for a stream.
     * @param dest
     *            The XML destination
     * @param pretty
     *            pretty printing will be used if true
     */
    public static XMLWriter newWriter(OutputStream dest, boolean pretty) throws XMLException {
        try {
            if (pretty) {
                return XMLPrettyWriter.newWriter(dest);
            }
            XMLOutputFactory factory = newOutputFactory();
            XMLStreamWriter writer = factory.createXMLStreamWriter(dest);
            return new Writer(writer);
        } catch (XMLStreamException exception) {
            throw new XMLException(exception);
        }
    }

    /**
     * Creates a new XML writer for a string.
     * @param dest
     *            The XML destination
     * @param pretty pretty printing will be used if true
     */
    public static XMLWriter newWriter(StringBuilder dest, boolean pretty) throws XMLException {
        // dest is wrapped in a StringBuilderWriter, which is a java.io.Writer, and then follows
        // the same two branches as the java.io.Writer overload. No file is attached, so close
        // leaves dest in the caller's hands.
        StringBuilderWriter out = new StringBuilderWriter(dest);
        try {
            if (pretty) {
                return XMLPrettyWriter.newWriter(out);
            }
            XMLOutputFactory factory = newOutputFactory();
            XMLStreamWriter writer = factory.createXMLStreamWriter(out);
            return new Writer(writer);
        } catch (XMLStreamException exception) {
            throw new XMLException(exception);
        }
    }

    /**
     * Because this class is named Writer, it shadows java.io.Writer throughout XMLFactory, which
     * is why the overload above spells out java.io.Writer in full. Every method maps to one StAX
     * call, except textElement, which writes a whole element.
     */
    private static class Writer implements XMLWriter {

        private final XMLStreamWriter writer;

        /** The file stream newWriter(File, boolean) opened for this writer, or null. */
        private Closeable file;

        public Writer(XMLStreamWriter writer) {
            this.writer = writer;
        }

        @Override
        public void close() throws XMLException {
            try {
                // The StAX writer is closed before the file stream, so anything it still holds can
                // reach the stream first. Writers built from a Result, java.io.Writer,
                // OutputStream or StringBuilder keep file null, so their destination stays open.
                this.writer.close();
                if (file != null) {
                    file.close();
                }
            } catch (XMLStreamException | IOException exception) {
                throw new XMLException(exception);
            }
        }

        /**
         * StAX accepts attributes only while a start tag is still open, that is, directly after
         * startElement or emptyElement and before any text or child.
         */
        @Override
        public void attribute(String name, String value) throws XMLException {
            try {
                this.writer.writeAttribute(name, value);
            } catch (XMLStreamException exception) {
                throw new XMLException(exception);
            }
        }

        @Override
        public void emptyElement(String element) throws XMLException {
            try {
                this.writer.writeEmptyElement(element);
            } catch (XMLStreamException exception) {
                throw new XMLException(exception);
            }
        }

        /**
         * writeEndDocument closes every start tag still open and writes the matching end tags.
         */
        @Override
        public void documentEnd() throws XMLException {
            try {
                this.writer.writeEndDocument();
            } catch (XMLStreamException exception) {
                throw new XMLException(exception);
            }
        }

        @Override
        public void endElement() throws XMLException {
            try {
                this.writer.writeEndElement();
            } catch (XMLStreamException exception) {
                throw new XMLException(exception);
            }
        }

        @Override
        public void documentStart() throws XMLException {
            try {
                writer.writeStartDocument();
            } catch (XMLStreamException exception) {
                throw new XMLException(exception);
            }
        }

        /**
         * Per StAX, encoding only goes into the XML declaration; it does not change how the
         * underlying output encodes characters.
         */
        @Override
        public void documentStart(String encoding, String version) throws XMLException {
            try {
                writer.writeStartDocument(encoding, version);
            } catch (XMLStreamException exception) {
                throw new XMLException(exception);
            }
        }

        @Override
        public void startElement(String element) throws XMLException {
            try {
                writer.writeStartElement(element);
            } catch (XMLStreamException exception) {
                throw new XMLException(exception);
            }
        }

        @Override
        public void textElement(String element, String text) throws XMLException {
            textElement(element, null, text);
        }

        /**
         * Writes one complete element in a single call: the attributes in the map's iteration
         * order, then the text only if it has at least one character. A null or empty map writes
         * no attributes. Null or empty text gives a start and an end tag with nothing between
         * them. Example: ("a", {x=1}, "hi") gives <a x="1">hi</a>.
         */
        @Override
        public void textElement(String element, Map<String, String> attributes, String text)
                throws XMLException {
            try {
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
            } catch (XMLStreamException exception) {
                throw new XMLException(exception);
            }
        }

        /**
         * writeDTD emits the string as given, so dtd must be the entire <!DOCTYPE ...>
         * declaration.
         */
        @Override
        public void dtd(String dtd) throws XMLException {
            try {
                writer.writeDTD(dtd);
            } catch (XMLStreamException exception) {
                throw new XMLException(exception);
            }
        }

        /**
         * writeCharacters escapes markup characters such as < and &, so this adds character data
         * to the current element.
         */
        @Override
        public void text(String text) throws XMLException {
            try {
                writer.writeCharacters(text);
            } catch (XMLStreamException exception) {
                throw new XMLException(exception);
            }
        }

    }

    /**
     * Creates a new XML reader for a file path
     * @param src the file path
     * @return the XML reader
     * @throws XMLException
     */
    public static XMLReader newReader(File src) throws XMLException {
        // The absolute path becomes the parser's system ID, which identifies the document, for
        // example in Location.getSystemId.
        String systemId = src.getAbsolutePath();
        InputStream in;
        // This stream is handed to the reader, which closes it after itself, since
        // XMLStreamReader.close does not close the underlying input.
        try {
            in = new BufferedInputStream(new FileInputStream(src));
        } catch (FileNotFoundException exception) {
            throw new XMLException(exception);
        }
        try {
            XMLInputFactory factory = newInputFactory();
            Reader reader = new Reader(factory.createXMLStreamReader(systemId, in));
            reader.file = in;
            return reader;
        } catch (XMLStreamException exception) {
            // Creation failed, so no wrapper owns the stream yet; it has to be closed here, or the
            // file would stay open.
            IOUtils.closeQuietly(in);
            throw new XMLException(exception);
        }
    }

    /**
     * Creates a new XML reader for any arbitrary source
     * @param src the source
     * @return the XML reader
     * @throws XMLException
     */
    public static XMLReader newReader(Source src) throws XMLException {
        try {
            XMLInputFactory factory = newInputFactory();
            // No file is attached, and XMLStreamReader.close does not close its input, so whatever
            // src wraps stays open after the reader is closed.
            return new Reader(factory.createXMLStreamReader(src));
        } catch (XMLStreamException exception) {
            throw new XMLException(exception);
        }
    }

    /**
     * Each call returns a new factory with IS_SUPPORTING_EXTERNAL_ENTITIES set to false, so the
     * parser does not resolve external parsed entities. Both newReader overloads use it.
     */
    public static XMLInputFactory newInputFactory() {
        XMLInputFactory factory = XMLInputFactory.newInstance();
        factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
        return factory;
    }

    /**
     * Returns a new default StAX output factory on each call. The plain writers here and all three
     * XMLPrettyWriter factories obtain theirs from this method.
     */
    public static XMLOutputFactory newOutputFactory() {
        return XMLOutputFactory.newFactory();
    }

    /**
     * The attribute getters read the cache that loadAttributes fills, never the live StAX reader.
     * After nextTag or getElementText moves to an end element, they still report the last start
     * element's attributes.
     */
    private static class Reader implements XMLReader {

        private final XMLStreamReader reader;

        /** only load each time a tag is read */
        private Map<String, String> attributes;

        /** only load each time a tag is read */
        private List<String> attributeNames;

        /** The file stream newReader(File) opened for this reader, or null. */
        private Closeable file;

        public Reader(XMLStreamReader reader) {
            this.reader = reader;
        }

        /**
         * StAX requires the current event to be START_ELEMENT. It leaves the reader on the
         * matching END_ELEMENT and throws if it meets a child element. The attribute cache is left
         * unchanged.
         */
        @Override
        public String getElementText() throws XMLException {
            try {
                return this.reader.getElementText();
            } catch (XMLStreamException exception) {
                throw new XMLException(exception);
            }
        }

        @Override
        public String getPrefix() {
            return this.reader.getPrefix();
        }

        @Override
        public String getNamespaceURI() {
            return this.reader.getNamespaceURI();
        }

        @Override
        public String getLocalName() {
            return this.reader.getLocalName();
        }

        /**
         * These four checks read the current event without advancing. After nextTag returns false,
         * they tell an end element apart from the end of the document.
         */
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

        /**
         * Skips characters, comments, processing instructions and any other event until it reaches
         * a start element, an end element or the end of the document. Only a start element
         * refreshes the cache and returns true. Example: at <a> in <a> hi <b x="1"/></a>, the
         * first call skips " hi ", stops on b with x=1 cached and returns true. The second call
         * returns false on b's end tag, and the third returns false on a's.
         */
        @SuppressWarnings("incomplete-switch")
        @Override
        public boolean nextTag() throws XMLException {
            try {
                while (true) {
                    switch (reader.next()) {
                    case XMLStreamConstants.START_ELEMENT:
                        loadAttributes();
                        return true;
                    case XMLStreamConstants.END_ELEMENT:
                        return false;
                    case XMLStreamConstants.END_DOCUMENT:
                        return false;
                    }
                }
            } catch (XMLStreamException exception) {
                throw new XMLException(exception);
            }
        }

        @Override
        public void skipToEndElement() throws XMLException {
            // The cache is cleared first, so the attribute getters return empty results until
            // nextTag reaches the next start element.
            attributeNames = null;
            attributes = null;
            int type = reader.getEventType();
            if (type == XMLStreamConstants.END_ELEMENT) { // Current is end
                return;
            } else if (type != XMLStreamConstants.START_ELEMENT) {
                throw new XMLException(String.format("Current position is not start element (%d:%d)",
                        getLocation().getLineNumber(), getLocation().getColumnNumber()));
            }
            // stack counts the start tags opened inside the current element. Text and other events
            // leave it unchanged. Example from <a> in <a><b/><c>x</c></a>: b opens (1) and closes
            // (0), c opens (1) and closes (0), and then a's end tag arrives with stack 0, so the
            // method returns there.
            int stack = 0;
            while (true) {
                try {
                    type = reader.next();
                } catch (XMLStreamException exception) {
                    throw new XMLException(exception);
                }
                switch (type) {
                case XMLStreamConstants.START_ELEMENT:
                    stack++;
                    break;
                case XMLStreamConstants.END_ELEMENT:
                    if (stack == 0) { // The end element of the current
                        return;
                    }
                    stack--;
                    break;
                }
            }
        }

        /**
         * Index access goes through the name list, which is in document order. An index outside 0
         * to count-1 throws IndexOutOfBoundsException, and before any start element every index
         * does.
         */
        @Override
        public int getAttributeCount() {
            return getAttributeNames().size();
        }

        @Override
        public String getAttributeLocalName(int index) {
            return getAttributeNames().get(index);
        }

        /**
         * Looks up the name at index in the map. If two attributes share a local name in different
         * namespaces, both indexes return the value the map kept last.
         */
        @Override
        public String getAttributeValue(int index) {
            return getAttributes().get(getAttributeNames().get(index));
        }

        /**
         * Returns an empty immutable list while the cache is null, which is before the first start
         * element and after skipToEndElement.
         */
        public List<String> getAttributeNames() {
            if (attributeNames == null) {
                return Collections.emptyList();
            }
            return attributeNames;
        }

        @Override
        public Map<String, String> getAttributes() {
            if (attributes == null) {
                return Collections.emptyMap();
            }
            return attributes;
        }

        /**
         * Only a missing attribute gives defaultValue. An attribute that is present with an empty
         * value returns the empty string.
         */
        @Override
        public String getAttributeValue(String name, String defaultValue) {
            String value = getAttributes().get(name);
            if (value == null) {
                value = defaultValue;
            }
            return value;
        }

        @Override
        public String getAttributeValue(String name) {
            return getAttributeValue(name, null);
        }

        /**
         * Boolean.parseBoolean is true only for "true" in any letter case. A present value such as
         * "yes" or "1" therefore gives false, not defaultValue.
         */
        @Override
        public boolean getAttributeValue(String name, boolean defaultValue) {
            String value = getAttributes().get(name);
            if (value == null) {
                return defaultValue;
            }
            return Boolean.parseBoolean(value);
        }

        /**
         * A present value that is not a decimal int, such as "12px" or "3000000000", makes
         * Integer.parseInt throw NumberFormatException. That exception is unchecked and is not
         * wrapped in XMLException.
         */
        @Override
        public int getAttributeValue(String name, int defaultValue) {
            String value = getAttributes().get(name);
            if (value == null) {
                return defaultValue;
            }
            return Integer.parseInt(value);
        }

        /**
         * Follows the same rules as the int form, but with Long.parseLong and its wider range.
         */
        @Override
        public long getAttributeValue(String name, long defaultValue) {
            String value = getAttributes().get(name);
            if (value == null) {
                return defaultValue;
            }
            return Long.parseLong(value);
        }

        @Override
        public Location getLocation() {
            return reader.getLocation();
        }

        /**
         * StAX defines getLocalName only on element events and throws otherwise, so call this
         * while positioned on a start or end element.
         */
        @Override
        public void badElement() throws XMLException {
            throw new XMLException(String.format("Invalid element <%s> at {%d:%d}", getLocalName(),
                    getLocation().getLineNumber(), getLocation().getColumnNumber()));
        }

        /**
         * The list keeps document order, while the TreeMap sorts by name. Example: for <e b="1"
         * a="2">, names is [b, a] and the map is {a=2, b=1}, so getAttributeLocalName(0) is "b"
         * but iterating getAttributes starts with a. Both are replaced at once, never updated in
         * place.
         */
        private void loadAttributes() {
            List<String> names = new ArrayList<>();
            Map<String, String> attributes = new TreeMap<>();
            for (int i = 0; i < reader.getAttributeCount(); i++) {
                String name = reader.getAttributeLocalName(i);
                names.add(name);
                attributes.put(name, reader.getAttributeValue(i));
            }
            this.attributeNames = names;
            this.attributes = attributes;
        }

        /**
         * Uses the same order as the writer: the StAX reader first, which leaves its input open,
         * then the file stream that newReader(File) attached, if any.
         */
        @Override
        public void close() throws XMLException {
            try {
                reader.close();
                if (file != null) {
                    file.close();
                }
            } catch (XMLStreamException | IOException exception) {
                throw new XMLException(exception);
            }
        }

        @Override
        public boolean hasText() {
            return reader.hasText();
        }

    } // End inner class

}
