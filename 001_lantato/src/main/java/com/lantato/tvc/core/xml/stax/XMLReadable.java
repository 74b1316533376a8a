/*
 * Lets an object fill its own state from an XMLReader.
 */
package com.lantato.tvc.core.xml.stax;

public interface XMLReadable {

    public abstract void initialize(XMLReader reader) throws XMLException;

}
