package com.lantato.tvc.core.table;

import java.util.List;
import java.util.Map;

/**
 * Table bean handling simple flat tables, i.e. a single table with table
 * data that is not associated with other table data except in a list
 * order.
 * 
 * The task of a flat table bean is to add the table data with the 
 * correct values so that the table can be loaded and evaluated like 
 * any ordinary table.
 *
 */
public interface FlatTableBean extends TableBean<TableData> {

    /**
     * Removes all table data from this bean.
     */
    public void clearTableData();

    /**
     * Each map becomes one table data holding the map's entries.
     */
    public void addTableData(List<Map<Object, Object>> dataList);

    public void addTableData(String[] objectIds);

    /**
     * The two arrays are read in parallel, so they are expected to have the same length.
     */
    public void addTableData(String[] relationshipIds, String[] objectIds);

    public TableData addTableData(String relationshipId, String objectId);

    /**
     * Unlike addTableData, set replaces the existing table data.
     */
    public void setTableData(List<Map<Object, Object>> dataList);

    public void setTableData(String[] objectIds);
    
    public void setTableData(String[] relationshipIds, String[] objectIds);

}
