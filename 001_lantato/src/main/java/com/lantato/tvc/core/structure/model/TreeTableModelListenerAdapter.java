/*
 * No-op implementation of all three listener callbacks, so a subclass overrides only the events it
 * needs.
 */
package com.lantato.tvc.core.structure.model;

/**
 * Adapter for the TreeTableModelListener.
 * 
 */
public class TreeTableModelListenerAdapter implements TreeTableModelListener {

  @Override
  public void tableContentChanged(TreeTableModelEvent evt) {
  }

  @Override
  public void treeNodeInserted(TreeTableModelEvent evt, Object parent, Object child) {
  }

  @Override
  public void treeNodeRemoved(TreeTableModelEvent evt, Object child) {
  }
}
