/*
 * Table bean whose rows mirror a TableModel. A TableRowImplList holds the row objects and is kept
 * in step with the model through a listener. Model inserts and removals are applied to the row
 * list and followed by an evaluated event. Inserts also mark the table to sort on validate, and
 * content changes resort the list. The listener holds the bean only weakly and unregisters itself
 * on the first event after the bean has been collected. Copies either share the source's row list
 * or build their own with their own listener.
 */
package com.lantato.tvc.core.table.model;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.gui.table.Column;
import com.lantato.tvc.core.table.TableData;
import com.lantato.tvc.core.table.group.GroupDefs;
import com.lantato.tvc.core.table.group.GroupStructureBean;
import com.lantato.tvc.core.table.group.impl.GroupStructureBeanFromModel;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Iterator;

public class TableBeanWithModelImpl extends TableBeanWithModelBaseImpl<TableData> implements TableBeanWithModel {

    private final TableRowImplList data;

    public TableBeanWithModelImpl(TableModel model) {
    	super(model);
        data = new TableRowImplList(this);
        model.addTableModelListener(new Listener(this));
    }

    public TableBeanWithModelImpl(TableBeanWithModelImpl copy) {
        this(copy, true);
    }

    /**
     * A deep copy gets its own row list built from the source's and registers its own model
     * listener. A shallow copy shares the source's row list object and registers no listener.
     */
    private TableBeanWithModelImpl(TableBeanWithModelImpl copy, boolean deep) {
    	super(copy, deep);
        if (deep) {
            data = new TableRowImplList(this, copy.data);
            copy.getModel().addTableModelListener(new Listener(this));
        }
        else {
            data = copy.data;
        }
    }

    @Override
	public TableModel getModel() {
        // The model passed to the constructor is held by the base class as its column model, and
        // is read back and cast here.
        return (TableModel)getTableColumnModel();
    }

    @Override
    protected TableBeanWithModelBaseImpl<TableData> createClone(boolean deep) {
        return new TableBeanWithModelImpl(this, deep);
    }

    private static class Listener implements TableModelListener {

        private final Reference<TableBeanWithModelImpl> ref;
        
        public Listener(TableBeanWithModelImpl table) {
            // A weak reference, so the model's listener list does not keep the bean reachable.
            ref = new WeakReference<TableBeanWithModelImpl>(table);
        }

        public TableBeanWithModelImpl getTable() {
            return ref.get();
        }
        
        @Override
		public void tableRowsInserted(TableModelEvent e, int index, int count) {
            TableBeanWithModelImpl table = getTable();
            if (table == null) {
                // Once the bean has been collected, the listener removes itself on the next model
                // event.
                e.getModel().removeTableModelListener(this);
            }
            else {
                table.data.insert(index, count);
                table.setSortOnValidate();
                table.fireTableEvaluated();
            }
        }

        @Override
		public void tableRowsRemoved(TableModelEvent e, int index, int count) {
            TableBeanWithModelImpl table = getTable();
            if (table == null) {
                e.getModel().removeTableModelListener(this);
            }
            else {
                table.data.remove(index, count);
                table.fireTableEvaluated();
            }
        }

        @Override
		public void tableContentChanged(TableModelEvent e) {
            TableBeanWithModelImpl table = getTable();
            if (table == null) {
                e.getModel().removeTableModelListener(this);
            }
            else {
                table.data.sort();
                table.fireTableEvaluated();
            }
        }
    }

    @Override
    protected synchronized void updateCellCount() {
        for (TableRowImpl row : data.getRows()) {
            row.updateCellCount();
        }
    }

    /**
     * The model is refreshed before the base invalidation runs.
     */
    @Override
	public void invalidate() {
    	getModel().refresh();
        super.invalidate();
    }

    @Override
    protected void sort() throws TVCException {
        data.sort();
        fireTableSortedEvent();
    }
    
    @Override
    public synchronized Iterator<TableData> getTableData() {
    	// Iterates over the rows array as it is at the time of the call.
    	return Arrays.<TableData>asList(data.getRows()).iterator();
    }
    
    @Override
    public synchronized TableData getTableDataAt(int index) {
    	return data.getRows()[index];
    }
    
    @Override
    public synchronized int getTableDataCount() {
    	return data.getRows().length;
    }
    
    @Override
    public synchronized boolean hasTableData() {
    	return (data.getRows().length > 0);
    }

	@Override
	public int getTableModelColumnIndex(Column column) {
		// These casts require columns and row data created by this bean; any other implementation
		// causes a ClassCastException.
		return ((TableColumnImpl)column).getColumnIndex();
	}

	@Override
	public int getTableModelRowIndex(TableData data) {
		return ((TableRowImpl)data).getRowIndex();
	}

	@Override
	protected GroupStructureBean createGroupStructureBean(GroupDefs groups, boolean onlyShowLeafs) throws TVCException {
		return new GroupStructureBeanFromModel(this, groups, onlyShowLeafs);
	}

}
