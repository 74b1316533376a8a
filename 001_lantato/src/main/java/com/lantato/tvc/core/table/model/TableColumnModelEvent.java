/*
 * Change event whose source is the TableColumnModel that changed; getModel casts the source back
 * to that type.
 */
package com.lantato.tvc.core.table.model;

import java.util.EventObject;

public class TableColumnModelEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    public TableColumnModelEvent(final TableColumnModel source) {
        super(source);
    }

    public TableColumnModel getModel() {
        return (TableColumnModel) getSource();
    }

}
