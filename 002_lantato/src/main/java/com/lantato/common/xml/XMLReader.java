package com.lantato.common.xml;

import java.io.Closeable;
import java.io.IOException;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.stream.Location;

/**
 * Read XML like a stream of tokens. The current position in the stream is
 * maintained and one can move the cursor by jumping to the next start- or
 * end-tag. Once the cursor is positioned it is possible to inspect the current
 * tag and retrieve tag and attribute values without changing the cursor. To
 * parse some XML within the scope of a tag without changing the cursor call
 * {@link #skipToEndElement()} when finished.
 * <p>
 * Start-tags that have the same level as the currently inspected tag and have
 * the same tagName are assumed to be multi-tags (i.e. more than one tag of if
 * the same type under the same parent).
 */
public interface XMLReader extends Closeable {

	/**
	 * Jump to the next start- or end-tag
	 *
	 * @throws XMLException
	 *             if no more tags found
	 */
	public boolean nextTag() throws XMLException;

	/**
	 * Check if the cursor is on a start-tag.
	 */
	public boolean isStartElement() throws XMLException;

	/**
	 * Check if the cursor is on an end-tag.
	 */
	public boolean isEndElement() throws XMLException;

	/**
	 * Check if the cursor is on the start of the document.
	 *
	 * @throws XMLException
	 */
	public boolean isStartDocument() throws XMLException;

	/**
	 * Check if the cursor is on the end of the document.
	 *
	 * @throws XMLException
	 */
	public boolean isEndDocument() throws XMLException;

	/**
	 * Get the current element's namespace URI
	 *
	 */
	public String getNamespaceURI();

	/**
	 * Get the current element's namespace prefix.
	 */
	public String getPrefix();

	/**
	 * Get the current element's name.
	 */
	public String getLocalName();

	/**
	 * Parse the current element's text content and advance the cursor to the
	 * first element that is not a text element.
	 * 
	 * @return the text context, possibly the empty string if there is no text
	 * @throws XMLException
	 *             if error occurred
	 */
	public String getElementText() throws XMLException;

	/**
	 * Skip parsing and jump directly to the tag that closes the current element
	 * 
	 * @throws XMLException
	 *             if end-tag not found
	 */
	public void skipToEndElement() throws XMLException;

	/**
	 * Get the number of attributes on the current element
	 */
	public int getAttributeCount();

	/**
	 * Get the localName of the attribute by index
	 *
	 * @param index
	 *            - position of the attribute
	 * @throws IllegalStateException
	 *             if not called on startelement or attributeevent
	 */
	public String getAttributeLocalName(int index);

	/**
	 * Return the attribute at the specified index from the current Event. If
	 * the namespace id is set it will be represented by the current namespace
	 * context
	 * 
	 * @param index
	 *            - position of the attribute
	 * @throws IllegalStateException
	 *             if not called on startelement or attributeevent
	 */
	public String getAttributeValue(int index);

	/**
	 * @see XMLStreamReader#getAttributeName(int)
	 */
	Map<QName, String> getQualifiedAttributes();
	

	/**
	 * Attribute map keyed by local name only; attributes that share a local name in different
	 * namespaces cannot both be kept here.
	 */
	public Map<String,String> getAttributes();
	
	/**
	 * Get the prefix of the attribute at the specified index
	 *
	 * @param index
	 *            - position of the attribute
	 * @throws IllegalStateException
	 *             if not called on startelement or attributeevent
	 */
	public String getAttributePrefix(int index);

	/**
	 * Return the namespace of the attribute at the provided index. Can be empty
	 * but never null.
	 *
	 * @param index
	 *            the attribute index
	 * @return the namespace
	 */
	public String getAttributeNamespaceURI(int index);

	/**
	 * Get the value of an attribute on the current tag. If the requested
	 * attribute does not have a value a {@link XMLException} is thrown.
	 *
	 * @param attrName
	 *            attribute name
	 * @throws XMLException
	 *             if attribute not found on the current tag
	 */
	public String getAttributeValue(String attrName);

	/**
	 * Get the value of an attribute on the current tag. If the requested
	 * attribute does not have a value return the default value.
	 *
	 * @param attrName
	 *            attribute name
	 * @param defaultValue
	 *            default value to return if attribute does not have a value
	 * @throws XMLException
	 *             if attribute not found on the current tag
	 */
	public String getAttributeValue(String attrName, String defaultValue);

	/**
	 * Get the value of an attribute on the current tag. If the requested
	 * attribute does not have a value return the default value.
	 *
	 * @param attrName
	 *            attribute name
	 * @param defaultValue
	 *            default value to return if attribute does not have a value
	 * @throws XMLException
	 *             if attribute not found on the current tag
	 */
	public int getAttributeValue(String attrName, int defaultValue);

	/**
	 * Get the value of an attribute on the current tag. If the requested
	 * attribute does not have a value return the default value.
	 *
	 * @param attrName
	 *            attribute name
	 * @param defaultValue
	 *            default value to return if attribute does not have a value
	 * @throws XMLException
	 *             if attribute not found on the current tag
	 */
	public long getAttributeValue(String attrName, long defaultValue);

	/**
	 * Get the value of an attribute on the current tag. If the requested
	 * attribute does not have a value return the default value.
	 *
	 * @param attrName
	 *            attribute name
	 * @param defaultValue
	 *            default value to return if attribute does not have a value
	 * @throws XMLException
	 *             if attribute not found on the current tag
	 */
	public boolean getAttributeValue(String attrName, boolean defaultValue);

	/**
	 * Return the current location inside the parsed document
	 */
	public Location getLocation();

	/**
	 * Close this reader and it's underlying resources.
	 *
	 * This does usually not include resources used to read the stream with, for
	 * example, if it was a native JDK {@link XMLStreamReader} implementation.
	 */
	@Override
	public void close() throws IOException;

	/**
	 * Report bad element error
	 *
	 * @throws XMLException
	 */
	public void badElement() throws XMLException;

	/**
	 * Check if cursor is on an element with some non-blank text.
	 *
	 * @return true if there is a text value, false if no text or only blanks
	 */
	public boolean hasText();
}
