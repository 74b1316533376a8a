/*
 * Writes data as JSON to a writer. DataType values and null go through JSONSerializerHelper, and
 * any other object goes through a JSON converter. Errors are handed to the interface's default
 * handler.
 */
package com.lantato.tvc.core.xml.ajax.serializer;

import com.lantato.tvc.core.util.json.JSON;
import com.lantato.tvc.core.xml.ajax.DataType;
import com.lantato.tvc.core.xml.ajax.ErrorMessage;
import com.lantato.tvc.core.xml.ajax.json.JSONSerializerHelper;

import java.io.IOException;
import java.io.Writer;

/**
 * <p>
 * Json serializer.
 * </p>
 */
public class JsonSerializerImpl<T> implements JsonSerializer<T>, ErrorHandler {

	/**
	 * Creates new JSON serializer.
	 */
	public JsonSerializerImpl() {
	}

	/** {@inheritDoc} */
	public void serialize(Writer writer, T data) throws SerializeException {
		try {
			// Null also takes this branch, so the helper decides what a null value produces.
			if (data == null || data instanceof DataType) {
				JSONSerializerHelper.serialize((DataType) data, writer);
			} else if (data != null) {
				JSON json = new JSON(false);
				json.convert(writer, data);
			}
		} catch (IOException ioe) {
			// I/O failures from either path are wrapped, so callers only ever see
			// SerializeException.
			throw new SerializeException(ioe);
		}
	}

	/** {@inheritDoc} */
	public void handleError(Writer writer, ErrorMessage e)
			throws SerializeException {
		DEFAULT_HANDLER.handleError(writer, e);
	}

}
