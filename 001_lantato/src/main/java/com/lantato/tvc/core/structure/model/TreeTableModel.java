package com.lantato.tvc.core.structure.model;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.table.model.TableColumnModel;

import java.util.Iterator;

/**
 * Interface for tree models.
 * 
 */
public interface TreeTableModel extends TableColumnModel {

  /**
   * @return the Name of the view.
   */
  String getViewName();

  /**
   * Has no documented contract here; what it refreshes is left to implementations.
   */
  void refresh();
  
  /**
   * @return Returns the children of the node specified.
   * @throws TVCException if an error occur.
   */
  Iterator<? extends Object> getChildren(Object parent) throws TVCException;

  /**
   * @return Returns the parent of the node specified.
   */
  Object getParent(Object child);

  /**
   * Returns <code>true</code> if the row specified has been found through the from table entry with the parent node ref specified.
   * @param parent the parent row.
   * @param child the child row.
   * @return <code>true</code> if the row specified has been found through the from table entry.
   */
  boolean isFrom(Object parent, Object child);

  /**
   * @return Returns the object reference of the root with the specified index.
   */
  Object getRoot(int index);

  /**
   * @return Returns the root count of the tree.
   */
  int getRootCount();

  /**
   * Returns the value at the specified node and column.
   * @param node the node to get the value for.
   * @param column the column index of the cell value to get.
   * @return the value of the cell specified.
   */
  Object getValueAt(Object node, int column);

  /**
   * Returns <code>true</code> if the cell specified is editable.
   * @param node the node to get the value for.
   * @param column the column index of the cell value to get.
   * @return <code>true</code> if the cell specified is editable.
   */
  boolean isCellEditable(Object node, int column);

  /**
   * Updates the cell specified with the value specified.
   * @param value the new value to set.
   * @param node the row index to update.
   * @param column the column index to update.
   * @throws TVCException if an error occur during the update.
   */
  void setValueAt(Object value, Object node, int column) throws TVCException;

  /**
   * Adds the tree table model listener specified.
   * @param listener the listener to add.
   */
  void addTreeTableModelListener(TreeTableModelListener listener);

  /**
   * Removes the tree table model listener specified.
   * @param listener the listener to remove.
   */
  void removeTreeTableModelListener(TreeTableModelListener listener);
}
