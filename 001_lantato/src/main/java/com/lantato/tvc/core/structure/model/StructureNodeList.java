package com.lantato.tvc.core.structure.model;

import com.lantato.tvc.core.structure.StructureBeanNode;
import com.lantato.tvc.core.util.CloneableArrayList;
import com.lantato.tvc.core.util.CloneableList;
import com.lantato.tvc.core.util.IteratorUtils2;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

/**
 * Manages a list of Nodes.
 * 
 */
public class StructureNodeList {

  /**
   * Stays null until the first add, which lets an empty list be told apart from a list never
   * filled.
   */
  private CloneableList<StructureNode> internal = null;

  /**
   * Default constructor.
   */
  public StructureNodeList() {
  }

  /**
   * Copy constructor with a shallow copy of the list.
   */
  public StructureNodeList(StructureNodeList copy) {
    // The new list can be reordered on its own, but it holds the same node objects.
    if (copy.internal != null) {
      this.internal = copy.internal.shallowClone();
    }
  }

  /**
   * Thread safe access to the list.
   * 
   * @return iterator on the list.
   */
  public synchronized Iterator<StructureBeanNode> getNodes() {
    final Iterator<StructureNode> itr = getInternal();
    return new Iterator<StructureBeanNode>() {
      @Override
      public boolean hasNext() {
        return itr.hasNext();
      }

      @Override
      public StructureBeanNode next() {
        return itr.next();
      }

      @Override
      public void remove() {
        itr.remove();
      }
    };
  }

  /**
   * Returns an iterator to access nodes of the list.
   * @return the iterator
   */
  public synchronized Iterator<StructureNode> getInternal() {
    if (internal != null) {
      return internal.iterator();
    }
    return IteratorUtils2.emptyIterator();
  }

  /**
   * @return the number of nodes of the list.
   */
  public synchronized int getNodeCount() {
    if (internal != null) {
      return internal.size();
    }
    return 0;
  }

  /**
   * @return true if this list contains elements, or if no node has been added yet.
   */
  public synchronized boolean hasNodes() {
    // Returns true when no node has been added yet, so an unexpanded node still looks like it may
    // have children.
    if (internal != null) {
      return !internal.isEmpty();
    }
    return true;
  }

  /**
   * Adds the specified node to the end of this list
   * @param node the node to add.
   */
  public synchronized void addNode(StructureNode node) {
    if (internal == null) {
      internal = new CloneableArrayList<StructureNode>();
    }
    internal.add(node);
  }

  /**
   * Adds the specified node at the specified index of the list.
   * @param node the node to add.
   * @param index the position, clamped to the bounds of the list.
   */
  public synchronized void addNode(StructureNode node, int index) {
    if (internal == null) {
      internal = new CloneableArrayList<StructureNode>();
    }
    // Out-of-range indexes are clamped: -3 becomes 0 and 10 on a list of 4 becomes 4, meaning the
    // end.
    if (index < 0) {
      index = 0;
    } else if (index > internal.size()) {
      index = internal.size();
    }
    internal.add(index, node);
  }

  /**
   * Returns the node at the specified position in this list.
   * @param index the index of the node to return.
   * @return the node specified or <code>null</code> if no node has been added yet.
   */
  public synchronized StructureNode getNodeAt(int index) {
    return internal != null ? internal.get(index) : null;
  }

  /**
   * Returns the index of the node specified. <code>-1</code> if the node isn't found.
   * @param node the node to look for.
   * @return the index of the node specified or <code>-1</code> if the list doesn't contain the node specified.
   */
  public synchronized int indexOf(StructureBeanNode node) {
    return internal != null ? internal.indexOf(node) : -1;
  }

  /**
   * Returns <code>true</code> if the list contains the node specified.
   * @param node the node to look for.
   * @return <code>true</code> if the list contains the node specified.
   */
  public synchronized boolean contains(StructureBeanNode node) {
    return internal != null ? internal.contains(node) : false;
  }

  /**
   * Returns <code>true</code> if the node specified is located at the end of the list.
   * @param node the node to look for.
   * @return <code>true</code> if the node specified is located at the end of the list.
   */
  public synchronized boolean isLast(StructureBeanNode node) {
    // When a node appears more than once, only its last occurrence counts.
    return internal != null ? internal.lastIndexOf(node) == internal.size() - 1 : false;
  }

  /**
   * Sorts the list specified according to the comparator specified. Recursively sorts the list's children.
   * @param comparator the comparator to apply.
   */
  public void sort(Comparator<? super StructureBeanNode> comparator) {
    sort(comparator, true);
  }

  /**
   * Sorts the list specified according to the comparator specified.
   * @param comparator the comparator to apply.
   * @param recurse if <code>true</code> this methods recursively sorts the list's children.
   */
  public synchronized void sort(Comparator<? super StructureBeanNode> comparator, boolean recurse) {
    // Sorts only one level here; the deeper levels are handled by sortImpl.
    if (internal != null) {
      Collections.sort(internal, comparator);
      if (recurse) {
        Iterator<StructureNode> i = getInternal();
        while (i.hasNext()) {
          sortImpl(i.next(), comparator);
        }
      }
    }
  }

  /**
   * Recursively sorts the node specified.
   * @param node the node to recursively sort.
   * @param comparator the comparator to use.
   */
  protected synchronized void sortImpl(StructureNode node, Comparator<? super StructureBeanNode> comparator) {
    // sortChildNodes already sorts all levels below, and this loop sorts them again, so deep trees
    // are sorted more than once.
    node.sortChildNodes(comparator);
    Iterator<StructureBeanNode> itr = node.getChildNodes();
    while (itr.hasNext()) {
      sortImpl((StructureNode) itr.next(), comparator);
    }
  }

  /**
   * Removes the specified element from this list.
   * @param node the node to remove.
   * @return <code>true</code> if this list contained the specified element
   */
  public synchronized boolean remove(StructureBeanNode node) {
    if (internal != null) {
      // Removal uses equals, so a different instance with the same id is removed.
      int index = internal.indexOf(node);
      if (index != -1) {
        internal.remove(index);
        return true;
      }
    }
    return false;
  }

  public synchronized void removeAll() {
    if (internal != null) {
      internal.clear();
    }
  }
}
