package com.lantato.tvc.core.structure.model;

import com.lantato.tvc.commons.collections15.IteratorUtils;
import com.lantato.tvc.commons.collections15.Transformer;

import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Base TreeTableModel implementation.
 * <p/>
 * Holds the parent info of rows created and hold a list of root objects.
 * 
 */
public abstract class TreeTableModelBase extends AbstractTreeTableModel {

  /**
   * Weak keys let a child ref be released once nothing else holds it; a later lookup then gives
   * null.
   */
  private final Map<Object, Object> parentInfo = new WeakHashMap<Object, Object>();
  private final Object[] roots;

  /**
   * Creates a tree model with a simple root.
   * @param root the root tree.
   */
  protected TreeTableModelBase(Object root) {
    // Wraps a single root; a null root is allowed and becomes an array holding null.
    this(new Object[] { root });
  }

  /**
   * Creates a tree model with the specified root list.
   * @param roots the roots of the tree.
   */
  protected TreeTableModelBase(Object[] roots) {
    if (roots == null) {
      throw new NullPointerException();
    }
    // The array is kept without copying, so changes made by the caller show up in getRoot and
    // getRootCount.
    this.roots = roots;
  }

  @Override
  public final Object getRoot(int index) {
    return roots[index];
  }

  @Override
  public final int getRootCount() {
    return roots.length;
  }

  @Override
  public final Object getParent(Object child) {
    // isRoot is checked before parentInfo, so a root never reports a parent even when it also
    // appears as a child somewhere.
    if (isRoot(child)) {
      return null;
    }
    return parentInfo.get(child);
  }

  @Override
  public final synchronized Iterator<Object> getChildren(final Object parent) {
    // The parent is recorded lazily, as each child is pulled from the iterator; children not yet
    // iterated have no parent, and the lock covers only the creation of the iterator.
    Transformer<Object, Object> transformer = new Transformer<Object, Object>() {
      @Override
      public Object transform(Object input) {
        parentInfo.put(input, parent);
        return input;
      }
    };
    return IteratorUtils.transformedIterator(getChildrenImpl(parent), transformer);
  }

  /**
   * Concrete <code>TableTreeModel</code> implementations should implement this method to return the children of the node specified.
   * @param parent the parent element.
   * @return the children of the node specified.
   */
  protected abstract Iterator<Object> getChildrenImpl(Object parent);
}
