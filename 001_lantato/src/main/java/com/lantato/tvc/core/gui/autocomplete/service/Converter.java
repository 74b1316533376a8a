package com.lantato.tvc.core.gui.autocomplete.service;

import com.lantato.tvc.commons.lang.StringUtils;
import com.lantato.tvc.core.gui.autocomplete.Result;
import com.lantato.tvc.core.xml.ajax.DataType;
import com.lantato.tvc.core.xml.ajax.converter.ConverterExtension;
import com.lantato.tvc.core.xml.ajax.converter.ConvertionException;
import com.lantato.tvc.core.xml.ajax.types.DefaultArray;
import com.lantato.tvc.core.xml.ajax.types.DefaultLiteral;
import com.lantato.tvc.core.xml.ajax.types.DefaultStruct;

import java.util.List;
import java.util.Map;

/**
 * Serializes autocomplete results for the Ajax layer; results can only be sent, never read back.
 */
public class Converter implements ConverterExtension {

  @Override
  public boolean isApplicableFor(Class<?> type) {
    return Result.class.isAssignableFrom(type);
  }

  @Override
  public DataType pack(Object o) throws ConvertionException {
    // convert result to arraylist with structs having a value and label 
    // property key in legacy autocomplete format
    Result result = (Result)o;
    DefaultArray arr = new DefaultArray();
    List<Result.Option> options = result.getOptions();
    for (Result.Option option : options) {
      DefaultStruct struct = new DefaultStruct();
      struct.set("value", new DefaultLiteral(option.getValue()));
      // Blank labels are left out so the client falls back to the value.
      if(StringUtils.isNotBlank(option.getLabel()))
        struct.set("label", new DefaultLiteral(option.getLabel()));
      // Extra option data is written as top-level struct keys, so a data key named "value" or
      // "label" overwrites those fields; data without a value is left out.
      for (Map.Entry<String,String> entry : option.getData().entrySet()) 
        if(entry.getValue() != null)
          struct.set(entry.getKey(), new DefaultLiteral(entry.getValue()));
      arr.addItem(struct);
    }
    return arr;
  }

  @Override
  public Object unpack(DataType o, Class<?> datatype) throws ConvertionException {
    // Unpacking is not supported and always yields null.
    return null;
  }
}
