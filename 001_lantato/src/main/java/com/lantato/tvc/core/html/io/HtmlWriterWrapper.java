/*
 * Decorates another HtmlWriter by forwarding every call to it unchanged, while the chaining
 * methods return the wrapper itself instead of the wrapped writer's result. A chain such as
 * startElement(...).addAttribute(...) started on the wrapper therefore keeps calling the wrapper's
 * methods. All state, including the open tag, the stored exception and the quoting setting, lives
 * in the wrapped writer; the wrapper holds only the reference.
 */
package com.lantato.tvc.core.html.io;

import com.lantato.tvc.core.html.HtmlComponent;

import java.io.IOException;

public class HtmlWriterWrapper implements HtmlWriter {

	private final HtmlWriter wrapped;

	public HtmlWriterWrapper(HtmlWriter writer) {
		// The null check makes a missing writer fail at construction instead of on the first
		// forwarded call.
		if (writer == null) {
			throw new NullPointerException("writer cannot be null");
		}
		this.wrapped = writer;
	}

	/* (non-Javadoc)
	 * @see com.lantato.tvc.core.html.io.HtmlWriter#addScript()
	 */
	@Override
	public ScriptWriter addScript() {
		// The ScriptWriter is given the wrapper, not the wrapped writer, which differs from
		// forwarding addScript.
		return new ScriptWriter(this);
	}

	/* (non-Javadoc)
	 * @see com.lantato.tvc.core.html.io.HtmlWriter#startElement(java.lang.String)
	 */
	@Override
	public HtmlWriter startElement(String elementName) {
		wrapped.startElement(elementName);
		// The wrapped writer's return value is dropped so that the chain continues on this
		// wrapper.
		return this;
	}

	/* (non-Javadoc)
	 * @see com.lantato.tvc.core.html.io.HtmlWriter#isElementActive()
	 */
	@Override
	public boolean isElementActive() {
		// The answer comes entirely from the wrapped writer's state.
		return wrapped.isElementActive();
	}

	/* (non-Javadoc)
	 * @see com.lantato.tvc.core.html.io.HtmlWriter#isElementActive(java.lang.String)
	 */
	@Override
	public boolean isElementActive(String elementName) {
		return wrapped.isElementActive(elementName);
	}

	/* (non-Javadoc)
	 * @see com.lantato.tvc.core.html.io.HtmlWriter#getActiveElementName()
	 */
	@Override
	public String getActiveElementName() {
		return wrapped.getActiveElementName();
	}

	/* (non-Javadoc)
	 * @see com.lantato.tvc.core.html.io.HtmlWriter#addAttribute(java.lang.String)
	 */
	@Override
	public HtmlWriter addAttribute(String name) {
		wrapped.addAttribute(name);
		return this;
	}

	/* (non-Javadoc)
	 * @see com.lantato.tvc.core.html.io.HtmlWriter#addAttribute(java.lang.String, java.lang.String, boolean)
	 */
	@Override
	public HtmlWriter addAttribute(String name, String value, boolean escape) {
		wrapped.addAttribute(name, value, escape);
		return this;
	}

	/* (non-Javadoc)
	 * @see com.lantato.tvc.core.html.io.HtmlWriter#addAttribute(java.lang.String, java.lang.String)
	 */
	@Override
	public HtmlWriter addAttribute(String name, String value) {
		// Escaping and quoting are decided by the wrapped writer; for an HtmlWriterImpl this
		// two-argument form escapes the value.
		wrapped.addAttribute(name, value);
		return this;
	}

	/* (non-Javadoc)
	 * @see com.lantato.tvc.core.html.io.HtmlWriter#addAttribute(java.lang.String, int)
	 */
	@Override
	public HtmlWriter addAttribute(String name, int value) {
		// The int goes to the wrapped writer's own overload, with no conversion here; the long,
		// double and boolean forms below work the same way.
		wrapped.addAttribute(name, value);
		return this;
	}

	/* (non-Javadoc)
	 * @see com.lantato.tvc.core.html.io.HtmlWriter#addAttribute(java.lang.String, long)
	 */
	@Override
	public HtmlWriter addAttribute(String name, long value) {
		wrapped.addAttribute(name, value);
		return this;
	}

	/* (non-Javadoc)
	 * @see com.lantato.tvc.core.html.io.HtmlWriter#addAttribute(java.lang.String, double)
	 */
	@Override
	public HtmlWriter addAttribute(String name, double value) {
		wrapped.addAttribute(name, value);
		return this;
	}

	/* (non-Javadoc)
	 * @see com.lantato.tvc.core.html.io.HtmlWriter#addAttribute(java.lang.String, boolean)
	 */
	@Override
	public HtmlWriter addAttribute(String name, boolean value) {
		wrapped.addAttribute(name, value);
		return this;
	}

	/* (non-Javadoc)
	 * @see com.lantato.tvc.core.html.io.HtmlWriter#addText(java.lang.String)
	 */
	@Override
	public HtmlWriter addText(String text) {
		// As with attributes, whether text is escaped by default is up to the wrapped writer.
		wrapped.addText(text);
		return this;
	}

	/* (non-Javadoc)
	 * @see com.lantato.tvc.core.html.io.HtmlWriter#addText(java.lang.String, boolean)
	 */
	@Override
	public HtmlWriter addText(String text, boolean escape) {
		wrapped.addText(text, escape);
		return this;
	}

	/* (non-Javadoc)
	 * @see com.lantato.tvc.core.html.io.HtmlWriter#endElement(java.lang.String)
	 */
	@Override
	public HtmlWriter endElement(String elementName) {
		wrapped.endElement(elementName);
		return this;
	}

	/* (non-Javadoc)
	 * @see com.lantato.tvc.core.html.io.HtmlWriter#add(com.lantato.tvc.core.html.HtmlComponent)
	 */
	@Override
	public HtmlWriter add(HtmlComponent component) {
		// The wrapped writer renders the whole component tree itself and has no reference to this
		// wrapper, so the wrapper's startElement and other methods are not called for the
		// component's elements.
		wrapped.add(component);
		return this;
	}

	/* (non-Javadoc)
	 * @see com.lantato.tvc.core.html.io.HtmlWriter#getException()
	 */
	@Override
	public IOException getException() {
		return wrapped.getException();
	}

	/* (non-Javadoc)
	 * @see com.lantato.tvc.core.html.io.HtmlWriter#hasException()
	 */
	@Override
	public boolean hasException() {
		return wrapped.hasException();
	}

	/* (non-Javadoc)
	 * @see com.lantato.tvc.core.html.io.HtmlWriter#finish()
	 */
	@Override
	public void finish() {
		// Closes a pending start tag held by the wrapped writer; the wrapper buffers nothing.
		wrapped.finish();
	}

	/* (non-Javadoc)
	 * @see com.lantato.tvc.core.html.io.HtmlWriter#getAlwaysQuoteAttributeValues()
	 */
	@Override
	public boolean getAlwaysQuoteAttributeValues() {
		return wrapped.getAlwaysQuoteAttributeValues();
	}

	/* (non-Javadoc)
	 * @see com.lantato.tvc.core.html.io.HtmlWriter#setAlwaysQuoteAttributeValues(boolean)
	 */
	@Override
	public void setAlwaysQuoteAttributeValues(
			boolean alwaysQuoteAttributeValues) {
		// The setting is stored in the wrapped writer, so it also affects calls made on that
		// writer directly.
		wrapped.setAlwaysQuoteAttributeValues(alwaysQuoteAttributeValues);
	}

	/* (non-Javadoc)
	 * @see com.lantato.tvc.core.html.io.HtmlWriter#reuse()
	 */
	@Override
	public void reuse() {
		// Only the wrapped writer is reset, since the wrapper has no state of its own.
		wrapped.reuse();
	}

	/* (non-Javadoc)
	 * @see com.lantato.tvc.core.html.io.HtmlWriter#addDocType()
	 */
	@Override
	public HtmlWriter addDocType() {
		wrapped.addDocType();
		return this;
	}

	/* (non-Javadoc)
	 * @see com.lantato.tvc.core.html.io.HtmlWriter#addDocType(java.lang.String)
	 */
	@Override
	public HtmlWriter addDocType(String text) {
		wrapped.addDocType(text);
		return this;
	}

	@Override
	public void flushAndClose() throws IOException {
		// Flushes and closes the wrapped writer's underlying stream, and any IOException reaches
		// the caller.
		wrapped.flushAndClose();
	}

}
