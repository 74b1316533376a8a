package com.lantato.tvc.core.xml.ajax.serializer;

import com.lantato.tvc.core.xml.ajax.DataType;

import org.w3c.dom.Element;

/**
 * Converts DataType values to and from DOM elements; serialize appends children to the given
 * element rather than replacing it.
 */
public interface XmlSerializer {

	/**
	 * Serializes the given datatype to the given element.
	 * @param data
	 * 			datatype to convert 
	 * @param element
	 * 			owning DOM element
	 * @throws SerializeException 
	 * 			if serialization fails
	 */
	public void serialize(DataType data, Element element) throws SerializeException;
	
	/**
	 * Deserializes datatype from the supplied DOM element.
	 * @param element
	 * 			The DOM element to deserialize from
	 * @return
	 * 			the deserialized data type
	 * @throws SerializeException
	 * 			if deserialization fails
	 */
	public DataType deserialize(Element element) throws SerializeException;
}
