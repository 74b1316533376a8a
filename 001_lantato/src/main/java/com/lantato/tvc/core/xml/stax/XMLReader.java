package com.lantato.tvc.core.xml.stax;

import java.util.Map;

import javax.xml.stream.Location;

public interface XMLReader {

    /**
     * Returns true only when positioned on a start element.
     */
    public abstract boolean nextTag() throws XMLException;

    public abstract boolean isStartElement() throws XMLException;

    public abstract boolean isEndElement() throws XMLException;

    public abstract boolean isStartDocument() throws XMLException;

    public abstract boolean isEndDocument() throws XMLException;

    public abstract String getNamespaceURI();

    public abstract String getPrefix();

    public abstract String getLocalName();

    public abstract String getElementText() throws XMLException;

    /**
     * Skips to the corresponding end element. Returns immediately if the current position
     * already is an end element.
     * @throws XMLException if the current position is neither a start nor an end element
     */
    public abstract void skipToEndElement() throws XMLException;

    public abstract int getAttributeCount();

    public abstract String getAttributeLocalName(int index);

    public abstract String getAttributeValue(int index);

    /**
     * Never null. Empty when no start element has been loaded.
     */
    public abstract Map<String, String> getAttributes();

    public abstract String getAttributeValue(String name);

    public abstract String getAttributeValue(String name, String defaultValue);

    public abstract int getAttributeValue(String name, int defaultValue);

    public abstract long getAttributeValue(String name, long defaultValue);

    public abstract boolean getAttributeValue(String name, boolean defaultValue);

    public abstract Location getLocation();

    public abstract void close() throws XMLException;

    /**
     * Will render an exception in the current reader position explaining that the element
     * that is parsed is not valid.
     * 
     * @see XMLException
     * @throws XMLException always
     */
    public abstract void badElement() throws XMLException;

    public abstract boolean hasText();

}
