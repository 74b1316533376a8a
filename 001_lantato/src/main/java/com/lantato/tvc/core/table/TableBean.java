package com.lantato.tvc.core.table;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.aef.env.Environment;
import com.lantato.tvc.core.db.aef.env.EnvironmentSupport;
import com.lantato.tvc.core.db.inquiry.InquirySupport;
import com.lantato.tvc.core.db.jpo.JPOSupport;
import com.lantato.tvc.core.gui.menubar.ContextMenuSupport;
import com.lantato.tvc.core.gui.menubar.MenuBarSupport;
import com.lantato.tvc.core.gui.page.PageConfigSupport;
import com.lantato.tvc.core.gui.table.Cell;
import com.lantato.tvc.core.gui.table.Column;
import com.lantato.tvc.core.gui.view.ViewSupport;
import com.lantato.tvc.core.util.AttributeSupport;

import java.util.Iterator;
import java.util.List;

/**
 * <p>
 * Class TableBean stores table data, a selected set of attributes from the
 * objects for each column and other necessary information to build a TVC Table.
 * TVC Table is a GUI object to show tabular data in a GUI environment. 
 * </p><p>
 * A table consists of a number of columns (see {@link Column} objects) with information 
 * retrieved from {@link TableData} objects. Each {@link TableData} in turn holds several attributes 
 * related to an object and/or a relationship. A column holds cell values 
 * extracted from the {@link TableData} with the same properties (attributes) in the form 
 * of {@link Cell}s. The number of rows in a table is always equal to the number of {@link TableData}s. 
 * </p><p>  
 * A table can have a header and a sub header.
 * It can also have a parent table {@link #getParent()}.
 * A table can be validated and invalidated {@link #isValid()},{@link #validate(com.lantato.tvc.core.db.aef.env.Environment)}, {@link #invalidate()}.
 * </p>
 *  
 * @see VisibleTableDataFilter
 * @see TableData
 * @see Column
 * @see Cell
 */
public interface TableBean<T extends TableData> extends ViewSupport, MenuBarSupport, ContextMenuSupport,
    InquirySupport, JPOSupport, EnvironmentSupport, AttributeSupport, PageConfigSupport, TableDataProvider<T>,
    Cloneable {

  /**
   * Visible table data filters decide which rows isVisible and getVisibleTableData return.
   */
  public void addVisibleTableDataFilter(
    VisibleTableDataFilter filter);

  public void removeVisibleTableDataFilter(
    VisibleTableDataFilter filter);

  public boolean hasVisibleTableDataFilter(
    VisibleTableDataFilter filter);

  public void clearVisibleTableDataFilter();

  public Iterator<VisibleTableDataFilter> getVisibleTableDataFilters();

  /**
   * Returns only the filters of the given class.
   */
  public Iterator<VisibleTableDataFilter> getVisibleTableDataFilters(
    Class<? extends VisibleTableDataFilter> filterClass);

  /**
   * Checks the row against the visible table data filters added to this table.
   */
  public boolean isVisible(TableData data);

  /**
   * Clones this TableBean creating a new TableBean with the same values.
   * @return new TableBean (as Object) with the same values.
   */
  public Object clone();

  /**
   * Gets if this table is valid or not.
   * 
   * A table becomes invalid when a visual or functional change happens. Its tasks are to avoid
   * unnecessary calls such as unnecessary evaluations.
   * 
   * @return true if this {@link TableBean}' state is valid
   */
  public boolean isValid();

  /**
   * Invalidates the table.
   */
  public void invalidate();
  
  /**
   * Validates the table.
   * <p>
   * When a table's state is invalid. This method should do all the necessary computations given in the parameter {@link Environment environment} 
   * .e.g., initialises the table data, columns and cells.
   * So that when the table becomes valid all the necessary information is made available in this object.   
   * </p>
   *
   * @param environment the environment to use
   */
  public void validate(Environment environment) throws TVCException;

  /**
   * Gets an iterator for all {@link TableData}s
   * @return iterator for all this TableData
   */
  @Override
  public Iterator<T> getTableData();

  /**
   * Gets an iterator for the {@link TableData}s for the visible rows.
   * 
   * @return iterator for the visible {@link TableData}s
   */
  public Iterator<T> getVisibleTableData();

  /**
   * Gets an iterator for the selected {@link TableData}s
   * @return iterator for the selected {@link TableData}
   */
  public Iterator<T> getSelectedTableData();

  /**
   * Gets an iterator for the {@link TableData}s that requires evaluation
   * @return iterator for the TableData requiring evaluation
   */
  public Iterator<T> getEvaluationRequiredTableData();

  /**
   * Gets an iterator for the {@link TableData}s that get displayed
   * by taking into account any applied filters.
   * @return iterator for the displayed {@link TableData}
   */
  public Iterator<T> getDisplayedTableData();

  /**
   * Gets an iterator for the {@link TableData}s, filtered by the given filter.
   * @return iterator for the filtered {@link TableData}
   */
  public Iterator<T> getFilteredTableData(TableDataFilter filter);

  /**
   * Gets an iterator for the table data with the given object id.
   * @return iterator for the matching table data
   */
  Iterator<T> getTableData(String objectId);

  /**
   * Gets an iterator for the table data with the given object id and relationship id.
   * @return iterator for the matching table data
   */
  Iterator<T> getTableData(String objectId, String relId);

  /**
   * Removes this exact row.
   */
  public void removeTableData(TableData data);

  /**
   * Removes all the rows with the given object id.
   * @param objectId id of the object for which its rows have to be removed.
   */
  public void removeTableData(String objectId);

  /**
   * Removes a row having given object id and relId.
   * @param objectId object id
   * @param relId id of the relationship
   */
  public void removeTableData(String objectId, String relId);

  /**
   * Gets a row {@link TableData} at the given index.
   * @param index index of the row
   * @return {@link TableData} at the given index
   */
  public TableData getTableDataAt(int index);

  /**
   * Retrieves the row with the given unique row id.  This id can be used to link to rows in different views of the data.
   *
   * @param rowId
   *            The unique row id.
   * @return the row at the given row id, null if no row can be found
   */
  public TableData getTableDataWithId(long rowId);

  /**
   * Gets number of rows.
   * @return number of rows
   */
  public int getTableDataCount();

  /**
   * Gets the number of visible rows.
   * @return number of visible rows
   */
  public int getVisibleTableDataCount();

  /**
   * Gets the number of selected rows.
   * @return number of selected rows
   */
  public int getSelectedTableDataCount();

  /**
   * Gets the number of {@link TableData}s that needs evaluation.
   * @return number of {@link TableData}s that needs evaluation
   */
  public int getEvaluationRequiredTableDataCount();

  /**
   * Gets the number of {@link TableData}s that will actually be displayed.
   * @return number of displayed {@link TableData}
   */
  public int getDisplayedTableDataCount();

  /**
   * Gets the number of filtered {@link TableData}s filtered by the given filter.
   * @param filter TableDataFilter
   * @return number of filtered rows
   */
  public int getFilteredTableDataCount(TableDataFilter filter);

  /**
   * When the rows are more then 0 returns <i>true</i>.
   * @return true if rows are more than 0
   */
  public boolean hasTableData();

  /**
   * Gets an iterator for the {@link Column}s in the table.
   * @return Iterator for the {@link Column}s
   */
  public Iterator<Column> getColumns();

  /**
   * The same columns as getColumns, returned as a list.
   */
  public List<Column> getColumnList();

  /**
   * Gets an iterator for the {@link Column}s that are visible in the table.
   * @return Iterator for the visible {@link Column}s
   */
  public Iterator<Column> getVisibleColumns();

  /**
   * Gets if the column is visible or not.
   * 
   * @param column {@link Column} to be checked with.
   * @return true if the column is visible
   */
  public boolean isVisibleColumn(Column column);

  /**
   * The index counts visible columns only, so it can differ from the index used by getColumnAt.
   */
  public Column getVisibleColumnAt(int columnIndex);

  /**
   * Gets the number of visible columns.
   * @return number of visible columns
   */
  public int getVisibleColumnCount();

  /**
   * Looks up only among the visible columns.
   */
  public Column getVisibleColumnByName(String columnName);

  /**
   * Gets {@link Column} at the given column index.
   * @param columnIndex index of the column
   * @return {@link Column} at the given index
   */
  public Column getColumnAt(int columnIndex);

  /**
   * Gets a {@link Column} with the given column name.
   * @param columnName non-HTML formatted name of the column
   * @return {@link Column} with the given name
   */
  public Column getColumnByName(String columnName);

  /**
   * Gets the number of columns.
   * @return number of columns
   */
  public int getColumnCount();

  /**
   * Gives the index of the column in the full column list.
   */
  public int getColumnIndex(Column column);

  /**
   * Gets a cell of this table.
   * @param rowIndex rowIndex of the cell
   * @param columnIndex columnIndex of the cell
   * @return the cell at the given position
   */
  public Cell getCellAt(int rowIndex, int columnIndex);

  /**
   * Gets if this table has a cell at the given rowIndex and columnIndex.
   * @param rowIndex rowIndex to check for
   * @param columnIndex columnIndex to check for
   * @return true the table has a cell at the given rowIndex and columnIndex
   */
  public boolean hasCellAt(int rowIndex, int columnIndex);

  /**
   * Listeners receive the events declared in TableListener; TableAdapter supplies empty defaults
   * for them.
   */
  public void addTableListener(
    TableListener listener);

  public void removeTableListener(
    TableListener listener);

  public Iterator<TableListener> getTableListeners();

  public void addTableClonedListener(
      TableClonedListener listener);

  public void removeTableClonedListener(
      TableClonedListener listener);

  public Iterator<TableClonedListener> getTableClonedListeners();

  public void addTableNavigateListener(
      TableNavigateListener listener);

  public void removeTableNavigateListener(
      TableNavigateListener listener);

  public Iterator<TableNavigateListener> getTableNavigateListeners();

  /**
   * Gets a NavigationHandler for navigation this table.
   * 
   * @param id current navigation.
   * @return a navigation handler for this table
   */
  @Deprecated
  public NavigationHandler getNavigationHandler(Environment env, String id)
      throws TVCException;

  /**
   * Gets a NavigationHandler for navigation this table.
   * 
   * @param id current navigation.
   * @param realToId the original navigation id
   * @return a navigation handler for this table
   */
  public NavigationHandler getNavigationHandler(Environment env, String id,
      String realToId) throws TVCException;

  /**
   * Gets/navigates calculated table. 
   * 
   * @param data the table data to navigate from.
   * @return navigated {@link TableBean}
   */
  public TableBean<? extends TableData> navigate(TableData data) throws TVCException;

  /**
   * Gets/navigates calculated table. 
   * 
   * @param id current navigation.
   * @return navigated {@link TableBean}
   */
  public TableBean<? extends TableData> navigate(String id) throws TVCException;

  /**
   * Gets if this table can navigate or not.
   * 
   * @return True if navigate is possible
   */
  public boolean isNavigateSupported();

  /**
   * If supported, reloads this table. 
   */
  public void reload() throws TVCException;

  /**
   * Gets whether we should limit evaluation only on visible columns or all columns.
   */
  public boolean isOnlyEvaluateVisibleColumns();

  /**
   * Sets whether we should limit evaluation only on visible columns or all columns.
   */
  public void setOnlyEvaluateVisibleColumns(boolean onlyEvaluateVisibleColumns);

  /**
   * The text is not treated as HTML.
   */
  public void setHeader(String headerText);

  public void setHeader(String header,
                        boolean isHeaderHTML);

  public String getHeader();

  public boolean isHeaderHTML();

  public void setSubHeader(String subHeader);

  public void setSubHeader(String subHeaderText, boolean isSubHeaderHTML);

  public String getSubHeader();

  public boolean isSubHeaderHTML();

  /**
   * Gets the calculations for this table.
   * 
   * @see PaginatedTableBean#isPaginated()
   */
  public TableCalculations getCalculations();

  /**
   * Passes each row of the table to the visitor.
   */
  public void accept(TableDataVisitor rowDataVisitor);

  /**
   * Removes every visible filter of the given class.
   */
  public void removeVisibleTableDataFilters(
    Class<? extends VisibleTableDataFilter> filterClass);

  /* EventSupport */

  public void addTableContentListener(TableContentListener listener);

  /**
   * Stops the listener from receiving content events.
   */
  public void removeTableContentListener(TableContentListener listener);

  /* Grouping support */

  public void addTableGroupedListener(TableGroupedListener listener);

  /**
   * Stops the listener from receiving grouping events.
   */
  public void removeTableGroupedListener(TableGroupedListener listener);

  public Iterator<TableGroupedListener> getTableGroupedListeners();

  /* Parent child relations support */

  public TableBean<? extends TableData> getParent();

  /**
   * Returns a table bean, so the call can be chained.
   */
  public TableBean<? extends TableData> setParent(TableBean<? extends TableData> parent);

  /**
   * Detaches this table from its parent.
   */
  public TableBean<? extends TableData> removeParent();

  /**
   * True when a parent table is set.
   */
  public boolean getHasParent();

}
