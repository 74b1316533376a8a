package com.lantato.tvc.core.structure.model;

import java.util.EventObject;

/**
 * Model Event.
 * 
 */
public class TreeTableModelEvent extends EventObject {

  private static final long serialVersionUID = 1L;

  /**
   * Default constructor.
   * @param model the model which fired the event.
   */
  public TreeTableModelEvent(TreeTableModel model) {
    // EventObject throws IllegalArgumentException for a null source, so model must not be null.
    super(model);
  }

  /**
   * Returns the model.
   * @return the model
   */
  public TreeTableModel getModel() {
    return (TreeTableModel) getSource();
  }
}
