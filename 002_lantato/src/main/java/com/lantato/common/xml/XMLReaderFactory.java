package com.lantato.common.xml;

import com.lantato.common.xml.impl.XMLReaderImpl;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLReporter;
import javax.xml.stream.XMLResolver;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.util.XMLEventAllocator;
import javax.xml.transform.Source;

/**
 * Factory for creating XMLReader instances
 */
public class XMLReaderFactory {
	/**
	 * The deprecated fields hold state only for the chained setters and create(); the explicit
	 * create methods ignore them.
	 */
	@Deprecated
	private File file;
	@Deprecated
	private Source source;
	@Deprecated
	private Reader reader;
	/**
	 * Created lazily on the first property set; stays null if no property is ever set, and
	 * createXMLInputFactory checks for that.
	 */
	private Map<String, Object> properties;

	/**
	 * Create a new XMLReaderFactory
	 */
	public static XMLReaderFactory newInstance() {
		// No shared state: every call returns an independent factory, so properties set on one
		// never reach another.
		return new XMLReaderFactory();
	}

	/**
	 * Set the reader to read from
	 * 
	 * @param reader
	 *            reader to set
	 * @return this for chaining
	 * @deprecated use {@link #create(Reader)}
	 */
	@Deprecated
	public XMLReaderFactory reader(Reader reader) {
		// Only used by create(); it is read last, after file and source, so setting it has no
		// effect if either of those is also set.
		this.reader = reader;
		return this;
	}

	/**
	 * Set the file to read from
	 * 
	 * @param file
	 * @return this, for chaining
	 * @deprecated use {@link #create(File)}
	 */
	@Deprecated
	public XMLReaderFactory file(File file) {
		// Takes priority over source and reader in create().
		this.file = file;
		return this;
	}

	/**
	 * Set the source to read from
	 * 
	 * @param source
	 * @return this, for chaining
	 * @deprecated use {@link #create(Source)}
	 */
	@Deprecated
	public XMLReaderFactory source(Source source) {
		// Used by create() only when no file is set.
		this.source = source;
		return this;
	}

	/**
	 * Turn on/off if xml should be validated
	 * 
	 * @param validating
	 * @return this, for chaining
	 */
	public XMLReaderFactory validating(boolean validating) {
		// Passed as Boolean through autoboxing; an implementation that does not support validation
		// may throw IllegalArgumentException when the factory is built.
		return setProperty(XMLInputFactory.IS_VALIDATING, validating);
	}

	/**
	 * Turn on/off if xml should be namespace aware or not
	 * 
	 * @param namespaceAware
	 * @return this, for chaining
	 */
	public XMLReaderFactory namespaceAware(boolean namespaceAware) {
		return setProperty(XMLInputFactory.IS_NAMESPACE_AWARE, namespaceAware);
	}

	/**
	 * Set the IS_COALESCING property If set to true the processor will return
	 * all contiguous CHARACTERS events in one STREAM event The default value is
	 * false. This property is always supported.
	 * 
	 * @param coalesing
	 * @see XMLInputFactory#IS_COALESCING
	 * @return This factory
	 */
	public XMLReaderFactory coalescing(boolean coalesing) {
		return setProperty(XMLInputFactory.IS_COALESCING, coalesing);
	}

	/**
	 * Set the IS_REPLACING_ENTITY_REFERENCES property If set to true the
	 * processor will replace internal entity references with their replacement
	 * value and report them as characters or attribute values as per the XML
	 * Specification. If set to false the processor will report start and end
	 * ENTITY_REFERENCE(s).
	 *
	 * @param replacing
	 * @return This factory
	 * @see XMLInputFactory#IS_REPLACING_ENTITY_REFERENCES
	 */
	public XMLReaderFactory replacingEntityReferences(boolean replacing) {
		return setProperty(XMLInputFactory.IS_REPLACING_ENTITY_REFERENCES,
				replacing);
	}

	/**
	 * Set the IS_SUPPORTING_EXTERNAL_ENTITIES property. The property is
	 * <em>false</em> unless turned on here.
	 *
	 * @param supporting
	 * @see XMLInputFactory#IS_SUPPORTING_EXTERNAL_ENTITIES
	 * @return This factory
	 */
	public XMLReaderFactory supportingExternalEntities(boolean supporting) {
		return setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES,
				supporting);
	}

	/**
	 * Set the SUPPORT_DTD property The default value is true. Setting this
	 * property to false implies that the processor may optimize parsing without
	 * regard to DTD Processing. Setting this property to true requires that the
	 * processor support and resolve DTD events. Setting this to false, with
	 * IS_COALESCING and IS_REPLACING_ENTITY_REFERENCES also set to false means
	 * the processor may return asynchronous entity reference events. This is
	 * fully allowed by the XML 1.0 Specification but may not be predictable by
	 * applications.
	 *
	 * @param supportDTD
	 *            - if true, full DTD processing will occur as per the XML
	 *            specification. The processor must generate all DTD events and
	 *            report apropriate errors. If false, the processor may optimize
	 *            it's behavior by not parsing any internal or external DTD
	 *            entities. Full DTD validation, error resolution, or the
	 *            resiloution of entities maynot occur. However, the processor
	 *            must still be able to handle and process the <!DOCTYPE >
	 *            syntax in order to resolve general or parameter entities. All
	 *            attribute defaults will be processed. An error may occur if
	 *            default expansion is required and the default value is not
	 *            available. If the processor encounteres a default attribute
	 *            value, it's associated notation must be resolved and a
	 *            NOTATION_DECLARATION event must be reported.
	 * @see XMLInputFactory#SUPPORT_DTD
	 * @return This factory
	 */
	public XMLReaderFactory supportDTD(boolean supportDTD) {
		return setProperty(XMLInputFactory.SUPPORT_DTD, supportDTD);
	}

	/**
	 * Null removes the stored reporter instead of passing null to the input factory.
	 */
	public XMLReaderFactory reporter(XMLReporter reporter) {
		return setProperty(XMLInputFactory.REPORTER, reporter);
	}

	/**
	 * Null removes the stored resolver; the input factory then keeps its own default.
	 */
	public XMLReaderFactory resolver(XMLResolver resolver) {
		return setProperty(XMLInputFactory.RESOLVER, resolver);
	}

	/**
	 * Set the XMLEventAllocator An EventAllocator allows the parser to be more
	 * efficient with Objects/Creation by asking the parser to manufacture
	 * events and then asking the allocator if they can be reused. If the
	 * allocator returns a different event then 'reuse' will not be true. null
	 * means that the parser has to manufacture it's own event instances.
	 *
	 * @see XMLEventAllocator
	 * @see XMLInputFactory#ALLOCATOR
	 * @return This factory
	 */
	public XMLReaderFactory allocator(XMLEventAllocator allocator) {
		return setProperty(XMLInputFactory.ALLOCATOR, allocator);
	}

	/**
	 * Null means "unset": the key is removed, so the StAX default applies instead of an explicit
	 * null. Later calls with the same key overwrite earlier ones.
	 */
	private XMLReaderFactory setProperty(String key, Object value) {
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
	 * A new XMLInputFactory per reader, so settings never leak between readers.
	 */
	private XMLInputFactory createXMLInputFactory() {
		XMLInputFactory factory = XMLInputFactory.newFactory();
		// external entities stay off unless explicitly turned on
		factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES,
				Boolean.FALSE);
		if (properties != null) {
			// Applied after the default, so supportingExternalEntities(true) overrides the FALSE
			// set above. An unsupported key throws IllegalArgumentException here, at create time.
			for (Map.Entry<String, Object> e : properties.entrySet()) {
				factory.setProperty(e.getKey(), e.getValue());
			}
		}
		return factory;
	}

	/**
	 * Create an {@link XMLReader} from the given {@link File}
	 * 
	 * @param file
	 *            File to read
	 * @return an XMLReader
	 * @throws XMLException
	 */
	public XMLReader create(File file) throws XMLException {
		if (file == null)
			throw new IllegalArgumentException("file argument may not be null");

		// The absolute path becomes the system id, so relative references in the document resolve
		// against the file's directory.
		String systemId = file.getAbsolutePath();
		// Buffered because the StAX parser reads in small chunks.
		InputStream in;
		try {
			in = new BufferedInputStream(new FileInputStream(file));
		} catch (FileNotFoundException e) {
			throw new XMLException(e);
		}
		try {
			// The stream is handed to the reader so that closing it also closes the file; the StAX
			// reader alone does not close it.
			return new XMLReaderImpl(createXMLInputFactory()
					.createXMLStreamReader(systemId, in), in);
		} catch (XMLStreamException e) {
			throw new XMLException(e);
		}
	}

	/**
	 * Create an {@link XMLReader} from the given {@link Source}
	 * 
	 * @param source
	 *            Source to read
	 * @return an XMLReader
	 * @throws XMLException
	 */
	public XMLReader create(Source source) throws XMLException {
		if (source == null)
			throw new IllegalArgumentException(
					"source argument may not be null");
		try {
			// Null stream: the reader owns nothing, and the Source's underlying stream is closed
			// by the caller.
			return new XMLReaderImpl(createXMLInputFactory()
					.createXMLStreamReader(source), null);
		} catch (XMLStreamException e) {
			throw new XMLException(e);
		}
	}

	/**
	 * Create an {@link XMLReader} from the given {@link Reader}
	 * 
	 * @param reader
	 *            Reader to read
	 * @return an XMLReader
	 * @throws XMLException
	 */
	public XMLReader create(Reader reader) throws XMLException {
		if (reader == null)
			throw new IllegalArgumentException(
					"reader argument may not be null");
		try {
			// The caller keeps ownership of the Reader and must close it.
			return new XMLReaderImpl(createXMLInputFactory()
					.createXMLStreamReader(reader), null);
		} catch (XMLStreamException e) {
			throw new XMLException(e);
		}
	}

	/**
	 * Create an XMLReader from either the current file, source or reader
	 * 
	 * @deprecated use {@link #create(File)}, {@link #create(Source)} or
	 *             {@link #create(Reader)}
	 * @return XMLReader instance
	 * @throws XMLException
	 *             if neither file, source nor reader was set
	 */
	@Deprecated
	public XMLReader create() throws XMLException {
		// Priority is file, then source, then reader; only the first one set is used.
		if (file != null) {
			return create(file);
		} else if (source != null) {
			return create(source);
		} else if (reader != null) {
			return create(reader);
		} else {
			throw new XMLException("Cannot create the XMLReader");
		}
	}
}
