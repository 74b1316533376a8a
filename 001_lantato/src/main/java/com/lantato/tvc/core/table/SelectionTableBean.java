package com.lantato.tvc.core.table;

/**
 * A table bean with a replaceable selection model and listeners for selection changes.
 */
public interface SelectionTableBean<T extends TableData> extends TableBean<T> {

    /**
     * Sets the selection model for this table bean.
     *
     * @param selectionModel the selection model
     */
    void setSelectionModel(SelectionModel selectionModel);

    /**
     * Gets the current selection model for this table bean.
     *
     * @return the selection model
     */
    SelectionModel getSelectionModel();

    /**
     * Adds a selection listener to the table bean.
     *
     * @param l the selection listener
     */
    void addSelectionListener(SelectionListener l);

    /**
     * Removes a selection listener from the table bean.
     *
     * @param l the selection listener
     */
    void removeSelectionListener(SelectionListener l);

}
