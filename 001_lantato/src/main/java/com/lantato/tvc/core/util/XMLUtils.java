/*
 * Static helpers that parse, build, transform and serialize XML DOM documents with the JAXP
 * factories. Every parse overload and newDocument goes through createBuilder, so all of them share
 * its external-entity settings and optional entity resolver. The transform and serialize methods
 * write to the caller's stream or writer and flush it. The variants that return an InputStream
 * write into an in-memory buffer first and hand back a stream over it. prettyPrint adds four-space
 * indentation where the transformer supports it.
 */
package com.lantato.tvc.core.util;

import com.lantato.tvc.core.io.MutableByteArrayOutputStream;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Iterator;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XMLUtils {
	
	private XMLUtils() {}
	
	/**
	 * The whole transform runs into memory first; the returned stream then reads the buffer's
	 * internal array, limited to the bytes written.
	 */
	public static InputStream transform(Source xml, Source xsl) throws SAXException, TransformerConfigurationException, TransformerException, IOException {
		MutableByteArrayOutputStream buffer  = new MutableByteArrayOutputStream();
		transform(xml, xsl, buffer);
		return new ByteArrayInputStream(buffer.getInternalBuffer(), 0, buffer.getInternalBufferCount());
	}
	
	public static void transform(Source xml, Source xsl, OutputStream out) throws SAXException, TransformerConfigurationException, TransformerException, IOException {
		transform(xml,xsl,out,null);
	}
	
	/**
	 * A new factory and transformer are created on every call. A parameter is passed only when
	 * getProperty returns non-null, which excludes values that are not Strings. Keys are cast to
	 * String.
	 */
	public static void transform(Source xml, Source xsl, OutputStream out, Properties params) throws SAXException, TransformerConfigurationException, TransformerException, IOException {
		TransformerFactory factory = TransformerFactory.newInstance();
		Transformer xslt = factory.newTransformer(xsl);
		if(params != null) {
			for(Iterator<?> paramNames = params.keySet().iterator(); paramNames.hasNext();) {
				String paramName = (String)paramNames.next();
				String paramValue = params.getProperty(paramName);
				if(paramValue != null) {
					xslt.setParameter(paramName, paramValue);
				}
			}
		}
		// The stream is flushed but not closed, so closing it stays with the caller.
		xslt.transform(xml, new StreamResult(out));
		out.flush();
	}
	
	/**
	 * Turning off external general and parameter entities stops the parser from loading outside
	 * content. A factory that rejects these features is used without them instead of failing.
	 */
	public static DocumentBuilder createBuilder(EntityResolver entityResolver) throws ParserConfigurationException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try {
			// Do not resolve external entities
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch(ParserConfigurationException e) {
			// The parser does not support these features
		}
		DocumentBuilder builder = factory.newDocumentBuilder();
		// With a null resolver the builder keeps its default entity resolution.
		if(entityResolver != null) {
			builder.setEntityResolver(entityResolver);	
		}
		return builder;
	}
	
	public static Document newDocument() throws ParserConfigurationException {
		return createBuilder(null).newDocument();
	}
	
	public static Document parse(File file) throws ParserConfigurationException, IOException, SAXException {
		return parse(file, null);
	}
	
	public static Document parse(File file, EntityResolver entityResolver) throws ParserConfigurationException, IOException, SAXException {
		return createBuilder(entityResolver).parse(file);
	}
	
	public static Document parse(InputSource source) throws ParserConfigurationException, IOException, SAXException {
		return parse(source, null);
	}
	
	public static Document parse(InputSource source, EntityResolver entityResolver) throws ParserConfigurationException, IOException, SAXException {
		return createBuilder(entityResolver).parse(source);
	}
	
	public static Document parse(InputStream in) throws ParserConfigurationException, IOException, SAXException {
		return parse(in, null);
	}
	
	public static Document parse(InputStream in, EntityResolver entityResolver) throws ParserConfigurationException, IOException, SAXException {
		return createBuilder(entityResolver).parse(in);
	}
	
	public static Document parse(String xml) throws ParserConfigurationException, IOException, SAXException {
		return parse(xml, null);
	}
	
	public static Document parse(String xml, EntityResolver entityResolver) throws ParserConfigurationException, IOException, SAXException {
		// The string is wrapped in a reader, so it is parsed as characters and no byte encoding is
		// involved.
		return parse(new InputSource(new StringReader(xml)), entityResolver);
	}
	
	public static InputStream serialize(Document document) throws IOException, TransformerException {
		MutableByteArrayOutputStream buffer  = new MutableByteArrayOutputStream();
		serialize(document, buffer);
		return new ByteArrayInputStream(buffer.getInternalBuffer(), 0, buffer.getInternalBufferCount());
	}
	
	public static void serialize(Document document, OutputStream out) throws IOException, TransformerException {
		// A transformer created without a stylesheet copies the DOM to the stream as it is.
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(document), new StreamResult(out));
		out.flush();
	}
	
	public static void serialize(Document document, Writer writer) throws IOException, TransformerException {
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(document), new StreamResult(writer));
		writer.flush();
	}
	
	public static void prettyPrint(Document document, Writer writer) throws IOException, TransformerException {
	    TransformerFactory factory = TransformerFactory.newInstance();
	    // indent-number is set on the factory before the transformer is created so that the
	    // transformer picks it up. Factories that do not support it throw, and the error is
	    // ignored, leaving default indentation.
	    int indent = 4;
	    try {
	        factory.setAttribute("indent-number", indent);
	    } catch (Exception e) {
	    	// This exception may appear since the indent-number attribute
	    	// not exists in every Transformer-types.
	    }
	    Transformer transformer = factory.newTransformer();
	    try {
	        transformer.setOutputProperty(OutputKeys.METHOD, "xml");
	        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
	    } catch (Exception e) {
	    	// Ignore output properties the transformer does not support.
	    }
	    transformer.transform(new DOMSource(document), new StreamResult(writer));
	    writer.flush();
	}
	
	/**
	 * Returns null on any failure instead of throwing, so callers must check the result.
	 */
	public static String prettyPrint(Document d) {
		try {
			StringWriter s = new StringWriter();
			XMLUtils.prettyPrint(d, s);
			return s.toString();
		} catch(Exception e) {
			return null;
		}
	}
}
