/*
 * Turns ajax data types and error messages into JSON text on a writer, using static methods only.
 * The DataType overload walks nested arrays and structs recursively, choosing how to write each
 * node by its runtime class. Every string, key and error message goes through writeString, which
 * quotes and escapes it.
 */
package com.lantato.tvc.core.xml.ajax.json;

import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.core.xml.TransformUtils;
import com.lantato.tvc.core.xml.ajax.DataType;
import com.lantato.tvc.core.xml.ajax.ErrorMessage;
import com.lantato.tvc.core.xml.ajax.types.Array;
import com.lantato.tvc.core.xml.ajax.types.Literal;
import com.lantato.tvc.core.xml.ajax.types.Struct;
import com.lantato.tvc.core.xml.ajax.types.Xml;
import com.lantato.tvc.core.xml.ajax.serializer.SerializeException;

import java.io.IOException;
import java.io.Writer;
import java.util.Iterator;

import javax.xml.transform.TransformerException;
import javax.xml.transform.dom.DOMSource;

/**
 * Writes ajax data types and error messages as JSON.
 */
public final class JSONSerializerHelper {

	private JSONSerializerHelper() {
	}

	/**
	 * Structs are written as objects and arrays as arrays. String, character and date literals
	 * are quoted, other literals written as they are; an XML value is written as a string holding
	 * its markup, and null as null.
	 */
	public static void serialize(DataType data, Writer writer) throws IOException, SerializeException {
		if (data == null) {
			writer.write("null");
		} else if (data instanceof Literal) {
			Literal l = (Literal) data;
			// Other literal types, such as numbers and booleans, are written raw from get(), so
			// their text must already be valid JSON.
			switch (l.getType()) {
				case Literal.TYPE_STRING:
				case Literal.TYPE_CHAR:
				case Literal.TYPE_DATE:
					writeString(l.get(), writer);
					break;
				default:
					writer.write(l.get());
					break;
			}
		} else if (data instanceof Array) {
			Array a = (Array) data;
			writer.write('[');
			for (int i = 0; i < a.length(); i++) {
				if (i > 0) {
					writer.write(',');
				}
				serialize(a.item(i), writer);
			}
			writer.write(']');
		} else if (data instanceof Struct) {
			Struct s = (Struct) data;
			writer.write('{');
			// A comma follows an entry only when another key comes after it, so no trailing comma
			// is written; members appear in the order of the struct's key iterator.
			for (Iterator<String> keys = s.keys(); keys.hasNext();) {
				String key = keys.next();
				writeString(key, writer);
				writer.write(':');
				serialize(s.get(key), writer);
				if (keys.hasNext()) {
					writer.write(',');
				}
			}
			writer.write('}');
		} else if (data instanceof Xml) {
			try {
				// The element is turned into markup text and quoted, so the client receives a
				// string, not an object.
				writeString(TransformUtils.toString(new DOMSource(((Xml) data).getElement())), writer);
			} catch (TransformerException e) {
				throw new SerializeException(e);
			}
		} else {
			// Any DataType that is not one of the four handled kinds fails instead of writing
			// nothing.
			throw new SerializeException("Unknown data type: " + data.description());
		}
	}

	/**
	 * Writes {"error":{"type":N,"message":"..."}}.
	 */
	public static void serialize(ErrorMessage error, Writer writer) throws IOException {
		writer.write("{\"error\":{\"type\":");
		writer.write(String.valueOf(error.getType()));
		writer.write(",\"message\":");
		// A null message is written as "", so the message member always holds a string; type 2
		// with message "x" gives {"error":{"type":2,"message":"x"}}.
		writeString(error.getMessage() != null ? error.getMessage() : "", writer);
		writer.write("}}");
	}

	private static void writeString(String s, Writer writer) throws IOException {
		writer.write('"');
		// Only the escaped content is produced by the helper; the surrounding quotes are added
		// here.
		writer.write(StringUtils.escapeJavaStringForJSON(s));
		writer.write('"');
	}
}
