/*
 * A pluggable converter that claims Java classes through isApplicableFor and then packs values of
 * those classes or unpacks into them.
 */
package com.lantato.tvc.core.xml.ajax.converter;

import com.lantato.tvc.core.xml.ajax.DataType;

public interface ConverterExtension {
    boolean isApplicableFor(Class<?> datatype);
    
    DataType pack(Object object) throws ConvertionException;
    Object unpack(DataType dataType, Class<?> targetType) throws ConvertionException;
}
