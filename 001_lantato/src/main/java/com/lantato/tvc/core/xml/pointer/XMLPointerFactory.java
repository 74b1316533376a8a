/*
 * Wraps W3C DOM elements in XMLPointer objects and gathers child elements into XMLPointerList
 * results. Callers enter through newPointer or newPointerList, and then navigate with getNode,
 * getNodes, each and getText. Each DOMPointer holds one element and the pointer it was reached
 * from, so getParent retraces the navigation path and returns null for pointers made by the
 * factory. Child lookups scan only direct children, skip non-element nodes, and build fresh
 * pointer objects on every call.
 */
package com.lantato.tvc.core.xml.pointer;

import com.lantato.tvc.core.util.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Factory for creating new XML Pointers from different types of
 * objects.
 */
public class XMLPointerFactory {

  /**
   * Read-only view over one element; the DOM stays the single source of data, so later changes to
   * the document show through existing pointers.
   */
  private static class DOMPointer implements XMLPointer {

    private final Element element;
    /**
     * Pointer this one was navigated from, or null for a root made by the factory, so it need not
     * match the element's DOM parent.
     */
    private final DOMPointer parent;

    public DOMPointer(Element element, DOMPointer parent) {
      this.element = element;
      this.parent = parent;
    }

    @Override
    public DocumentFragment toDocumentFragment() {

      // The fragment is created by the element's own document, so it can be inserted into that
      // document without importing.
      Document d = element.getOwnerDocument();
      DocumentFragment f = d.createDocumentFragment();

      // appendChild would move the element out of its current position, so a deep copy is added
      // to the fragment and the source document keeps this node.
      f.appendChild(element.cloneNode(true));

      return f;
    }

    @Override
    public String getAttribute(String name) {
      // By the DOM standard a missing attribute yields an empty string, so callers of this
      // overload cannot tell absent from empty.
      return element.getAttribute(name);
    }

    @Override
    public boolean getAttribute(String name, boolean defaultValue) {
      return StringUtils.isTrue(getAttribute(name), defaultValue);
    }

    @Override
    public double getAttribute(String name, double defaultValue) {
      // An absent attribute gives an empty string, which fails to parse like any other non-number,
      // so "2.5" returns 2.5 while "" or "abc" return defaultValue.
      String value = getAttribute(name);
      if (value != null) {
        try {
          return Double.parseDouble(value);
        } catch (NumberFormatException ignore) {
        }
      }
      return defaultValue;
    }

    @Override
    public int getAttribute(String name, int defaultValue) {
      // Parsing is strict: "12" gives 12, but "1.5", " 12" or a missing attribute make parseInt
      // throw, and defaultValue is returned.
      String value = getAttribute(name);
      if (value != null) {
        try {
          return Integer.parseInt(value);
        } catch (NumberFormatException ignore) {
        }
      }
      return defaultValue;
    }

    @Override
    public XMLPointer getNode(String name) {
      // Returns the first direct child element with this name, in document order; deeper
      // descendants are never searched.
      NodeList children = element.getChildNodes();
      for (int i = 0; i < children.getLength(); i++) {
        Node item = children.item(i);
        if (isElementWithName(item, name)) {
          return subPointer((Element) item);
        }
      }
      return null;
    }

    @Override
    public XMLPointerList getNodes() {
      return getNodes(null);
    }

    @Override
    public XMLPointerList getNodes(String name) {
      // A null name matches every child element, which is how getNodes() lists all of them; the
      // result is empty, never null, when nothing matches.
      List<XMLPointer> list = new ArrayList<XMLPointer>();
      NodeList children = element.getChildNodes();
      for (int i = 0; i < children.getLength(); i++) {
        Node item = children.item(i);
        if (isElementWithName(item, name)) {
          list.add(subPointer((Element) item));
        }
      }
      return new PointerList(list);
    }

    @Override
    public XMLPointer getParent() {
      return parent;
    }

    @Override
    public String getText(String name) {

      // Returns null when no child matches, unlike getText(), which returns an empty string for an
      // element without text.
      NodeList list = element.getChildNodes();

      for (int i = 0; i < list.getLength(); i++) {
        Node item = list.item(i);
        if (isElementWithName(item, name)) {
          return getText(item, true);
        }
      }

      return null;
    }

    @Override
    public String getText() {
      return getText(element, true);
    }

    @Override
    public String getText(boolean includeChildElements) {
      return getText(element, includeChildElements);
    }

    @Override
    public String getName() {
      return element.getNodeName();
    }

    @Override
    public void each(Visitor e) {
      each(null, e);
    }

    @Override
    public void each(String name, Visitor e) {

      // A null visitor fails at once, even when there are no children to visit.
      if (e == null) {
        throw new NullPointerException();
      }

      NodeList children = element.getChildNodes();

      for (int i = 0; i < children.getLength(); i++) {
        Node item = children.item(i);
        if (isElementWithName(item, name)) {
          e.visit(subPointer((Element) item));
        }

      }
    }

    private DOMPointer subPointer(Element element) {
      return new DOMPointer(element, this);
    }

    private static String getText(Node element, boolean recurse) {
      StringBuilder s = new StringBuilder();
      // For x<b>y</b>z, recursing gives "xyz" and not recursing gives "xz".
      appendText(element, s, recurse);
      return s.toString();
    }

    private static void appendText(Node node, StringBuilder buffer, boolean recurse) {

      NodeList children = node.getChildNodes();

      for (int i = 0; i < children.getLength(); i++) {

        Node child = children.item(i);

        // Comments, processing instructions and other node types add nothing to the text.
        switch (child.getNodeType()) {
        case Node.ELEMENT_NODE:
          if (recurse) {
            appendText(child, buffer, true);
          }
          break;
        case Node.CDATA_SECTION_NODE:
        case Node.TEXT_NODE:
          buffer.append(child.getNodeValue());
          break;
        default:
        }

      }
    }

    private static boolean isElementWithName(Node node, String name) {
      // A null name acts as a wildcard; otherwise the node name must match exactly, prefix
      // included.
      return node.getNodeType() == Node.ELEMENT_NODE &&
        (name == null || node.getNodeName().equals(name));
    }
  }

  private static class PointerList implements XMLPointerList {

    /**
     * The list is kept as passed; every pointer list is built inside this class from a list it
     * owns.
     */
    private final List<XMLPointer> pointers;

    public PointerList(List<XMLPointer> pointers) {
      this.pointers = pointers;
    }

    @Override
    public boolean isEmpty() {
      return pointers.isEmpty();
    }

    @Override
    public XMLPointer get(int index) {
      return pointers.get(index);
    }

    @Override
    public int size() {
      return pointers.size();
    }

    @Override
    public String[] getText() {

      String[] text = new String[size()];

      for (int i = 0, len = text.length; i < len; i++) {
        text[i] = get(i).getText();
      }

      return text;
    }

    @Override
    public XMLPointer get(String name) {

      for (XMLPointer xmlPointer : this) {
        // A null name returns the first pointer, the same as first().
        if (name == null || name.equals(xmlPointer.getName())) {
          return xmlPointer;
        }
      }

      return null;
    }

    @Override
    public Iterator<XMLPointer> iterator() {
      // The wrapper makes iterator removal throw UnsupportedOperationException, so the list cannot
      // change through iteration.
      return Collections.unmodifiableList(pointers).iterator();
    }

    @Override
    public void addText(Collection<String> c) {
      for (int i = 0, len = size(); i < len; i++) {
        c.add(get(i).getText());
      }
    }

    @Override
    public void each(XMLPointer.Visitor e) {
      each(null, e);
    }

    @Override
    public void each(String name, XMLPointer.Visitor e) {

      if (e == null) {
        throw new NullPointerException();
      }

      for (XMLPointer pointer : this) {
        // Unlike get(String), this compares as pointer.getName().equals(name).
        if (name == null || pointer.getName().equals(name)) {
          e.visit(pointer);
        }
      }
    }

    @Override
    public XMLPointer first() {
      // first and last return null on an empty list, whereas get(0) throws
      // IndexOutOfBoundsException.
      if (pointers.isEmpty()) {
        return null;
      }
      return pointers.get(0);
    }

    @Override
    public XMLPointer last() {
      if (pointers.isEmpty()) {
        return null;
      }
      return pointers.get(pointers.size() - 1);
    }
  }

  /**
   * Creates a new XML Pointer for the given XML document.
   * 
   * @param doc The DOM XML document.
   * @return XML pointer (for the document root-node).
   */
  public static XMLPointer newPointer(Document doc) {
    if (doc == null) {
      throw new NullPointerException();
    }
    // A document with no root element gives null here, which the element overload turns into a
    // NullPointerException.
    return newPointer(doc.getDocumentElement());
  }

  /**
   * Creates a new XML pointer for the given element.
   * 
   * @return XML pointer (for the given element).
   */
  public static XMLPointer newPointer(Element e) {
    if (e == null) {
      throw new NullPointerException();
    }
    return new DOMPointer(e, null);
  }

  /**
   * Creates a pointer list for the given document fragment.
   * 
   * @param df The DocumentFragment (must not be
   *        <code>null</code>).
   * @return XML pointer list.
   */
  public static XMLPointerList newPointerList(DocumentFragment df) {
    if (df == null) {
      throw new NullPointerException();
    }

    NodeList nl = df.getChildNodes();
    int size = nl.getLength();
    List<XMLPointer> elements = new ArrayList<XMLPointer>(size);

    for (int i = 0; i < size; i++) {
      Node node = nl.item(i);
      if (node.getNodeType() == Node.ELEMENT_NODE) {
        // Text, comments and other non-element nodes at the fragment's top level are dropped, and
        // each pointer kept has a null parent.
        elements.add(new DOMPointer((Element) node, null));
      }
    }

    return new PointerList(elements);
  }
}
