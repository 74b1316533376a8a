/*
 * Streams HTML text straight to a Writer, using a small state machine for start tags. startElement
 * writes "<name" and leaves the tag open so attributes can follow, and the next call that writes
 * content, a new element, an end tag or finish first emits ">" through endIfNeeded. IOExceptions
 * from the Writer are caught and stored instead of thrown, and while stopOnException is set (the
 * default) a stored exception makes every call gated by active a no-op. add renders an
 * HtmlComponent tree by calling the same public methods recursively. There is no element stack:
 * end tags use whatever name the caller passes.
 */
package com.lantato.tvc.core.html.io;

import com.lantato.tvc.core.html.HtmlComponent;
import com.lantato.tvc.core.html.HtmlContainer;
import com.lantato.tvc.core.html.HtmlProvider;
import com.lantato.tvc.core.util.StringUtils;

import java.io.IOException;
import java.io.Writer;
import java.util.Iterator;
import java.util.Map;

class HtmlWriterImpl implements HtmlWriter {
  /**
   * Set by startElement; this is the only state in which attributes may be added.
   */
  private final static int START_ELEMENT_OPEN = 1;

  /**
   * Set by endIfNeeded once ">" has been written.
   */
  private final static int START_ELEMENT_CLOSED = 2;

  private final Writer out;

  private IOException exception;

  /**
   * -1 means no start tag has been written since construction or reuse.
   */
  private int state = -1;

  private boolean alwaysQuoteAttributeValues = true;

  private boolean stopOnException = true;

  /**
   * Name of the element whose start tag is open, reported only while state is START_ELEMENT_OPEN.
   */
  private String activeElement;

  public HtmlWriterImpl(final Writer out) {
    this.out = out;
  }
  
  /*
   * (non-Javadoc)
   * 
   * @see com.lantato.tvc.core.html.io.HtmlWriter#reuse()
   */
  @Override
  public void reuse() {
    // activeElement is not cleared here, but getActiveElementName returns null unless state is
    // START_ELEMENT_OPEN, so once state is back to -1 the old name is hidden. The Writer is kept,
    // and text already written stays in it.
    exception = null;
    state = -1;
    alwaysQuoteAttributeValues = true;
    stopOnException = true;
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.lantato.tvc.core.html.io.HtmlWriter#addScript()
   */
  @Override
  public ScriptWriter addScript() {
    // Each call creates a new ScriptWriter bound to this writer.
    return new ScriptWriter(this);
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.lantato.tvc.core.html.io.HtmlWriter#startElement(java.lang.String)
   */
  @Override
  public HtmlWriter startElement(final String elementName) {
    // Once the writer has stopped on an exception, nothing is written and this is returned
    // unchanged.
    if (active()) {
      try {
        // Any open start tag is closed first, so consecutive startElement calls nest:
        // startElement("ul").startElement("li") writes "<ul><li".
        endIfNeeded();
        write("<");
        write(elementName);
        // The state changes only after both writes succeed; on an IOException the previous state
        // is kept.
        activeElement = elementName;
        state = START_ELEMENT_OPEN;
      } catch (final IOException e) {
        exception = e;
      }
    }
    return this;
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.lantato.tvc.core.html.io.HtmlWriter#addAttribute(java.lang.String,
   * java.lang.String)
   */
  @Override
  public HtmlWriter addAttribute(final String name, final String value) {
    return addAttribute(name, value, true);
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.lantato.tvc.core.html.io.HtmlWriter#addAttribute(java.lang.String)
   */
  @Override
  public HtmlWriter addAttribute(final String name) {
    if (active()) {
      // Throws IllegalStateException, which the try below does not catch, when no start tag is
      // open, for example after addText or endElement.
      ensureOpenStartElement();
      try {
        write(" ");
        write(name);
      } catch (final IOException e) {
        exception = e;
      }
    }
    return this;
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.lantato.tvc.core.html.io.HtmlWriter#addAttribute(java.lang.String,
   * java.lang.String, boolean)
   */
  @Override
  public HtmlWriter addAttribute(final String name, String value, final boolean escape) {
    if (active()) {
      ensureOpenStartElement();
      // A blank value is written as an empty string, which has length 0 and is therefore always
      // quoted: name="".
      if (StringUtils.isOnlyWhitespaceOrEmpty(value)) {
        value = ""; // not null
      }
      try {
        write(" ");
        write(name);
        // With alwaysQuoteAttributeValues false, ("id","x") gives ' id=x' and ("title","a b")
        // gives ' title="a b"'. With it true (the default), both are quoted. The check looks at
        // the raw value, before escaping.
        if (alwaysQuoteAttributeValues || value.length() == 0 || StringUtils.containsWhitespace(value)) {
          write("=\"");
          write(escape ? StringUtils.escapeXML(value) : value);
          write("\"");
        } else {
          write("=");
          write(escape ? StringUtils.escapeXML(value) : value);
        }
      } catch (final IOException e) {
        exception = e;
      }
    }
    return this;
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.lantato.tvc.core.html.io.HtmlWriter#addAttribute(java.lang.String,
   * int)
   */
  @Override
  public HtmlWriter addAttribute(final String name, final int value) {
    // Numbers and booleans go through the String overload, so they are escaped and quoted the same
    // way: ("width", 10) writes ' width="10"' by default.
    return addAttribute(name, String.valueOf(value));
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.lantato.tvc.core.html.io.HtmlWriter#addAttribute(java.lang.String,
   * long)
   */
  @Override
  public HtmlWriter addAttribute(final String name, final long value) {
    return addAttribute(name, String.valueOf(value));
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.lantato.tvc.core.html.io.HtmlWriter#addAttribute(java.lang.String,
   * double)
   */
  @Override
  public HtmlWriter addAttribute(final String name, final double value) {
    return addAttribute(name, String.valueOf(value));
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.lantato.tvc.core.html.io.HtmlWriter#addAttribute(java.lang.String,
   * boolean)
   */
  @Override
  public HtmlWriter addAttribute(final String name, final boolean value) {
    return addAttribute(name, String.valueOf(value));
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.lantato.tvc.core.html.io.HtmlWriter#addText(java.lang.String)
   */
  @Override
  public HtmlWriter addText(final String text) {
    // Text is escaped by default; pass false to write markup as it is.
    return addText(text, true);
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.lantato.tvc.core.html.io.HtmlWriter#addText(java.lang.String,
   * boolean)
   */
  @Override
  public HtmlWriter addText(final String text, final boolean escape) {
    if (active()) {
      try {
        // Text ends any open start tag, so startElement("b").addText("x") writes "<b>x". A null
        // text still closes the tag but writes nothing.
        endIfNeeded();
        if (text != null) {
          write(escape ? StringUtils.escapeXML(text) : text);
        }
      } catch (final IOException e) {
        exception = e;
      }
    }
    return this;
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.lantato.tvc.core.html.io.HtmlWriter#endElement(java.lang.String)
   */
  @Override
  public HtmlWriter endElement(final String elementName) {
    if (active()) {
      try {
        // An open start tag is closed before the end tag, so startElement("br").endElement("br")
        // writes "<br></br>" and never a self-closing form. The name is not compared with the open
        // element.
        endIfNeeded();
        write("</");
        write(elementName);
        write(">");
      } catch (final IOException e) {
        exception = e;
      }
    }
    return this;
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * com.lantato.tvc.core.html.io.HtmlWriter#add(com.lantato.tvc.core.html.
   * HtmlComponent)
   */
  @Override
  public HtmlWriter add(final HtmlComponent component) {
    if (active()) {
      try {
        // This runs even when component is null, so add(null) still closes a pending start tag.
        endIfNeeded();
        if (component != null) {
          writeComponent(component);
        }
      } catch (final IOException e) {
        exception = e;
      }
    }
    return this;
  }

  /**
   * Writes one component as a start tag with attributes, then, for containers, its children depth
   * first and the end tag. Every step goes through the public methods, so a stored exception stops
   * the rest.
   */
  private void writeComponent(final HtmlComponent component) {
    startElement(component.getElementName());
    Map<String, String> properties = component.getProperties();
    Iterator<Map.Entry<String, String>> i = properties.entrySet().iterator();
    while (i.hasNext()) {
      final Map.Entry<String, String> entry = i.next();
      if (entry.getKey() != null) {
        // A null value writes the attribute name alone, as in ' disabled'.
        if (entry.getValue() == null) {
          addAttribute(entry.getKey());
        } else {
          // Property values are written unescaped, in the order the properties map iterates them.
          addAttribute(entry.getKey(), entry.getValue(), false);
        }
      }
    }
    // children!
    if (component instanceof HtmlContainer) {
      HtmlContainer container = (HtmlContainer) component;
      Iterator<HtmlProvider> iii = container.children();
      while (iii.hasNext()) {
        HtmlProvider child = iii.next();
        if (child instanceof HtmlComponent) {
          // Child components recurse; any other HtmlProvider has its getHtml text written raw.
          writeComponent((HtmlComponent) child);
        } else {
          addText(child.getHtml(), false);
        }
      }
      // Only containers get an end tag here. A plain component's start tag stays open until the
      // next write closes it with ">".
      endElement(container.getElementName());
    }

  }

  /*
   * (non-Javadoc)
   * 
   * @see com.lantato.tvc.core.html.io.HtmlWriter#getException()
   */
  @Override
  public IOException getException() {
    return exception;
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.lantato.tvc.core.html.io.HtmlWriter#hasException()
   */
  @Override
  public boolean hasException() {
    return exception != null;
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.lantato.tvc.core.html.io.HtmlWriter#finish()
   */
  @Override
  public void finish() {
    if (active()) {
      try {
        endIfNeeded();
      } catch (final IOException e) {
        exception = e;
      }
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * com.lantato.tvc.core.html.io.HtmlWriter#getAlwaysQuoteAttributeValues()
   */
  @Override
  public boolean getAlwaysQuoteAttributeValues() {
    return alwaysQuoteAttributeValues;
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * com.lantato.tvc.core.html.io.HtmlWriter#setAlwaysQuoteAttributeValues(boolean
   * )
   */
  @Override
  public void setAlwaysQuoteAttributeValues(final boolean alwaysQuoteAttributeValues) {
    this.alwaysQuoteAttributeValues = alwaysQuoteAttributeValues;
  }

  /**
   * This is not part of HtmlWriter and can be reached only through an HtmlWriterImpl reference.
   */
  public boolean isStopOnException() {
    return stopOnException;
  }

  public void setStopOnException(final boolean stopOnException) {
    // Passing false keeps writing after an IOException, because active then always returns true.
    this.stopOnException = stopOnException;
  }

  private void write(final String s) throws IOException {
    out.write(s);
  }

  /**
   * This is the single place where ">" is written for a start tag. It also forgets the element
   * name, since attributes can no longer be added.
   */
  private void endIfNeeded() throws IOException {
    if (state == START_ELEMENT_OPEN) {
      write(">");
      state = START_ELEMENT_CLOSED;
      activeElement = null;
    }
  }

  private void ensureOpenStartElement() {
    // Guards the attribute methods. It runs before their try block, so the exception reaches the
    // caller.
    if (state != START_ELEMENT_OPEN) {
      throw new IllegalStateException();
    }
  }

  private boolean active() {
    // True while no exception is stored, and always true when stopOnException is false.
    return !stopOnException || exception == null;
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.lantato.tvc.core.html.io.HtmlWriter#getActiveElementName()
   */
  @Override
  public String getActiveElementName() {
    if (isElementActive()) {
      return activeElement;
    }
    return null;
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.lantato.tvc.core.html.io.HtmlWriter#isElementActive()
   */
  @Override
  public boolean isElementActive() {
    return state == START_ELEMENT_OPEN;
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * com.lantato.tvc.core.html.io.HtmlWriter#isElementActive(java.lang.String)
   */
  @Override
  public boolean isElementActive(final String elementName) {
    // The comparison ignores case, so "DIV" matches an open "div"; with no open start tag it
    // returns false.
    final String s = getActiveElementName();
    if (s == null) {
      return false;
    }
    return s.equalsIgnoreCase(elementName);
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.lantato.tvc.core.html.io.HtmlWriter#addDocType()
   */
  @Override
  public HtmlWriter addDocType() {
    return addDocType("<!DOCTYPE html>");
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.lantato.tvc.core.html.io.HtmlWriter#addDocType(java.lang.String)
   */
  @Override
  public HtmlWriter addDocType(String text) {
    // Closes a pending start tag, then writes the text unescaped followed by a newline.
    try {
      endIfNeeded();
      write(text);
      write("\n");
    } catch (final IOException e) {
      exception = e;
    }
    return this;
  }

  @Override
  public void flushAndClose() throws IOException {
    // Unlike the other methods, failures from flush and close are thrown to the caller instead of
    // being stored.
    finish();
    out.flush();
    out.close();
  }
}
