package com.lantato.tvc.core.html;

import com.lantato.tvc.core.util.StringUtils;

import java.util.Map;

/**
 * Xml is a class for writing XML to a HtmlWriter.
 *
 */
public class Xml extends HtmlContainer {

    /**
     * Element is an inner class, so each one reads the indent of the Xml that created it.
     */
    public class Element extends HtmlContainer {
        
        public Element(String name) {
            this(name, null);
        }
        
        public Element(String name, Map<String, String> properties) {
            // Children take the enclosing document's indent, not the indent of their parent
            // element.
            super(name, properties, Xml.this.getIndent());
            setValidXMLMode(true);
        }
        
        public Element addAttribute(String attributeName, String attributeValue) {
            // A null value adds no attribute, so callers can chain optional values without checks.
            if (attributeValue == null) {
                return this;
            }
            // The value is XML-escaped before it is stored, so callers pass raw text.
            attributeValue = StringUtils.escapeXML(attributeValue);
            setProperty(attributeName, attributeValue);
            return this;
        }
        
        public Element addElement(String elementName) {
            Element e = new Element(elementName);
            this.add(e);
            return e;
        }
    }
    
    /**
     * Creates an XML document without any meta information element.
     */
    public Xml() {
        this(null);
    }
    
    /**
     * Creates an XML document with the specified meta information element.
     */
    public Xml(Map<String, String> metaInformationProperties) {
        // The third argument is passed as false here, unlike the HTML element classes, which pass
        // true.
        super("xml", metaInformationProperties, false);
        setValidXMLMode(true);
    }
    
    public Element addElement(String elementName) {
        Element e = new Element(elementName);
        this.add(e);
        return e;
    }
}
