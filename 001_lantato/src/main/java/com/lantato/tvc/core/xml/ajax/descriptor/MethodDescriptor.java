/*
 * Describes one exposed service method: the reflected Method plus per-method settings for context
 * use, transaction type and async handling, and the XML and JSON serializers, converter and
 * converter extensions used for its values.
 */
package com.lantato.tvc.core.xml.ajax.descriptor;

import com.lantato.tvc.core.db.transaction.TxType;
import com.lantato.tvc.core.xml.ajax.converter.Converter;
import com.lantato.tvc.core.xml.ajax.converter.ConverterExtensions;
import com.lantato.tvc.core.xml.ajax.serializer.JsonSerializer;
import com.lantato.tvc.core.xml.ajax.serializer.XmlSerializer;

import java.lang.reflect.Method;

public interface MethodDescriptor {

	String getName();

	Method getMethod();

	boolean getUseContext();

	TxType getTxType();

	XmlSerializer getXmlSerializer();

	JsonSerializer<?> getJsonSerializer();

	Converter getConverter();

	ConverterExtensions getConverterExtensions();

	boolean getHasConverter();

	boolean getHasConverterExtensions();

	boolean isAsync();

}
