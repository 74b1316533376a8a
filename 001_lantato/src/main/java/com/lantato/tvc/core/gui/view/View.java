package com.lantato.tvc.core.gui.view;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.aef.env.Environment;
import com.lantato.tvc.core.db.filter.Filters;
import com.lantato.tvc.core.gui.table.Table;
import com.lantato.tvc.core.gui.table.TableFactory;
import com.lantato.tvc.core.structure.Expander;

import java.util.Locale;

/**
 * A view is a concept for combine a certain table with a 
 * filter for a certain role. 
 */
public interface View
{
    /**
     * Name that identifies this view; implementations also use it as the display name fallback.
     */
    public String getName();
    
    public String getDisplayName(Locale locale);
    
    public String getRoleName();
    
    /**
     * Changes the view filters. Ensure that the filters belong to the same {@link #getRoleName() role}.
     * 
     * @param filters	Array of filter names (each filter name must of course exist beneath the role that the view uses) 
     *
     */
    public void changeFilters(String[] filters) throws TVCException;

    /**
     * Returns the names of all the names of all the filters that are available for this view.
     * 
     * @return list of filter names.
     * @throws TVCException
     *
     */
    public String[] getAvailableFilterNames() throws TVCException;
    
    /**
     * Returns the active filters that are associated with this view
     * 
     * @return	{@link Filters} 
     */
    public Filters getFilters();

    /**
     * Gets the available filters, i.e. the filters that the current user can choose between for current role.
     * 
     * @return	{@link Filters}
     *
     */
    public Filters getAvailableFilters();
    
    /**
     * Returns the names of the active (current visible) filter names
     * 
     * @return	filter names
     *
     */
    public String[] getActiveFilterNames();

    /**
     * Returns the names of all tables that are available 
     * 
     * @return	Array of table names
     * @throws TVCException
     */
    public String[] getAvailableTableNames() throws TVCException;

    /**
     * Changes to table to one of the available tables
     * 
     * @param tableName	name of table
     * @throws TVCException
     */
    public void changeTable(String tableName) throws TVCException;
    
    /**
     * Name of the table that getActiveTable loads when no table is loaded yet; may be null.
     */
    public String getActiveTableName();

    /**
     * Gets the active table. The table is loaded if this has not yet occurred.  
     * 
     * @param env
     * @return	Loaded table
     */
    public Table getActiveTable(Environment env) throws TVCException;


    public String getContextMenuName();
    
    public String getToolBarName();
    
    /**
     * Adds a listener for table and filter changes
     * 
     * @param listener	listener to notify
     *
     */
    public void addViewListener(ViewListener listener);
    
    /**
     * Removes a view listener
     * 
     * @param listener	listener to remove
     *
     */
    public void removeViewListener(ViewListener listener);
    
    /**
     * Returns an independent view that shares no listeners with this one.
     */
    public View copy() throws TVCException;

    public TableFactory getTableFactory();

    /**
     * A null factory makes the view fall back to the shared TableFactory instance.
     */
    public void setTableFactory(TableFactory tableFactory);

    public Expander getExpander();

    /**
     * A null expander makes the view fall back to a combinable filter expander.
     */
    public void setExpander(Expander expander);

    public String getDisplayMode();
}
