/*
 * Converts DataType trees to and from DOM content. serialize appends a representation to a given
 * element, and deserialize reads one back from an element's children. Literals become text, null
 * becomes an empty <null> element, arrays become <array> with one <item> per entry, structs become
 * <struct> with one child per key, and XML values are copied into an <xml> wrapper. Both
 * directions recurse through serialize and deserialize for nested values, so a container's
 * children are decoded by the same rules as the top element.
 */
package com.lantato.tvc.core.xml.ajax.serializer;

import com.lantato.tvc.core.xml.ajax.DataType;
import com.lantato.tvc.core.xml.ajax.types.Array;
import com.lantato.tvc.core.xml.ajax.types.DefaultArray;
import com.lantato.tvc.core.xml.ajax.types.DefaultLiteral;
import com.lantato.tvc.core.xml.ajax.types.DefaultStruct;
import com.lantato.tvc.core.xml.ajax.types.DefaultXml;
import com.lantato.tvc.core.xml.ajax.types.Literal;
import com.lantato.tvc.core.xml.ajax.types.Struct;
import com.lantato.tvc.core.xml.ajax.types.Xml;
import com.lantato.tvc.log4j.Logger;

import java.util.Iterator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XmlSerializerImpl implements XmlSerializer {
	
	private static final Logger logger = Logger.getLogger(XmlSerializerImpl.class);
	
	/**
	 * Creates new XmlSerializer instance
	 */
	public XmlSerializerImpl() {
		super();
	}
	
	/** {@inheritDoc} */
	public void serialize(DataType dataType, Element element)
			throws SerializeException {
		// Null is written as an element rather than as absent content, so deserialize can tell it
		// apart from an empty literal.
		if (dataType == null) {
			serializeNull(element);
		} else if (dataType instanceof Literal) {
			serializeLiteral((Literal) dataType, element);
		} else if (dataType instanceof Array) {
			serializeArray((Array) dataType, element);
		} else if (dataType instanceof Struct) {
			serializeStruct((Struct) dataType, element);
		} else if (dataType instanceof Xml) {
			serializeXml((Xml) dataType, element);
		} else {
			// Any DataType outside these four kinds fails instead of being skipped.
			serializeUnknown(dataType, element);
		}
	}

	/** {@inheritDoc} */
	public DataType deserialize(Element element) throws SerializeException {
		NodeList nodes = element.getChildNodes();
		StringBuilder data = new StringBuilder();
		DataType result = null;
		// Becomes true after the first child element, and a second element then fails, so at most
		// one element may appear among the children.
		boolean internalData = false;
		
		for (int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			switch (node.getNodeType()) {
			case Node.ELEMENT_NODE: {
				Element e = (Element) node;
				String tagName;
				if (internalData) {
					logger.warn("Unexpected element: " + e.getTagName());
					throw new SerializeException(
							"Unexpected element: " + e.getTagName(),
							"tvc.core.xml.ajax.serializer.error.unexpectedElement", new Object[] {e.getTagName()});
				}
				
				if (logger.isDebugEnabled()) {
					logger.debug("Deserializing: <" + e.getTagName() + "/>");
				}
				
				tagName = e.getTagName();
				
				// The tag of that one element picks the decoder. <null> yields null but still
				// counts as element content, so no literal is built.
				if ("null".equals(tagName)) {
					result = null;
				} else if ("array".equals(tagName)) {
					result = deserializeArray(e);
				} else if ("struct".equals(tagName)) {
					result = deserializeStruct(e);
				} else if ("xml".equals(tagName)) {
					result = deserializeXml(e);
				} else {
					result = deserializeUnknown(e);
				}
				
				internalData= true;
				break;
			}
			// Text and CDATA pieces are joined in order; for example, text ab followed by CDATA c
			// gives the literal abc. Text is still gathered when an element is present, but it is
			// then ignored.
			case Node.CDATA_SECTION_NODE:
			case Node.TEXT_NODE:
				data.append(node.getNodeValue());
				break;
			default:
				break;
			}
		}
		
		// With no child element, the result is a literal of the gathered text, and an element with
		// no children gives a literal built from an empty builder.
		return internalData ? result : deserializeLiteral(data);
	}
	
	public void serializeNull(Element element) throws SerializeException {
		Document factory = element.getOwnerDocument();
		element.appendChild(factory.createElement("null"));
	}
	
	public void serializeLiteral(Literal literal, Element element) throws SerializeException {
		Document factory = element.getOwnerDocument();
		// The literal's string becomes a single text node, which deserialize reads back by joining
		// the text children.
		element.appendChild(factory.createTextNode(literal.get()));
	}
	
	public void serializeArray(Array array, Element element) throws SerializeException {
		Document factory = element.getOwnerDocument();
		Element arrayElement = factory.createElement("array");
		// Item order is kept, and each item is encoded by the full serialize, so an item may be a
		// nested container or null.
		for (int i = 0; i < array.length(); i++) {
			Element item = factory.createElement("item");
			serialize(array.item(i), item);
			arrayElement.appendChild(item);
		}
		element.appendChild(arrayElement);
	}

	public void serializeStruct(Struct struct, Element element) throws SerializeException {
		Document factory = element.getOwnerDocument();
		Element structElement = factory.createElement("struct");
		
		Iterator<String> keyIterator = struct.keys();
		while (keyIterator.hasNext()) {
			String key = keyIterator.next();
			// The key is used directly as the element name and comes back as the key from the tag
			// name, so createElement rejects keys that are not valid XML names.
			Element property = factory.createElement(key);
			serialize(struct.get(key), property);
			structElement.appendChild(property);
		}
		
		element.appendChild(structElement);
	}
	
	public void serializeXml(Xml xml, Element element) throws SerializeException {
		// The imported element is wrapped in an <xml> element
		Document factory = element.getOwnerDocument();
		Element xmlElement = factory.createElement("xml");
		// importNode makes a deep copy owned by this document, so the source element stays where
		// it was and the copy can be appended here.
		element.appendChild(xmlElement);
		xmlElement.appendChild(factory.importNode(xml.getElement(), true));
	}
	
	public void serializeUnknown(DataType dataType, Element element) throws SerializeException {
		logger.warn("Unknown data type: " + dataType.getClass().getName());
		throw new SerializeException(
				"Unknown data type: " + dataType.getClass().getName(),
				"tvc.core.xml.ajax.serializer.error.serializeUnknownDataType", 
				new Object[] {dataType.getClass().getName()});
	}
	
	/**
	 * Sits beside the StringBuilder overload; deserialize calls the StringBuilder version.
	 */
	public Literal deserializeLiteral(StringBuffer data)
			throws SerializeException {
		return new DefaultLiteral(data);
	}
	
	public Literal deserializeLiteral(StringBuilder data)
		throws SerializeException {
		return new DefaultLiteral(data);
	}
	
	public Array deserializeArray(Element arrayElement) throws SerializeException {
		NodeList items = arrayElement.getChildNodes();
		Array array = new DefaultArray();

		for (int i = 0; i < items.getLength(); i++) {
			Node itemNode = items.item(i);
			// Only child elements named item become entries; text and other elements are skipped
			// without error.
			if (itemNode.getNodeType() == Node.ELEMENT_NODE) {
				Element itemElement = (Element) itemNode;
				if ("item".equals(itemElement.getTagName())) {
					array.addItem(deserialize(itemElement));
				}
			}
		}
		
		return array;
	}
	
	public Struct deserializeStruct(Element structElement) throws SerializeException {
		Struct struct = createStruct(structElement);

		NodeList properties = structElement.getChildNodes();
		for (int i = 0; i < properties.getLength(); i++) {
			Node propertyNode = properties.item(i);
			if (propertyNode.getNodeType() == Node.ELEMENT_NODE) {
				Element propertyElement = (Element) propertyNode;
				// Every child element is a property: its tag is the key and its content is decoded
				// recursively.
				DataType value = deserialize(propertyElement);
				// A false return from set counts as a failed transfer and aborts the whole struct.
				if (!struct.set(propertyElement.getTagName(), value)) {
					logger.warn("Property transfer failed: " + propertyElement.getTagName() + " (" + value + ")");
					throw new SerializeException(
							"Property transfer failed: " + propertyElement.getTagName(),
							"tvc.core.xml.ajax.serializer.error.transfer",
							new Object[] {propertyElement.getTagName(), value});
				}
			}
		}

		return struct;
	}
	
	/**
	 * Subclasses can override this to supply another Struct for an element; this version ignores
	 * the element.
	 */
	protected Struct createStruct(Element structElement) {
		return new DefaultStruct();
	}
	
	public Xml deserializeXml(Element xmlElement) throws SerializeException {
		Xml xml = null;
		// Exactly one child element is required: text children are ignored, a second element fails
		// inside the loop, and none fails after it.
		for (int i = 0, children = xmlElement.getChildNodes().getLength(); i < children; i++) {
			Node xmlChild = xmlElement.getChildNodes().item(i);
			if (xmlChild.getNodeType() == Node.ELEMENT_NODE) {
				if (xml != null) {
					logger.warn("More than one child element found on xml");
					throw new SerializeException(
							"More than one child element found on xml",
							"tvc.core.xml.ajax.serializer.error.xmlMoreThanOneChild");
				}
				
				xml = new DefaultXml((Element) xmlChild);
			}
		}
		
		if (xml == null) {
			logger.warn("No child element found on xml");
			throw new SerializeException(
					"No child element found on xml",
					"tvc.core.xml.ajax.serializer.error.xmlNoChild");
		}
		
		return xml;
	}
	
	public DataType deserializeUnknown(Element unknownElement) throws SerializeException {
		logger.warn("Unknown element: " + unknownElement.getTagName());
		throw new SerializeException(
				"Unknown element: " + unknownElement.getTagName(),
				"tvc.core.xml.ajax.serializer.error.deserializeUnknownElement",
				new Object[] {unknownElement.getTagName()});
	}
	
	/**
	 * Instances hold no state and all compare equal, so a constant hash keeps hashCode consistent
	 * with equals.
	 */
	@Override
	public int hashCode() {
		return 1;
	}
	
	@Override
	public boolean equals(Object obj) {
		return (obj != null && XmlSerializerImpl.class == obj.getClass());
	}
	
}
