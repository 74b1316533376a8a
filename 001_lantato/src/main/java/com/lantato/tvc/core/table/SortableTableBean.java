package com.lantato.tvc.core.table;

/**
 * Sort modes are kept per column and ordered, so the order in which modes are added or set decides
 * the sort priority.
 */
public interface SortableTableBean<T extends TableData> extends TableBean<T> {

    /** 
     * Constant for mode in the sort order indicating not sorted
     * @see #getSortMode(int) 
     * @see #getSortMode(String) */
    public static final int MODE_NOT_SORTED = 0;

    /** 
     * Constant for mode in the sort order indicating ascending sortation
     * @see #getSortMode(int) 
     * @see #getSortMode(String) */
    public static final int MODE_ASCENDING = 1;

    /** 
     * Constant for mode in the sort order indicating descending sortation
     * @see #getSortMode(int) 
     * @see #getSortMode(String) */
    public static final int MODE_DESCENDING = 2;

    /**
     * Clears all sort modes for this table.
     */
    public void clearSortModes();

    /**
     * Adds a sort mode for a column with the given name.
     * Takes no action if the column does not exist.
     * @param colName non-html formatted column name
     * @param sortMode sort mode
     */
    public void addSortMode(String colName, int sortMode);

    /**
     * Adds a sort mode for the column at the given column index.
     * Takes no action if the column does not exist.
     * @param colIndex column index
     * @param sortMode sort mode
     */
    public void addSortMode(int colIndex, int sortMode);

    /**
     * Sets the sort mode for the column with the given name to the new sort mode.
     * Adds this as the only sort mode if the column is unmapped in this table.
     * Takes no action if this table does not have the column.
     * @param colName non-html formatted column name
     * @param sortMode sort mode 
     */
    public void setSortMode(String colName, int sortMode);

    /**
     * Sets the sort mode for the column at the given index to the new sort mode.
     * Adds this as the only sort mode if the column is unmapped in this table.
     * Takes no action if this table does not have a column at the given index.
     * @param colIndex column index
     * @param sortMode sort mode
     */
    public void setSortMode(int colIndex, int sortMode);

    /**
     * Gets the sort mode for the column with the given name.
     * @param name non-html formatted column name
     * @return the sort mode for the column if it has one, otherwise {@link #MODE_NOT_SORTED}.
     */
    public int getSortMode(String name);

    /**
     * Gets the sort mode for the column at the given column index.
     * @param colIndex column index
     * @return the sort mode for the column if it has one, otherwise {@link #MODE_NOT_SORTED}.
     */
    public int getSortMode(int colIndex);

    /**
     * Gets whether there is a sort mode for the column with the given name.
     * @param colName non-html formatted column name
     * @return true if the column has a sort mode
     */
    public boolean isSorted(String colName);

    /**
     * Gets whether there is a sort mode for the column at the given column index.
     * @param colIndex column index
     * @return true if the column has a sort mode
     */
    public boolean isSorted(int colIndex);

    /**
     * Gets whether this table has sort modes.
     * @return true if this table has columns with sort modes
     */
    public boolean hasSortModes();

    /**
     * Gets an int array with indexs for columns in this table sorted in the sort order.
     * @return array int array with indexs for this table's columns sorted in the sort order
     */
    public int[] getSortOrder();

    /**
     * Gets an String array with names for columns in this table sorted in the sort order.
     * @return array String array with names for this table's columns sorted in the sort order
     */
    public String[] getSortOrderByName();

    /**
     * Gets whether this table supports sorting or not.
     * 
     * @return true if this table supports sorting
     */
    public boolean isSortSupported();

}
