package com.lantato.tvc.core.table;

import java.util.Iterator;

/**
 * An extended {@link TableBean} which has pagination support. This makes it possible to evaluate
 * only a page of the table data each time allowing for better performance (resources as well as
 * time).
 * 
 * Pagination of a table makes it divided into several pages, where each page contains a subset of
 * the total table data. The number of table data objects for a page is defined by the pagination
 * range.
 * 
 * Pagination is only possible if the table data can be determined in advance using queries and if
 * the position of a table data object in the table can be evaluated in a query.
 */
public interface PaginatedTableBean<T extends TableData> extends TableBean<T> {

    /**
     * Gets if pagination is supported or not.
     * 
     * @return true if this table is paginated table
     */
    public boolean isPaginationSupported();

    /**
     * Gets if pagination is currently activated or not.
     * 
     * @return true if pagination is currently activated
     */
    public boolean isPaginated();

    /**
     * Sets pagination to be activated or not.
     * 
     * @param paginated if pagination is to be activated or not
     */
    public void setPaginated(boolean paginated);

    /**
     * Gets the number of pages for this table.
     * 
     * The total number for table data objects for this table divided by the pagination range,
     * rounded up to the next integer.
     */
    public int getPageCount();

    /**
     * Gets the number of table data objects for each page.
     */
    public int getPageTableDataRange();

    /**
     * Sets the number of table data objects for each page.
     */
    public void setPageTableDataRange(int range);

    /**
     * Gets the pagination threshold, i.e. at which number of table data objects pagination should
     * be performed.
     */
    public int getPaginationThreshold();

    /**
     * Sets the pagination threshold, i.e. at which number of table data objects pagination should
     * be performed.
     */
    public void setPaginationThreshold(int threshold);

    /**
     * Gets an iterator for the page table data objects in range of the current page, i.e. table
     * data in the same way as for {@link TableBean#getTableData()} but in range of the current
     * page.
     * 
     * It is the same objects that will be returned but not the same iterator objects.
     * 
     * @see #getCurrentPage()
     */
    public Iterator<T> getPageTableData();

    /**
     * Gets the current page of the paginated table.
     */
    public int getCurrentPage();

    /**
     * Sets the current page of the paginated table.
     */
    public void setCurrentPage(int page);

    /**
     * Gets this pagination will always apply pagination or if it can fallback into client side
     * pagination.
     * 
     * If this is true client side pagination will not be applied even if pagination is not
     * activated or if the pagination threshold has not been reached.
     */
    public boolean isPaginationForced();

    /**
     * Returns the same table but as non paginated. This might change the structure of the table,
     * i.e. initial table data etc.
     */
    public TableBean<T> asNonPaginatedTable();

    /**
     * Gets whether we should limit evaluation only on the table data from the current page or all table
     * data.
     */
    public boolean isOnlyEvaluateCurrentPage();

    /**
     * Sets whether we should limit evaluation only on the table data from the current page or all table
     * data.
     */
    public void setOnlyEvaluateCurrentPage(boolean onlyEvaluateCurrentPage);

    /**
     * Adds listener that will listen to events related to the pagination of this table.
     * 
     * @param listener to be added
     */
    public void addPaginationChangeListener(PaginationChangeListener listener);

    /**
     * Removes listener that will listen to events related to the pagination of this table.
     * 
     * @param listener to be removed
     */
    public void removePaginationChangeListener(PaginationChangeListener listener);
}
