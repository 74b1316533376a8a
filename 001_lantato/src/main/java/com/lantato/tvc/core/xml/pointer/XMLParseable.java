package com.lantato.tvc.core.xml.pointer;

/**
 * Represents an object that can be parsed by XML pointers.
 */
public interface XMLParseable {

  /**
   * Parses the data.
   * 
   * @param parser XML pointer.
   */
  public void parse(XMLPointer parser);
}
