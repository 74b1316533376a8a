package com.lantato.tvc.reportgenerator.convert;

import com.lantato.tvc.reportgenerator.ConverterCtx;

import java.io.IOException;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

/**
 * XSLTConverter is a helper converter that performs 
 * conversions from one XML format into another using
 * XSLT Stylesheets.
 * 
 */
public class XSLTConverter extends TransformingConverter  {

	private static final long serialVersionUID = 1L;

	/**
	 * Gets the instance of this converter.
	 * 
	 * @return the converter
	 */
	public static XSLTConverter getInstance() {
		return INSTANCE;
	}
	private static final XSLTConverter INSTANCE = new XSLTConverter();

	/**
	 * Performs the transformation operation of XML -> XML using the Transformation 
	 * object defined by the report.
	 * 
	 * @param transformer the transformer to use
	 * @param ctx the conversion context
	 * @throws TransformerException if a transformation error occurs
	 * @throws IOException if IO errors occur
	 */
	protected void perform(Transformer transformer, ConverterCtx ctx) throws TransformerException, IOException {
		// The transform output is written unchanged to the context output; no further rendering
		// step follows.
		transformer.transform(
			new StreamSource(ctx.getInput()), 
			new StreamResult(ctx.getOutput()));
	}
}
