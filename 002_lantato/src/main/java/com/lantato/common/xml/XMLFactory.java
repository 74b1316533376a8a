package com.lantato.common.xml;

import java.io.File;
import java.io.OutputStream;
import java.io.Writer;

import javax.xml.transform.Result;
import javax.xml.transform.Source;

/**
 * Factory for reading/writing of XML
 * 
 * @deprecated use {@link XMLReaderFactory} and {@link XMLWriterFactory} instead
 */
@Deprecated
public class XMLFactory {

	/**
	 * Create an XMLWriter from a file
	 * 
	 * @deprecated use {@link XMLWriterFactory}
	 * @param file
	 *            File to write to
	 * @param pretty
	 *            not used
	 * @return an XMLWriter
	 * @throws XMLException
	 */
	public static XMLWriter newWriter(File file, boolean pretty)
			throws XMLException {
		// The pretty flag is ignored; each call builds a fresh factory, so no properties are set
		// and output uses the StAX defaults.
		return XMLWriterFactory.newInstance().create(file);
	}

	/**
	 * Create an XMLWriter from a Result
	 * 
	 * @deprecated use {@link XMLWriterFactory}
	 * @param result
	 *            Result to use as target
	 * @param pretty
	 *            not used
	 * @return an XMLWriter
	 * @throws XMLException
	 */
	public static XMLWriter newWriter(Result result, boolean pretty)
			throws XMLException {
		// Delegates with default factory settings; the pretty flag has no effect on the result.
		return XMLWriterFactory.newInstance().create(result);
	}

	/**
	 * Create an XMLWriter from a Writer
	 * 
	 * @deprecated use {@link XMLWriterFactory}
	 * @param out
	 *            Writer to use as target
	 * @param pretty
	 *            not used
	 * @return an XMLWriter
	 * @throws XMLException
	 */
	public static XMLWriter newWriter(Writer out, boolean pretty)
			throws XMLException {
		// The pretty flag is dropped; closing of the Writer is left to the caller, since the
		// factory passes no stream to own.
		return XMLWriterFactory.newInstance().create(out);
	}

	/**
	 * Create an XMLWriter from an OutputStream
	 * 
	 * @deprecated use {@link XMLWriterFactory}
	 * @param out
	 *            OutputStream to use as target
	 * @param pretty
	 *            not used
	 * @return an XMLWriter
	 * @throws XMLException
	 */
	public static XMLWriter newWriter(OutputStream out, boolean pretty)
			throws XMLException {
		// Writes with the platform StAX default encoding because no encoding is passed; pretty is
		// ignored.
		return XMLWriterFactory.newInstance().create(out);
	}

	/**
	 * Create an XMLReader from a file.
	 * 
	 * @deprecated use {@link XMLReaderFactory}
	 * @param file
	 *            File to read
	 * @return an XMLReader
	 * @throws XMLException
	 */
	public static XMLReader newReader(File file) throws XMLException {
		// A fresh reader factory is used, so external entities are off and no other properties are
		// set.
		return XMLReaderFactory.newInstance().create(file);
	}

	/**
	 * Create an XMLReader from a Source
	 * 
	 * @deprecated use {@link XMLReaderFactory}
	 * @param source
	 *            Source to read
	 * @return an XMLReader
	 * @throws XMLException
	 */
	public static XMLReader newReader(Source source) throws XMLException {
		// Same defaults as the File variant; the reader owns no stream, so the Source's stream
		// must be closed by the caller.
		return XMLReaderFactory.newInstance().create(source);
	}
}
