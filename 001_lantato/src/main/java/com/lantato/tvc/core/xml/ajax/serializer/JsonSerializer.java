package com.lantato.tvc.core.xml.ajax.serializer;

import java.io.Writer;

/**
 * <p>
 * Json serializer.
 * </p>
 * @param <T> the type of data to serialize
 */
public interface JsonSerializer<T> {
	
	/**
	 * Serializes given data to the given writer.
	 * 
	 * @param writer the writer
	 * @param data the data
	 * @throws SerializeException	if serialization fails
	 */
	public void serialize(Writer writer, T data) throws SerializeException;
	
}
