package com.lantato.tvc.core.table;

import com.lantato.tvc.core.util.IteratorUtils2;

import java.util.Arrays;
import java.util.Iterator;

/**
 * Interface specifying an iterator which provides {@link TableData table data}.
 * <p>
 * Typically used as data source in another, fetching the data from some other
 * source, like a table or a table view.
 * 
 * @param <T> Table data type
 */
public interface TableDataProvider<T extends TableData> {

  /**
   * A {@link TableDataProvider} which provides <b>no</b> data.
   */
  static final TableDataProvider<TableData> EMPTY = new Empty<>();

  /**
   * Returns an iterator. Must always be possible to invoke. Must never be
   * <code>null</code> although can be empty.
   * 
   * @return iterator
   */
  public Iterator<T> getTableData();

  /**
   * A {@link TableDataProvider} which provides table data which has been
   * retrieved in the navigation phase <i>and</i> message filtered (ie, if
   * message filter had been active in GUI when table view had been navigated
   * to).
   * <p>
   * NOTE: The display filter is <b>not</b> applied.
   * 
   * @param <T> Type of table bean
   */
  static class Visible<T extends TableData> implements TableDataProvider<T> {
    /**
     * Never null; the constructor rejects null.
     */
    private final TableBean<T> table;

    /**
     * Initializes this instance with specified {@link TableBean table}.
     * 
     * @param table table bean
     * @throws NullPointerException if specified argument is <code>null</code>
     * @see TableBean#getVisibleTableData()
     */
    public Visible(TableBean<T> table) {
      if (table == null) {
        throw new NullPointerException();
      }
      this.table = table;
    }

    /*
     * (non-Javadoc)
     * @see com.lantato.tvc.core.table.TableDataProvider#getTableData()
     */
    @Override
    public Iterator<T> getTableData() {
      // The data comes from the bean's visible data, without the display filter.
      return table.getVisibleTableData();
    }
  }

  /**
   * A {@link TableDataProvider} which provides the currently visible table data
   * (ie it takes the current table view into account, filters and sorting is -
   * if any - applied).
   * 
   * @param <T> Type of table bean
   */
  static class Displayed<T extends TableData> implements TableDataProvider<T> {
    private final TableBean<T> table;

    /**
     * Initializes this instance with specified {@link TableBean table}.
     * 
     * @param table table bean
     * @throws NullPointerException if specified argument is <code>null</code>
     * @see TableBean#getDisplayedTableData()
     */
    public Displayed(TableBean<T> table) {
      if (table == null) {
        throw new NullPointerException();
      }
      this.table = table;
    }

    /*
     * (non-Javadoc)
     * @see com.lantato.tvc.core.table.TableDataProvider#getTableData()
     */
    @Override
    public Iterator<T> getTableData() {
      // Unlike Visible, this reflects the current view with filters and sorting applied.
      return table.getDisplayedTableData();
    }
  }

  /**
   * A {@link TableDataProvider} which provides a specific set of data.
   * 
   * @param <T> Type of table bean
   */
  static class Specific<T extends TableData> implements TableDataProvider<T> {
    /**
     * The array is held as given, so later changes to its elements show up in later iterators.
     */
    private final T[] data;

    /**
     * Initializes this instance with specified {@link TableData} array.
     * 
     * @param data data array
     * @throws NullPointerException if specified argument is <code>null</code>
     */
    public Specific(T[] data) {
      if (data == null) {
        throw new NullPointerException();
      }
      this.data = data;
    }

    /*
     * (non-Javadoc)
     * @see com.lantato.tvc.core.table.TableDataProvider#getTableData()
     */
    @Override
    public Iterator<T> getTableData() {
      // Each call returns a new iterator over the same array; its remove throws because the list
      // is fixed-size.
      return Arrays.asList(data).iterator();
    }
  }

  /**
   * A {@link TableDataProvider} which provides <b>no</b> data.
   * 
   * @param <T> Type of table bean
   */
  static class Empty<T extends TableData> implements TableDataProvider<T> {

    /*
     * (non-Javadoc)
     * @see com.lantato.tvc.core.table.TableDataProvider#getTableData()
     */
    @Override
    public Iterator<T> getTableData() {
      // Stateless, which is why the shared EMPTY constant can be reused by any caller.
      return IteratorUtils2.emptyIterator();
    }
  }
}
