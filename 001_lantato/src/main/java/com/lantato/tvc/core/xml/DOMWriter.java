package com.lantato.tvc.core.xml;

import com.lantato.tvc.core.html.io.XMLWriter;
import com.lantato.tvc.core.util.XMLUtils;

import java.io.IOException;
import java.util.LinkedList;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Writes xml data to a DOM document.
 */
public class DOMWriter implements XMLWriter {

    /** The DOM document (needed to create new nodes) */
    private final Document document;

    /**
     * Stack of currently open elements,
     * the stack may be empty if no element has been created.
     * The last element is the one being worked on.
     */
    private final LinkedList<Element> elements = new LinkedList<Element>();

    /**
     * Creates a new DOM based XML-writer, constructs a new document.
     * @throws ParserConfigurationException
     */
    public DOMWriter() throws ParserConfigurationException {
        this(XMLUtils.newDocument());
    }

    /**
     * Creates a new DOM based XML-writer using the provided document.
     * @param document the document to update
     */
    public DOMWriter(final Document document) {
        if (document == null) {
            throw new NullPointerException();
        }
        this.document = document;
    }

    /**
     * Creates a new DOM based XML-writer starting from
     * the provided root element.
     * @param element the root element (must not be null)
     */
    public DOMWriter(final Element element) {
        if (element == null) {
            throw new NullPointerException();
        }
        // The writer adds to the element's owner document; the element starts as the current one.
        this.document = element.getOwnerDocument();
        this.elements.add(element);
    }

    /**
     * Retrieves the current element.
     * @return the current element
     */
    public Element getCurrent() {
        if (this.elements.isEmpty()) {
            return null;
        }
        return this.elements.getLast();
    }

    /**
     * Returns the document that the XML data is added to.
     * @return the document that the XML data is added to.
     */
    public Document getDocument() {
        return this.document;
    }

    /**
     * Retrieves the current element.
     * @return the current element
     * @throws IllegalStateException if there is no current element
     */
    private Element current() {
        final Element current = getCurrent();
        if (current == null) {
            throw new IllegalStateException("No current element");
        }
        return current;
    }

    /**
     * Adds an attribute to the current element.
     *
     * @param name the attribute name
     * @param value the attribute value
     * @param escape must be <code>true</code>
     * @return the <code>XMLWriter</code> instance
     * @throws UnsupportedOperationException if <code>escape</code> is <code>false</code>
     * @throws NullPointerException if <code>name</code> is <code>null</code>
     */
    public XMLWriter addAttribute(final String name, String value, final boolean escape) {
        if (!escape) {
            throw new UnsupportedOperationException("Unescaped attributes not supported");
        }
        if (name == null) {
            throw new NullPointerException();
        }
        if (value == null) {
            // A null value is written as an empty attribute rather than failing.
            value = "";
        }
        current().setAttribute(name, value);
        return this; // fluid class
    }

    /**
     * Add an attribute to the current element.
     * <p>
     * This is equivalent to <code>addAttribute(name, value, true)</code>
     * </p>
     *
     * @param name
     * @param value
     * @return the <code>XMLWriter</code> instance
     */
    public XMLWriter addAttribute(final String name, final String value) {
        return addAttribute(name, value, true);
    }

    /**
     * Add an integer attribute to the current element.
     * <p>
     * This is equivalent to <code>addAttribute(name, String.valueOf(value))</code>
     * </p>
     *
     * @param name the name of the attribute
     * @param value the value to be printed
     * @return the <code>XMLWriter</code> instance
     */
    public XMLWriter addAttribute(final String name, final int value) {
        return addAttribute(name, String.valueOf(value));
    }

    /**
     * Add a long attribute to the current element.
     * <p>
     * This is equivalent to <code>addAttribute(name, String.valueOf(value))</code>
     * </p>
     *
     * @param name the name of the attribute
     * @param value the value to be printed
     * @return the <code>XMLWriter</code> instance
     */
    public XMLWriter addAttribute(final String name, final long value) {
        return addAttribute(name, String.valueOf(value));
    }

    /**
     * Add a boolean attribute to the current element.
     * <p>
     * This is equivalent to <code>addAttribute(name, String.valueOf(value))</code>
     * </p>
     *
     * @param name the name of the attribute
     * @param value the value to be printed
     * @return the <code>XMLWriter</code> instance
     */
    public XMLWriter addAttribute(final String name, final boolean value) {
        return addAttribute(name, String.valueOf(value));
    }

    /**
     * Add a double attribute to the current element.
     * <p>
     * This is equivalent to <code>addAttribute(name, String.valueOf(value))</code>
     * </p>
     *
     * @param name the name of the attribute
     * @param value the value to be printed
     * @return the <code>XMLWriter</code> instance
     */
    public XMLWriter addAttribute(final String name, final double value) {
        return addAttribute(name, String.valueOf(value));
    }

    /**
     * Add text to the current element.
     * <p>
     * <code>addText(text)</code> is equivalent to
     * <code>addText(text, true)</code>.
     * </p>
     *
     * @param text the text to be added
     * @return the <code>XMLWriter</code> instance
     */
    public XMLWriter addText(final String text) {
    	String txt = text;
        if (txt == null) {
            txt = "";
        }
        this.current().appendChild(this.document.createTextNode(txt));
        return this;
    }

    /**
     * Add text to the current element.
     * <p>
     * Only escaped content is supported.
     * </p>
     *
     * @param text the text to add
     * @param escape must be <code>true</code>
     * @return the <code>XMLWriter</code> instance
     * @throws UnsupportedOperationException if <code>escape</code> is <code>false</code>
     */
    public XMLWriter addText(final String text, final boolean escape) {
        if (!escape) {
            throw new UnsupportedOperationException("Unescaped content not supported");
        }
        return addText(text);
    }

    /**
     * Create a new element and add it as a child to the current element.
     * <p>
     * If there is no current element (i.e. this is the first added element)
     * the new element becomes the root element.
     * </p>
     *
     * @param elementName name of the new element
     * @return the <code>XMLWriter</code> instance
     * @throws NullPointerException if <code>elementName</code> is <code>null</code>
     */
    public XMLWriter startElement(final String elementName) {
        if (elementName == null) {
            throw new NullPointerException();
        }
        final Element newElement = this.document.createElement(elementName);
        final Element current = this.getCurrent();
        if (current != null) {
            // There is a current element
            current.appendChild(newElement);
        } else {
            // A document may have just one root, so a second top-level element is refused.
            if (this.document.getDocumentElement() != null) {
                throw new IllegalStateException("Document element already added");
            }
            // The new element is to be the root element
            this.document.appendChild(newElement);
        }
        // The new element becomes current until endElement is called.
        this.elements.add(newElement);
        return this; // fluid class
    }

    /**
     * Close the current element.
     * @return the <code>XMLWriter</code> instance
     */
    public XMLWriter endElement() {
        // Calling endElement with no open elements does nothing instead of throwing.
        if (!this.elements.isEmpty()) {
            this.elements.removeLast();
        }
        return this; // fluid class
    }

    /**
     * Finish the writing of the XML data.
     * <p>
     * This closes all elements (if there are any open elements left).<br>
     * After this no more data should be written. If you really must produce more
     * output start a new <code>XMLWriter</code> instance instead.
     * </p>
     */
    public void finish() {
        // Only the stack is cleared; the nodes already created stay in the document.
        while (!this.elements.isEmpty()) {
            this.elements.removeLast();
        }
    }

    /**
     * Retrieves the I/O exception that might have occured while writing data.
     * @return always null.
     */
    public IOException getException() {
        return null; // can never have an I/O exception
    }

    /**
     * Indicates if an I/O exception occured while writing the XML data.
     * @return always false.
     */
    public boolean hasException() {
        return false; // can never have an I/O exception
    }

	@Override
	public XMLWriter addXmlDeclaration(String version, String encoding, Boolean standAlone) {
		if (version != null) {
			this.document.setXmlVersion(version);
		}
		if (standAlone != null) {
			this.document.setXmlStandalone(standAlone);
		}
		return this;
	}
	
	@Override
	public String toString() {
		return XMLUtils.prettyPrint(this.document);
	}
}
