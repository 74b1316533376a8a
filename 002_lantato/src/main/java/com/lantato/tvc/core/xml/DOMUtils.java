/*
 * Static helpers for reading and writing W3C DOM trees: grouping and finding direct child
 * elements, collecting a node's own text, lazily iterating elements, matching elements by
 * attribute, clearing children and serializing an element to an XMLWriter. getFirstChildText
 * builds on getFirstChild and getText, while elements and findElementsWithAttribute both walk
 * their NodeList through the shared ElementItr. write recurses through child elements, so a whole
 * subtree is emitted from one call.
 */
package com.lantato.tvc.core.xml;

import com.lantato.tvc.commons.collections15.IteratorUtils;
import com.lantato.tvc.commons.collections15.Predicate;
import com.lantato.tvc.core.html.io.XMLWriter;
import com.lantato.tvc.core.util.IteratorUtils2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class DOMUtils {
    /**
     * Only direct element children are grouped, keyed by node name, and each list keeps document
     * order; text and comment nodes are skipped, so a parent without element children yields an
     * empty map. Example: children a, b, a give a mapped to two elements and b mapped to one.
     */
    public static Map<String, List<Element>> getMappedChildNodes(final Node parent) {
        final Map<String, List<Element>> ret = new HashMap<String, List<Element>>();
        final NodeList childNodes = parent.getChildNodes();
        for (int i = 0; i < childNodes.getLength(); i++) {
            final Node node = childNodes.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                List<Element> elements = ret.get(node.getNodeName());
                if (elements == null) {
                    // The list is created and stored on the first element of a given name, then
                    // reused for later ones.
                    ret.put(node.getNodeName(), elements = new ArrayList<Element>());
                }
                elements.add((Element) node);
            }
        }
        return ret;
    }
    
    /**
     * Returns the first child object with the given name from the <tt>Element parent</tt> object. If no node was found,
     * this method returns null.
     */
    public static Element getFirstChild(final Node parent, final String name) {
        final NodeList nl = parent.getChildNodes();
        for (int i = 0; i < nl.getLength(); i++) {
            final Node node = nl.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                final Element elem = (Element) node;
                // The tag name must match exactly, and only direct children are searched, not
                // deeper descendants.
                if (elem.getTagName().equals(name)) {
                    return elem;
                }
            }
        }
        return null;
    }
    
    /**
     * Returns the text of the direct text and CDATA children of the node, or null if it is empty and <tt>empty</tt>
     * is false.
     */
    public static String getText(final Node parent, final boolean trim, final boolean empty) {
        final StringBuilder s = new StringBuilder();
        final NodeList nl = parent.getChildNodes();
        for (int i = 0; i < nl.getLength(); i++) {
            final Node node = nl.item(i);
            // Only direct text and CDATA children are joined; text inside nested elements is left
            // out. Example: for p holding " a ", element b with "x", then " c ", the result is " a
            // c ", or "a  c" when trimmed.
            switch (node.getNodeType()) {
                case Node.CDATA_SECTION_NODE:
                case Node.TEXT_NODE:
                    s.append(node.getNodeValue());
                    break;
            }
        }
        String text = s.toString();
        if (trim) {
            text = text.trim();
        }
        // With trimming on, whitespace-only content also becomes empty here and so yields null
        // when empty is false.
        if (!empty && text.length() == 0) {
            return null;
        }
        return text;
    }
    
    public static String getFirstChildText(final Node parent, final String name, final boolean empty) {
        final Element child = getFirstChild(parent, name);
        if (child == null) {
            return null;
        }
        // The child's text is always trimmed on this path.
        return getText(child, true, empty);
    }
    
    /**
     * Defaults to null both for a missing child and for blank text.
     */
    public static String getFirstChildText(final Node parent, final String name) {
        return getFirstChildText(parent, name, false);
    }
    
    /**
     * Returns an iterator for all elements of the <tt>Element parent</tt> element.
     */
    public static Iterator<Element> elements(final Node parent) {
        // A null name turns off name filtering in ElementItr.
        return elements(parent, null);
    }
    
    /**
     * Returns an iterator for all elements with the given <tt>name</tt> within the <tt>Element parent</tt> element.
     */
    public static Iterator<Element> elements(final Node parent, final String name) {
        if (parent == null) {
            return IteratorUtils2.emptyIterator();
        }
        return new ElementItr(parent.getChildNodes(), name);
    }
    
    /**
     * Look-ahead iterator: hasNext scans forward and caches the match in next, and i marks the
     * first node not yet checked.
     */
    private static final class ElementItr implements Iterator<Element> {
        private final NodeList nodes;
        private int i;
        private Element next;
        private final String name;
        
        private ElementItr(final NodeList nodes, final String name) {
            this.nodes = nodes;
            this.name = name;
        }
        
        public void remove() {
            throw new UnsupportedOperationException();
        }
        
        public boolean hasNext() {
            // While an element is cached, repeated hasNext calls return true without moving i.
            if (next == null) {
                Node node;
                // Skips non-element nodes, and also elements whose name differs when a name filter
                // is set.
                do {
                    if (i >= nodes.getLength()) {
                        // Reached only with next still null, so this reports false once the list
                        // is exhausted.
                        return next != null;
                    }
                    node = nodes.item(i++);
                } while (node.getNodeType() != Node.ELEMENT_NODE
                        || (name != null && !node.getNodeName().equals(name)));
                next = (Element) node;
            }
            return next != null;
        }
        
        public Element next() {
            if (!hasNext()) {
                throw new NoSuchElementException();
            }
            final Element o = next;
            // Clearing the cache lets the following hasNext scan past the returned element.
            next = null;
            return o;
        }
    }
    
    /**
     * Returns the first element in the node list whose <tt>idAttributeName</tt> attribute equals <tt>value</tt>, or
     * null if there is none. Only the nodes of the list itself are checked, not their descendants.
     */
    public static Element getElementById(final NodeList nodeList, final String idAttributeName, final String value) {
        final int size = nodeList.getLength();
        for (int i = 0; i < size; i++) {
            final Node n = nodeList.item(i);
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                final Element e = (Element) n;
                final String id = e.getAttribute(idAttributeName);
                if (id != null && id.equals(value)) {
                    return e;
                }
            }
        }
        return null;
    }
    
    /**
     * Removes all child nodes from the parent.
     */
    public static void removeChildNodes(final Element parent) {
        final NodeList nodes = parent.getChildNodes();
        // Removing item 0 until the list is empty works because the NodeList is live and shifts
        // after each removal; a forward index loop would skip every other node.
        while (nodes.getLength() > 0) {
            parent.removeChild(nodes.item(0));
        }
    }
    
    /**
     * Finds a number of elements with a <tt>elementName</tt> tag name having an <tt>attribute</tt> with the given
     * <tt>value</tt>.
     */
    public static Iterator<Element> findElementsWithAttribute(final Element root, final String elementName,
            final String attribute, final String value) {
        
        // Unlike the other helpers, getElementsByTagName searches all descendants in document
        // order; ElementItr with a null name passes each of them, and the predicate keeps those
        // whose attribute equals value.
        final NodeList nl = root.getElementsByTagName(elementName);
        final Iterator<Element> itr = new ElementItr(nl, null);
        return IteratorUtils.filteredIterator(itr, new Predicate<Element>() {
            public boolean evaluate(final Element e) {
                final String v = e.getAttribute(attribute);
                if (v != null) {
                    return v.equals(value);
                }
                return false;
            }
        });
    }
    
    /**
     * Writes the element with its attributes, text and child elements to the <tt>writer</tt>.
     */
    public static void write(final XMLWriter w, final Element e) {
        // Output order is attributes, then all direct text joined into one addText call, then
        // child elements recursively, so interleaved text and elements are not kept in place.
        // Example: x, element b, y under element a is written as a with text "xy" followed by b.
        w.startElement(e.getNodeName());
        final NamedNodeMap nnm = e.getAttributes();
        if (nnm != null) {
            final int len = nnm.getLength();
            for (int i = 0; i < len; i++) {
                final Node n = nnm.item(i);
                w.addAttribute(n.getNodeName(), n.getNodeValue());
            }
        }
        StringBuilder s = null;
        final NodeList nl = e.getChildNodes();
        for (int i = 0; i < nl.getLength(); i++) {
            final Node node = nl.item(i);
            switch (node.getNodeType()) {
                case Node.CDATA_SECTION_NODE:
                case Node.TEXT_NODE: {
                    if (s == null) {
                        s = new StringBuilder();
                    }
                    s.append(node.getNodeValue());
                    break;
                }
            }
        }
        // s stays null when there are no text children, so addText is then not called.
        if (s != null) {
            w.addText(s.toString());
        }
        for (int i = 0; i < nl.getLength(); i++) {
            final Node node = nl.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                write(w, (Element) node);
            }
        }
        // Closes the element started at the top, after all of its children have been written.
        w.endElement();
    }
}
