/*
 * Collects extraction output as an XML document in the data file inherited from ExtractionOutput.
 * Callers get a single XMLWriter, which lazily opens a character writer and writes an XML
 * declaration first. Callers then call close, which finishes the document and rethrows any error
 * the writer recorded. The raw byte stream is refused, so all content goes through the writer.
 */
package com.lantato.tvc.reportgenerator.producer;

import com.lantato.tvc.core.TVCSystem;
import com.lantato.tvc.core.html.io.XMLWriter;
import com.lantato.tvc.core.html.io.XMLWriterFactory;
import com.lantato.tvc.core.util.StringUtils;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;

public class XMLWriterOutput extends ExtractionOutput {
	
	private PrintWriter pw;
	private XMLWriter writer;

	public XMLWriterOutput() throws IOException {
		super("xml");
	}

	/**
	 * Always throws, so content can only reach the file through getXMLWriter.
	 */
	public OutputStream getOut() {
		throw new IllegalStateException();
	}

	public XMLWriter getXMLWriter() throws IOException {
		return getXMLWriter(null);
	}

	/**
	 * The encoding comes from the argument, then the system setting, then UTF-8. Once the writer
	 * exists, later calls ignore the argument and return the same writer.
	 */
	public XMLWriter getXMLWriter(String encoding) throws IOException {
		if(writer == null) {
			if(StringUtils.isOnlyWhitespaceOrEmpty(encoding))
				encoding = TVCSystem.getInstance().getEncoding();
			if(StringUtils.isOnlyWhitespaceOrEmpty(encoding))
				encoding = "UTF-8";
			try {
				pw = new PrintWriter(new BufferedWriter(new OutputStreamWriter(dataFile.getOutputStream(), encoding)));
			} catch (UnsupportedEncodingException e) {
				// A null encoding makes the declaration below leave out the encoding, because the
				// platform default charset is used instead.
				encoding = null;
				pw = new PrintWriter(new BufferedWriter(new OutputStreamWriter(dataFile.getOutputStream())));
			}
			if(encoding != null) {
				pw.println("<?xml version=\"1.0\" encoding=\"" + encoding + "\"?>");
			}
			else {
				pw.println("<?xml version=\"1.0\"?>");
			}
			writer = XMLWriterFactory.newWriter(pw);
		}
		return writer;
	}


	/**
	 * The finally block clears both fields even when finish or the stored exception throws, so a
	 * later getXMLWriter call opens a new stream.
	 */
	public void close() throws IOException {
		try {
			if(writer != null && pw != null) {
				writer.finish();
				pw.flush();
				pw.close();
			if(writer.hasException())
				throw writer.getException();
			}
		}
		finally {
			pw = null;
			writer = null;
		}
	}

}
