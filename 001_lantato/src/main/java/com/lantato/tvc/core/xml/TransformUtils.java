/*
 * Serializes a DOM document, or any other JAXP source, to an indented string with UTF-8 declared
 * as the output encoding.
 */
package com.lantato.tvc.core.xml;

import java.io.StringWriter;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

/**
 * Utilities for serializing XML sources to indented UTF-8 strings.
 * 
 */
public final class TransformUtils
{
    /**
     * Constructs a new TransformUtils.
     * 
     */
    private TransformUtils()
    {
    }

    public static final String toString(Document doc) throws TransformerException
    {
        return toString(new DOMSource(doc));
    }

    public static final String toString(Source s) throws TransformerException
    {
        StringWriter writer = new StringWriter();
        // A new factory and identity transformer are built on every call; because output goes to a
        // StringWriter, the encoding property affects the XML declaration rather than any byte
        // conversion.
        Transformer transformer = TransformerFactory.newInstance().newTransformer();

        transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
        transformer.setOutputProperty(OutputKeys.INDENT, "true");
        transformer.transform(s, new StreamResult(writer));
        return writer.toString();
    }
}
