/*
 * Lets an object write itself as XML to a given XMLWriter.
 */
package com.lantato.tvc.core.xml.stax;

public interface XMLWriteable {

    public abstract void write(XMLWriter writer) throws XMLException;

}
