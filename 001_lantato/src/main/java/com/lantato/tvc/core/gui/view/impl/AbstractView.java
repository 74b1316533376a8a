/*
 * Base view that tracks the chosen table name and filter names, loads the table and filter objects
 * lazily, and tells registered listeners when either changes. Changing the table or filters drops
 * the cached object and fires an event; the next getActiveTable or getFilters call rebuilds it
 * from the active names. Subclasses supply the names, role and menus, plus a createCopy that
 * copy() completes with the shared state. Table and filter state is guarded by the view's monitor,
 * and the listener list by its own lock.
 */
package com.lantato.tvc.core.gui.view.impl;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.aef.env.Environment;
import com.lantato.tvc.core.db.filter.Filters;
import com.lantato.tvc.core.gui.table.Table;
import com.lantato.tvc.core.gui.table.TableFactory;
import com.lantato.tvc.core.gui.view.View;
import com.lantato.tvc.core.gui.view.ViewEvent;
import com.lantato.tvc.core.gui.view.ViewListener;
import com.lantato.tvc.core.structure.Expander;
import com.lantato.tvc.core.structure.expand.FilterExpander;
import com.lantato.tvc.core.util.CompareUtils;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.log4j.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * An AbstractView takes the responsibility of handling table changes and filter
 * changes and also for managing the change listeners
 */
public abstract class AbstractView implements View
{
    private static final Logger logger = Logger.getLogger(AbstractView.class);
    
    protected AbstractView()
    {
    }
    
    /**
     * Cached loaded table; null until getActiveTable loads it, and reset to null by each table
     * change.
     */
    protected Table table;
    /**
     * Cached filter objects built from activeFilters; null means getFilters must rebuild them.
     */
    protected Filters filters;
    private List<ViewListener> listeners = new ArrayList<ViewListener>();
    /**
     * One event object is reused for every notification; copy() gives each copy its own, so the
     * event source is the copy.
     */
    private ViewEvent viewEvent = new ViewEvent(this);
    private String[] activeFilters;
    private String activeTableName;
    private TableFactory tableFactory;
    private Expander expander;

    @Override
    public String getActiveTableName()
    {
        return activeTableName;
    }

    @Override
    public String[] getActiveFilterNames()
    {
        return activeFilters;
    }

    @Override
    public abstract String getName();

    @Override
    public abstract String getDisplayName(Locale locale);

    /**
     * Redeclared without a throws clause, so subclasses cannot throw the checked TVCException
     * here, which lets isTableAvailable and changeFiltersImpl call it without handling one.
     */
    @Override
    public abstract String[] getAvailableTableNames();

    @Override
    public abstract String[] getAvailableFilterNames();

    @Override
    public abstract String getRoleName();

    @Override
    public abstract String getContextMenuName();

    @Override
    public abstract String getToolBarName();

    /**
     * Not synchronized itself; the work runs in the synchronized changeTableImpl.
     */
    @Override
    public void changeTable(String name)
    {
        changeTableImpl(name);
    }

    private synchronized void changeTableImpl(String name)
    {
        if ( logger.isDebugEnabled() )
        {
            logger.debug("Changing table [table=" + name + "]");
        }

        // Nothing happens when the loaded table already has this name; when no table is loaded
        // yet, the event fires even if name equals the current activeTableName.
        if ( (table == null) || (!table.getName().equals(name)) )
        {
            // The cached table is dropped before the availability check, so even a rejected name
            // leaves no table loaded, and the next getActiveTable reloads the still-active one.
            table = null;
            
            if( isTableAvailable(name) )
            {
                activeTableName = name;
                fireTableChangedEvent();
            }
            else
            {
                logger.warn("Coult not change table to '" + name + 
                        "' since it is not among the available table names");
            }
        }
    }
    
    /**
     * Linear search of getAvailableTableNames(); a null list means no name is available here,
     * which ConfigurableView overrides.
     */
    protected boolean isTableAvailable(String name)
    {
        String[] available = getAvailableTableNames();
        if ( available != null )
        {
            for (String element : available)
            {
                if ( name.equals(element) )
                {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public synchronized Table getActiveTable(Environment env) throws TVCException
    {
        // Lazy load through getTableFactory(); without an active table name only a warning is
        // logged and null is returned.
        if ( table == null )
        {
            String tableName = getActiveTableName();
            if ( tableName != null )
            {
                table = getTableFactory().loadTable(tableName, env);
            }
            else
            {
                logger.warn("The view '" + getName() + "' does not have a default table");
            }
        }
        return table;
    }

    @Override
    public synchronized void changeFilters(String[] filters)
    {
        changeFiltersImpl(filters);
    }

    private synchronized void changeFiltersImpl(String[] filters)
    {
        // When avail is null no checking is done and the given names are taken as they are.
        String[] avail = getAvailableFilterNames();
        if ( avail != null )
        {
            int nonExisting = 0;
            // The caller's array is changed in place, with each name not in avail set to null.
            // Example: avail {A, B} and filters {A, C} give {A}; filters {C} leave nothing, so all
            // of avail, {A, B}, becomes active.
            for ( int i = 0; i < filters.length; i++ )
            {
                if ( !StringUtils.contains(avail, filters[i]) )
                {
                    filters[i] = null;
                    nonExisting++;
                }
            }
            if ( nonExisting > 0 )
            {
                logger.info("Tried to change filter to a filter that isn't 'available'. " +
               		"Fixing this...");
               filters = StringUtils.removeNulls(filters);
               if ( filters.length == 0 )
               {
                   filters = avail;
               }
            }
        }
        
        // Only a real change clears the cached Filters and notifies listeners; setting the same
        // names again does nothing.
        if ( CompareUtils.compare(filters, activeFilters) != 0 )
        {
            if ( logger.isDebugEnabled() )
            {
                logger.debug("Changing filters [filters=" +
                        StringUtils.concat(filters, ", ") + "]");
            }

            activeFilters = filters;
            this.filters = null;
            fireFiltersChangedEvent();
        }
    }

    @Override
    public synchronized Filters getFilters()
    {
        // Built lazily from the active names; with no active names the view falls back to empty
        // filters and records an empty name list.
        if ( filters == null )
        {
            try 
            {
                String[] names = getActiveFilterNames();
                if ( names != null && names.length > 0 )
                {
                    filters = Filters.getFilters(getRoleName(), names);
                }
                else
                {
                    activeFilters = StringUtils.EMPTY_STRING_ARRAY;
                    filters = Filters.EMPTY_FILTERS;
                }
            }
            catch ( TVCException t )
            {
                // If loading fails, the first available filter alone is tried next, and if that
                // fails too the view ends with no filters; in both cases activeFilters is
                // rewritten without firing filtersChanged.
                logger.error("Unable to get filters from role [role=" + 
                        getRoleName() + ", filters=" + 
                        StringUtils.concat(getActiveFilterNames(), ", ") +
                        "]", t);
                String[] names = getAvailableFilterNames();
                if ( names != null && names.length > 0 )
                {
                    try
                    {
                        filters = Filters.getFilters(getRoleName(), names[0]);
                        activeFilters = new String[] { names[0] };
                        return filters;
                    }
                    catch (TVCException t2)
                    {
                    }
                }
                activeFilters = StringUtils.EMPTY_STRING_ARRAY;
                filters = Filters.EMPTY_FILTERS;
            }
        }
        return filters;
    }

    @Override
    public synchronized Filters getAvailableFilters()
    {
        try
        {
            String[] names = getAvailableFilterNames();
            if ( names != null && names.length > 0 )
            {
                return Filters.getFilters(getRoleName(), names);
            }
        }
        catch (TVCException t)
        {
            logger.warn("Unable to get the available filter", t);
        }
        return Filters.EMPTY_FILTERS;
    }

    @Override
    public void addViewListener(ViewListener listener)
    {
        synchronized (listeners)
        {
            // Null and duplicate listeners are ignored, so each listener is notified at most once
            // per change.
            if ( listener != null && !listeners.contains(listener) )
            {
                listeners.add(listener);
            }
        }
    }

    @Override
    public void removeViewListener(ViewListener listener)
    {
        synchronized (listeners)
        {
            // Removes every occurrence; an unregistered listener leaves the list unchanged.
            while ( listeners.contains(listener) )
            {
                listeners.remove(listener);
            }
        }
    }

    protected void fireTableChangedEvent()
    {
        // Listeners are called while the listener list is locked, in the order they were added.
        synchronized(listeners)
        {
            for ( ViewListener l : listeners )
            {
                l.tableChanged(viewEvent);
            }
        }
    }

    protected void fireFiltersChangedEvent()
    {
        synchronized(listeners)
        {
            for ( ViewListener l : listeners )
            {
                l.filtersChanged(viewEvent);
            }
        }
    }

    protected abstract AbstractView createCopy() throws TVCException;
    
    protected void onClone(AbstractView view)
    {
    }
    
    /**
     * createCopy first builds the subclass-specific part. Then filters, active filter names and
     * the loaded table are copied, the table factory and expander are shared by reference, and
     * listeners are not carried over. onClone runs last, so it sees the finished copy.
     */
    @Override
    public final View copy() throws TVCException
    {
        AbstractView copy = createCopy();

        if ( filters != null )
        {
            copy.filters = filters.copy();
        }

        if ( activeFilters != null )
        {
            copy.activeFilters = (String[]) activeFilters.clone();
        }

        copy.viewEvent = new ViewEvent(copy);
        copy.listeners = new ArrayList<ViewListener>();

        copy.activeTableName = activeTableName;
        if ( table != null )
        {
            copy.table = table.copy();
        }
        
        copy.tableFactory = tableFactory;
        copy.expander = expander;
        
        onClone(copy);

        return copy;
    }

    @Override
    public synchronized TableFactory getTableFactory()
    {
        // An unset factory falls back to the global TableFactory instance on each call, without
        // storing it.
        if ( tableFactory == null )
        {
            return TableFactory.getInstance();
        }
        return tableFactory;
    }

    @Override
    public void setTableFactory(TableFactory tableFactory)
    {
        this.tableFactory = tableFactory;
    }

    @Override
    public void setExpander(Expander expander)
    {
        this.expander = expander;
    }

    @Override
    public Expander getExpander()
    {
        // Without an explicit expander, the combinable filter expander from FilterExpander is
        // used.
        if ( expander == null )
        {
            return FilterExpander.getCombinableFilterInstance();
        }
        return expander;
    }
}
