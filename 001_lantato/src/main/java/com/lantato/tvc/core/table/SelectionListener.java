package com.lantato.tvc.core.table;

/**
 * Receives the selection events fired by a SelectionTableBean.
 */
public interface SelectionListener {

    /**
     * This event should be fired when some table data becomes selected or deselected by default.
     */
    void selectionStateChanged(SelectionEvent event);

    /**
     * This event should be fired when the selectional state changes of a table data object changes.
     */
    void selectableStateChanged(SelectionEvent event);

}
