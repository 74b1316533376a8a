/*
 * Writes a DOM document as one JSON object keyed by the root element's name. Each element maps to
 * a string when it has no attributes, no child elements and non-null text from DOMUtils.getText.
 * Otherwise it maps to an object holding attributes as string members and its child elements
 * grouped by name. @Returns("JSON") makes the generated JSON stubs request that data type.
 */
package com.lantato.tvc.core.xml.ajax.json;

import com.lantato.tvc.core.util.json.JSONWriter;
import com.lantato.tvc.core.xml.DOMUtils;
import com.lantato.tvc.core.xml.ajax.annotation.Returns;
import com.lantato.tvc.core.xml.ajax.serializer.SerializeException;

import java.io.IOException;
import java.io.Writer;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

@Returns("JSON")
public class DOMToJSONSerializer extends DOMSerializer {
	
	@Override
	protected void serialize(Document doc, Writer writer)
	        throws SerializeException, IOException {
		JSONWriter json=new JSONWriter(writer);
		json.object();
		
		// A null document or one without a root still produces an empty object.
		if(doc!=null&&doc.getDocumentElement()!=null) {
			serialize(json, doc.getDocumentElement(), doc.getDocumentElement().getNodeName());
		}
		
		json.endAll();
		json.flush();
	}
	
	private void serialize(JSONWriter json, Element elm, String name) {
		NamedNodeMap nnm=elm.getAttributes();
		Map<String, List<Element>> childNodes=DOMUtils.getMappedChildNodes(elm);
		String elmText=DOMUtils.getText(elm, true, true);
		
		// Text is emitted only in this leaf case. An element that also has attributes or children
		// loses its text content.
		if(nnm.getLength()==0&&childNodes.isEmpty()&&elmText!=null) {
			json.write(name, elmText);
		}
		else {
			json.object(name);
			
			for(int i=0; i<nnm.getLength(); i++) {
				Node attr=nnm.item(i);
				json.write(attr.getNodeName(), attr.getNodeValue());
			}
			for(Map.Entry<String, List<Element>> entry : childNodes.entrySet()) {
				switch(entry.getValue().size()) {
					case 0:
						break;
					// A single child with a given name becomes a named member. Two or more, such
					// as two <b> children, become an array under "b" whose entries are written
					// with a null name.
					case 1:
						serialize(json, entry.getValue().get(0), entry.getKey());
						break;
					default:
						json.array(entry.getKey());
						for(Element child:entry.getValue()) {
							serialize(json, child, null);
						}
						json.end();
						break;
				}
			}
			json.end();
		}
	}
	
}
