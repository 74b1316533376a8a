/*
 * Writes the resolved DOM document as XML text through XMLUtils.serialize, wrapping
 * TransformerException in SerializeException. @Returns("XML") makes the generated JSON stubs pass
 * "XML" as the request's dataType.
 */
package com.lantato.tvc.core.xml.ajax.json;

import com.lantato.tvc.core.util.XMLUtils;
import com.lantato.tvc.core.xml.ajax.annotation.Returns;
import com.lantato.tvc.core.xml.ajax.serializer.SerializeException;

import java.io.IOException;
import java.io.Writer;

import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;

@Returns("XML")
public class DOMToStringSerializer extends DOMSerializer {
	
	// DOMSerializer
	
	
	@Override
	protected void serialize(Document doc, Writer writer)
	        throws SerializeException, IOException {
		try
		{
			XMLUtils.serialize(doc, writer);
		}
		catch(TransformerException e)
		{
			throw new SerializeException(e);
		}
	}
	
}
