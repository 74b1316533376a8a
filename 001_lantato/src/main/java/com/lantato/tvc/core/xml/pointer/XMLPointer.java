package com.lantato.tvc.core.xml.pointer;

import org.w3c.dom.DocumentFragment;

/**
 * Simple XPath like abstraction for extracting XML documents or
 * parts of XML documents.
 */
public interface XMLPointer {

  /**
   * Visitor interface.
   */
  public interface Visitor {

    /**
     * Invoked for each node visited.
     * 
     * @param pointer Current node.
     */
    public void visit(XMLPointer pointer);
  }

  /**
   * @return The pointer-name (element name).
   */
  public String getName();

  /**
   * @return Parent pointer (upwards navigation).
   */
  public XMLPointer getParent();

  /**
   * Obtains an attribute value.
   * 
   * @param name Attribute name.
   * @return Attribute value or an empty string if it doesn't exist.
   */
  public String getAttribute(String name);

  /**
   * Obtains an attribute value
   * 
   * @param name Attribute name.
   * @param defaultValue Default value.
   * @return The attribute value or the supplied default value if no attribute with
   *         given name was found, or the value equaled <tt>null</tt> or an empty string.
   */
  public boolean getAttribute(String name, boolean defaultValue);

  /**
   * Obtains an attribute value (as an integer).
   * 
   * @param name Attribute name.
   * @param defaultValue Default value.
   * @see #getAttribute(String, boolean)
   */
  public int getAttribute(String name, int defaultValue);

  /**
   * Obtains an attribute value (as a double).
   * 
   * @param name Attribute name.
   * @param defaultValue Default value.
   * @see #getAttribute(String, boolean)
   */
  public double getAttribute(String name, double defaultValue);

  /**
   * Obtains text content from a named child (downwards navigation).
   * 
   * @param name Child name.
   * @return Text content.
   */
  public String getText(String name);

  /**
   * @return Text content.
   */
  public String getText();

  /**
   * Obtains text content.
   * 
   * @param recurse True if subordinate nodes are to be considered.
   * @return Text content.
   */
  public String getText(boolean recurse);

  /**
   * @return First sub node.
   */
  public XMLPointer getNode(String name);

  /**
   * @return Child nodes.
   */
  public XMLPointerList getNodes();

  /**
   * @param name Node name.
   * @return Node list of child nodes matching the given name.
   */
  public XMLPointerList getNodes(String name);

  /**
   * Each visitor.
   */
  public void each(Visitor e);

  /**
   * Each visitor, with predicate matching.
   */
  public void each(String name, Visitor e);

  /**
   * Converts the pointer into a document fragment.
   */
  public DocumentFragment toDocumentFragment();

}
