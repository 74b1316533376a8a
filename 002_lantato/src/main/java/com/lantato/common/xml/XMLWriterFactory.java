package com.lantato.common.xml;

import com.lantato.common.xml.impl.XMLWriterImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.transform.Result;

/**
 * Factory for creating XMLWriter instances
 */
public class XMLWriterFactory {
	/**
	 * Deprecated fields feed only create(); the explicit create methods ignore them.
	 */
	@Deprecated
	private File file;
	@Deprecated
	private OutputStream outputStream;
	@Deprecated
	private String encoding;
	@Deprecated
	private Writer writer;
	@Deprecated
	private Result result;
	/**
	 * Lazily created; null means no properties, and createXMLOutputFactory checks for that.
	 */
	private Map<String, Object> properties;

	/**
	 * Create a new XMLWriterFactory
	 */
	public static XMLWriterFactory newInstance() {
		return new XMLWriterFactory();
	}

	/**
	 * Set the file to write to
	 * 
	 * @param file
	 * @return this, for chaining
	 * @deprecated use {@link #create(File)}
	 */
	@Deprecated
	public XMLWriterFactory file(File file) {
		// Takes priority over result, writer and outputStream in create().
		this.file = file;
		return this;
	}

	/**
	 * Set the OutputStream to write to
	 * 
	 * @param outputStream
	 * @return this, for chaining
	 * @deprecated use {@link #create(OutputStream)}
	 */
	@Deprecated
	public XMLWriterFactory outputStream(OutputStream outputStream) {
		this.outputStream = outputStream;
		return this;
	}

	/**
	 * Set the encoding to use by the OutputStream
	 * 
	 * @param encoding
	 *            character set
	 * @return this, for chaining
	 * @deprecated use {@link #create(OutputStream, String)}
	 */
	@Deprecated
	public XMLWriterFactory encoding(String encoding) {
		// Used only together with outputStream in create(); ignored for file, result and writer.
		this.encoding = encoding;
		return this;
	}

	/**
	 * Set the Writer to write to
	 * 
	 * @param writer
	 * @return this, for chaining
	 * @deprecated use {@link #create(Writer)}
	 */
	@Deprecated
	public XMLWriterFactory writer(Writer writer) {
		this.writer = writer;
		return this;
	}

	/**
	 * Set the Result to write to
	 * 
	 * @param result
	 * @return this, for chaining
	 * @deprecated use {@link #create(Result)}
	 */
	@Deprecated
	public XMLWriterFactory result(Result result) {
		this.result = result;
		return this;
	}

	/**
	 * Set whether the stream writer should act as an IS_REPAIRING_NAMESPACES
	 * writer The default value of this property must be false. Setting this
	 * property to true does not guarantee that elements/attributes will be
	 * bound to the correct namespace. This property causes the writer to behave
	 * as follows:
	 *
	 * <ul>
	 * <li>the writer will attempt to match Namespace URIs with set prefixes,
	 * and if the prefix is unbound, or bound to something else, then (a) if a
	 * previous declaration of prefix->uri scope matches then that binding will
	 * be used or (b) if no mapping is in-scope then the URI will be bound to
	 * the prefix in the current scope.</li>
	 *
	 * <li>If setPrefix hasnt been called to set a prefix for the NS then a
	 * prefix will be generated.</li>
	 *
	 * <li>Default namespace uri can only be bound to prefix "" in a element, in
	 * all other cases it's an error</li>
	 *
	 * </ul>
	 * 
	 * @param repairingNamespaces
	 * @see XMLOutputFactory#IS_REPAIRING_NAMESPACES
	 */
	public XMLWriterFactory repairingNamespaces(boolean repairingNamespaces) {
		return setProperty(XMLOutputFactory.IS_REPAIRING_NAMESPACES,
				repairingNamespaces);
	}

	/**
	 * Null value removes the key, so the StAX default applies rather than an explicit null.
	 */
	private XMLWriterFactory setProperty(String key, Object value) {
		if (properties == null) {
			properties = new HashMap<>();
		}
		if (value != null) {
			properties.put(key, value);
		} else {
			properties.remove(key);
		}
		return this;
	}

	/**
	 * Unlike the reader factory, no defaults are forced; only properties set here are applied. An
	 * unsupported key throws IllegalArgumentException at create time.
	 */
	private XMLOutputFactory createXMLOutputFactory() {
		XMLOutputFactory factory = XMLOutputFactory.newFactory();
		if (properties != null) {
			for (Map.Entry<String, Object> e : properties.entrySet()) {
				factory.setProperty(e.getKey(), e.getValue());
			}
		}
		return factory;
	}

	/**
	 * Create an XMLWriter from the given file
	 * 
	 * @param file
	 *            to write to
	 * @return XMLWriter instance
	 * @throws XMLException
	 *             if an error occurs while creating the writer
	 */
	public XMLWriter create(File file) throws XMLException {
		if(file == null)
			throw new IllegalArgumentException("file arg cannot be null");
		try {
			// If createXMLStreamWriter fails, this stream is not closed before the exception is
			// rethrown.
			FileOutputStream out = new FileOutputStream(file);
			// The stream is handed to the writer so that closing the writer closes the file.
			return new XMLWriterImpl(createXMLOutputFactory()
					.createXMLStreamWriter(out), out);
		} catch (IOException | XMLStreamException e) {
			throw new XMLException(e);
		}
	}

	/**
	 * Create an XMLWriter from the given Result
	 * 
	 * @param result
	 *            to write to
	 * @return XMLWriter instance
	 * @throws XMLException
	 *             if an error occurs while creating the writer
	 */
	public XMLWriter create(Result result) throws XMLException {
		if (result == null)
			throw new IllegalArgumentException("result arg cannot be null");
		try {
			return new XMLWriterImpl(createXMLOutputFactory()
					.createXMLStreamWriter(result), null);
		} catch (XMLStreamException e) {
			throw new XMLException(e);
		}
	}

	/**
	 * Create an XMLWriter from the given Writer
	 * 
	 * @param writer
	 *            to write to
	 * @return XMLWriter instance
	 * @throws XMLException
	 *             if an error occurs while creating the writer
	 */
	public XMLWriter create(Writer writer) throws XMLException {
		if (writer == null)
			throw new IllegalArgumentException("writer arg cannot be null");
		try {
			return new XMLWriterImpl(createXMLOutputFactory()
					.createXMLStreamWriter(writer), null);
		} catch (XMLStreamException e) {
			throw new XMLException(e);
		}
	}

	/**
	 * Create an XMLWriter from the given OutputStream
	 * 
	 * @param outputStream
	 *            to write to
	 * @return XMLWriter instance
	 * @throws XMLException
	 *             if an error occurs while creating the writer
	 */
	public XMLWriter create(OutputStream outputStream) throws XMLException {
		// Null encoding falls through to the StAX default encoding.
		return create(outputStream, null);
	}

	/**
	 * Create an XMLWriter from the given OutputStream
	 * 
	 * @param outputStream
	 * @param encoding
	 * @return XMLWriter instance
	 * @throws XMLException
	 *             if an error occurs while creating the writer
	 */
	public XMLWriter create(OutputStream outputStream, String encoding)
			throws XMLException {
		if (outputStream == null)
			throw new IllegalArgumentException(
					"outputstream arg cannot be null");
		try {
			// A null encoding must not be passed on; the one-argument overload lets StAX choose
			// the default.
			if (encoding != null) {
				// The caller keeps ownership of outputStream and must close it; the writer holds
				// no stream to close.
				return new XMLWriterImpl(createXMLOutputFactory()
						.createXMLStreamWriter(outputStream, encoding), null);
			} else {
				return new XMLWriterImpl(createXMLOutputFactory()
						.createXMLStreamWriter(outputStream), null);
			}
		} catch (XMLStreamException e) {
			throw new XMLException(e);
		}
	}

	/**
	 * Create an XMLWriter from the current state of this factory
	 * 
	 * @return XMLWriter instance
	 * @throws XMLException
	 *             if an error occurs while creating the writer
	 * @deprecated use of specific create methods instead
	 */
	@Deprecated
	public XMLWriter create() throws XMLException {
		// Priority is file, result, writer, then outputStream; only the first one set is used.
		if (file != null) {
			return create(file);
		}
		if (result != null) {
			return create(result);
		}
		if (writer != null) {
			return create(writer);
		}
		if (outputStream != null) {
			return create(outputStream, encoding);
		}
		throw new XMLException("Cannot create the XMLWriter");
	}
}
