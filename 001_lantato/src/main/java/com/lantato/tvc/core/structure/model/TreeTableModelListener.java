package com.lantato.tvc.core.structure.model;

/**
 * Model Listener interface.
 * 
 */
public interface TreeTableModelListener {

  /**
   * Invoked when a node is inserted in the model
   * @param evt the event fired
   * @param parent the parent node
   * @param child the inserted child
   */
  void treeNodeInserted(TreeTableModelEvent evt, Object parent, Object child);

  /**
   * Invoked when a node is removed from the model
   * @param evt the event fired
   * @param child the child removed
   */
  void treeNodeRemoved(TreeTableModelEvent evt, Object child);

  /**
   * Invoked when the table is modified.
   * @param evt the event fired
   */
  void tableContentChanged(TreeTableModelEvent evt);
}
