/*
 * Declares two-way conversion between Java objects and the ajax DataType tree, with an optional
 * set of extensions passed on every call.
 */
package com.lantato.tvc.core.xml.ajax.converter;

import com.lantato.tvc.core.xml.ajax.DataType;

public interface Converter {
    public DataType pack(Object object, ConverterExtensions exts) throws ConvertionException;
    public Object unpack(DataType dataType, Class<?> targetType, ConverterExtensions exts) throws ConvertionException;
}
