package com.lantato.tvc.core.xml.pointer;

import java.util.Collection;
import java.util.Iterator;

/**
 * Ordered, read-only list of pointers in document order; lists from the factory iterate without
 * allowing removal.
 */
public interface XMLPointerList extends Iterable<XMLPointer> {

  /**
   * @return Number of nodes in the pointer list.
   */
  public int size();

  /**
   * Obtains an element specified by a given node-name.
   *
   * @param name Node name.
   * @return XML pointer ({@code null} if not found).
   */
  public XMLPointer get(String name);

  /**
   * Obtains a pointer at a specific index.
   *
   * @param index Index.
   * @return XML pointer.
   * @throws IndexOutOfBoundsException
   */
  public XMLPointer get(int index);

  /**
   * @return An iterator.
   */
  public Iterator<XMLPointer> iterator();

  /**
   * @return An array of strings.
   *
   * @see XMLPointer#getText()
   */
  public String[] getText();

  /**
   * Adds the text of each node in the pointer list to the given
   * collection.
   *
   * @see #getText()
   */
  public void addText(Collection<String> c);

  /**
   * Each visitor.
   *
   * @param e Visitor.
   */
  public void each(XMLPointer.Visitor e);

  /**
   * Each visitor, with predicate matching.
   *
   * @param name Predicate (element name).
   * @param e Visitor.
   */
  public void each(String name, XMLPointer.Visitor e);

  /**
   * @return The first XML pointer in the list.
   */
  public XMLPointer first();

  /**
   * @return The last XML pointer in the list.
   */
  public XMLPointer last();

  /**
   * @return {@code true} if the list is empty
   */
  public boolean isEmpty();
}
