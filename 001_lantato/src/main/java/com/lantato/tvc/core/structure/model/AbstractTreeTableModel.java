/*
 * Base tree table model with empty defaults: no columns, no values, no editing, no parent, and
 * every child reported as from its parent. Subclasses supply the roots. It keeps a list of
 * listeners and notifies them of content changes, node insertions and node removals. Adding,
 * removing and firing are all synchronized on the model itself.
 */
package com.lantato.tvc.core.structure.model;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.table.model.AbstractTableColumnModel;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractTreeTableModel extends AbstractTableColumnModel
    implements TreeTableModel
{
    private final List<TreeTableModelListener> listeners =
        new ArrayList<TreeTableModelListener>();

    public void refresh()
    {
        // Do nothing
    }

    public String getViewName()
    {
        return null;
    }

    public int getColumnCount()
    {
        return 0;
    }

    public boolean isCellEditable(Object node, int column)
    {
        return false;
    }
    
    public void setValueAt(Object value, Object node, int column)
        throws TVCException
    {
        // Do nothing
    }

    public Object getValueAt(Object node, int column)
    {
        return null;
    }
    
    public abstract Object getRoot(int index);
    
    public abstract int getRootCount();

    public boolean isFrom(Object parent, Object child)
    {
        return true;
    }

    public Object getParent(Object node)
    {
        return null;
    }
    
    /**
     * Compares by identity rather than equals, calling getRoot for each index in turn.
     */
    protected boolean isRoot(Object o)
    {
        for (int i=0; i<getRootCount(); i++)
        {
            if (getRoot(i) == o)
                return true;
        }
        
        return false;
    }

    /**
     * Null listeners are ignored. A listener added twice is kept twice and notified twice, and
     * removing it once leaves one copy.
     */
    public void addTreeTableModelListener(TreeTableModelListener l)
    {
        if (l != null)
        {
            synchronized (this)
            {
                this.listeners.add(l);
            }
        }
    }

    public void removeTreeTableModelListener(TreeTableModelListener l) 
    {
        if (l != null)
        {
            synchronized (this)
            {
                this.listeners.remove(l);
            }
        }
    }

    /**
     * The emptiness check runs outside the lock, then the loop runs under it. One event object is
     * shared by all listeners, which are called in the order they were added.
     */
    protected void fireTableContentChanged()
    {
    	if (!this.listeners.isEmpty())
        {
        	synchronized (this)
        	{
                TreeTableModelEvent event = new TreeTableModelEvent(this);
                
        		for (int i=0; i<this.listeners.size(); i++)
        		{
        			TreeTableModelListener l = this.listeners.get(i);
                    
        			l.tableContentChanged(event);
        		}
        	}
        }
    }
     
    /**
     * Passes the parent and the inserted node to each listener with the same shared event.
     */
    public void fireTreeNodeInserted(Object parent, Object node)
    {
    	if (!this.listeners.isEmpty())
        {
        	synchronized (this)
        	{
                TreeTableModelEvent e = new TreeTableModelEvent(this);
                
        		for (int i=0; i<this.listeners.size(); i++)
        		{
        			TreeTableModelListener l = this.listeners.get(i);
                    
        			l.treeNodeInserted(e, parent, node);
        		}
        	}
        }
    }
    
    public void fireTreeNodeRemoved(Object node)
    {
        if (!this.listeners.isEmpty())
        {
            synchronized (this)
            {
                TreeTableModelEvent e = new TreeTableModelEvent(this);
                
                for (int i=0; i<this.listeners.size(); i++)
                {
                    TreeTableModelListener l = this.listeners.get(i);
                    
                    l.treeNodeRemoved(e, node);
                }
            }
        }
    }
}
