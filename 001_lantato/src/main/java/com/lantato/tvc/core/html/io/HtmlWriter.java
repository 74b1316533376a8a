package com.lantato.tvc.core.html.io;

import com.lantato.tvc.core.html.HtmlComponent;

import java.io.IOException;

/**
 * HTML writer that provide utility functions for open/close elements, adding
 * attributes, etc.
 */
public interface HtmlWriter {

	/**
	 * Returns a helper for writing script content through this writer.
	 */
	ScriptWriter addScript();

	/**
	 * Closes any pending start tag, then opens a new one that stays open for attributes.
	 */
	HtmlWriter startElement(final String elementName);

	boolean isElementActive();

	boolean isElementActive(final String elementName);

	String getActiveElementName();

	/**
	 * Attribute calls are valid only while a start tag is open.
	 */
	HtmlWriter addAttribute(final String name);

	HtmlWriter addAttribute(final String name, final String value, final boolean escape);

	HtmlWriter addAttribute(final String name, final String value);

	HtmlWriter addAttribute(final String name, final int value);

	HtmlWriter addAttribute(final String name, final long value);

	HtmlWriter addAttribute(final String name, final double value);

	HtmlWriter addAttribute(final String name, final boolean value);

	HtmlWriter addText(final String text);

	HtmlWriter addText(final String text, final boolean escape);

	/**
	 * Closes any pending start tag first; the name is written as given and is not checked against
	 * open elements.
	 */
	HtmlWriter endElement(final String elementName);

	HtmlWriter add(HtmlComponent component);

	/**
	 * Write errors are recorded here instead of being thrown from the fluent methods.
	 */
	IOException getException();

	boolean hasException();

	/**
	 * Closes a pending start tag, but does not flush or close the stream.
	 */
	void finish();

	boolean getAlwaysQuoteAttributeValues();

	void setAlwaysQuoteAttributeValues(boolean alwaysQuoteAttributeValues);

	/**
	 * Reset HtmlWriter state so it can be re-used.
	 */
	void reuse();

	/**
	 * Writes a default doctype line.
	 */
	HtmlWriter addDocType();

	HtmlWriter addDocType(String text);

	/**
	 * Finish writing, then flush and close the underlying stream
	 * @throws IOException
	 */
	void flushAndClose() throws IOException;
}
