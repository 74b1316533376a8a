/*
 * Collects HTML in memory: every HtmlWriter call is forwarded to an HtmlWriterImpl that writes
 * into a private StringWriter, and the chaining methods return the buffer instead of the inner
 * writer's result. Read the output through getHtml or toString, which first call finish so that a
 * start tag still waiting for its ">" gets closed; getBuffer gives the raw buffer without that
 * step. reuse empties the buffer and resets the inner writer, so one instance can build several
 * fragments in turn.
 */
package com.lantato.tvc.core.html.io;

import com.lantato.tvc.core.html.HtmlComponent;

import java.io.IOException;
import java.io.StringWriter;

public class HtmlBuffer implements HtmlWriter {
	private final StringWriter writer = new StringWriter();
	private final HtmlWriter inner;

	public HtmlBuffer() {
		this(false);
	}

	public HtmlBuffer(boolean alwaysQuoteAttributes) {
		// The inner writer is the only thing writing to this StringWriter, so the buffer holds
		// exactly what the inner writer produced.
		inner = HtmlWriterFactory.newWriter(writer);
	}

	@Override
	public ScriptWriter addScript() {
		return inner.addScript();
	}

	@Override
	public HtmlWriter startElement(final String elementName) {
		inner.startElement(elementName);
		return this;
	}

	@Override
	public HtmlWriter addAttribute(final String name) {
		inner.addAttribute(name);
		return this;
	}

	@Override
	public HtmlWriter addAttribute(final String name, final String value, final boolean escape) {
		inner.addAttribute(name, value, escape);
		return this;
	}

	@Override
	public HtmlWriter addAttribute(final String name, final String value) {
		inner.addAttribute(name, value);
		return this;
	}

	@Override
	public HtmlWriter addAttribute(final String name, final int value) {
		inner.addAttribute(name, value);
		return this;
	}

	@Override
	public HtmlWriter addAttribute(final String name, final long value) {
		inner.addAttribute(name, value);
		return this;
	}

	@Override
	public HtmlWriter addAttribute(final String name, final double value) {
		inner.addAttribute(name, value);
		return this;
	}

	@Override
	public HtmlWriter addAttribute(final String name, final boolean value) {
		inner.addAttribute(name, value);
		return this;
	}

	@Override
	public HtmlWriter addText(final String text) {
		inner.addText(text);
		return this;
	}

	@Override
	public HtmlWriter addText(final String text, final boolean escape) {
		inner.addText(text, escape);
		return this;
	}

	@Override
	public HtmlWriter endElement(final String elementName) {
		inner.endElement(elementName);
		return this;
	}

	@Override
	public IOException getException() {
		return inner.getException();
	}

	@Override
	public boolean hasException() {
		return inner.hasException();
	}

	@Override
	public void finish() {
		inner.finish();
	}

	@Override
	public void reuse() {
		// The text is cleared before the inner writer's state is reset, and the inner reset also
		// turns attribute quoting back on.
		writer.getBuffer().setLength(0);
		inner.reuse();
	}

	/**
	 * This is the live buffer, and it may end in an unfinished start tag such as "<div id=\"x\""
	 * because finish is not called here.
	 */
	public final StringBuffer getBuffer() {
		return writer.getBuffer();
	}

	public String getHtml() {
		// After startElement("p") the buffer holds "<p", and finish turns it into "<p>". That also
		// ends the tag, so no more attributes can be added to it.
		finish();
		return getBuffer().toString();
	}

	@Override
	public String toString() {
		// This has the same side effect as getHtml: turning the buffer into a string closes any
		// pending start tag.
		return getHtml();
	}

	@Override
	public boolean getAlwaysQuoteAttributeValues() {
		return inner.getAlwaysQuoteAttributeValues();
	}

	@Override
	public void setAlwaysQuoteAttributeValues(boolean alwaysQuoteAttributeValues) {
		inner.setAlwaysQuoteAttributeValues(alwaysQuoteAttributeValues);
	}

	@Override
	public HtmlWriter add(HtmlComponent component) {
		inner.add(component);
		return this;
	}

	@Override
	public String getActiveElementName() {
		return inner.getActiveElementName();
	}

	@Override
	public boolean isElementActive() {
		return inner.isElementActive();
	}

	@Override
	public boolean isElementActive(String elementName) {
		return inner.isElementActive(elementName);
	}

	@Override
	public HtmlWriter addDocType(String text) {
		inner.addDocType(text);
		return this;
	}

	@Override
	public HtmlWriter addDocType() {
		inner.addDocType();
		return this;
	}

	@Override
	public void flushAndClose() throws IOException {
		// Closing a StringWriter has no effect, so the HTML can still be read through getHtml
		// afterward.
		finish();
		writer.flush();
		writer.close();
	}
}
