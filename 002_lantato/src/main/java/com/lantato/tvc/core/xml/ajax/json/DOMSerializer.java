/*
 * Adapts an ajax return value into a DOM Document and hands it to a subclass that writes it out. A
 * DefaultXml, a Document or any other Node is resolved to its document. Any other value, including
 * null, reaches the subclass as a null document. IOExceptions are wrapped in SerializeException.
 */
package com.lantato.tvc.core.xml.ajax.json;

import com.lantato.tvc.core.xml.ajax.serializer.JsonSerializer;
import com.lantato.tvc.core.xml.ajax.serializer.SerializeException;
import com.lantato.tvc.core.xml.ajax.types.DefaultXml;

import java.io.IOException;
import java.io.Writer;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public abstract class DOMSerializer implements JsonSerializer<Object> {
	
	
	// JsonSerializer
	
	
	@Override
	public final void serialize(Writer writer, Object arg) throws SerializeException {
		try
		{
			Document doc=null;
			if(arg instanceof DefaultXml) {
				doc=((DefaultXml) arg).getElement().getOwnerDocument();
			}
			else if(arg instanceof Document) {
				doc=(Document) arg;
			}
			else if(arg instanceof Node) {
				doc=((Node) arg).getOwnerDocument();
			}
			serialize(doc, writer);
		}
		catch(IOException e) {
			throw new SerializeException(e);
		}
	}
	
	protected abstract void serialize(Document doc, Writer writer) throws SerializeException, IOException;

}
