/*
 * Provides the shared behaviour of table beans whose columns live in a TableColumnModel: column
 * lookup, sort-mode bookkeeping, visibility filtering, pagination, cell editing, selection,
 * headers, grouping and listener dispatch. Row storage, the actual sort, cell counting, cloning
 * and group-structure creation are left to subclasses through abstract methods. The constructor
 * registers a soft-referenced Listener on the column model, so column inserts and removals update
 * the view, refresh the cell count, notify listeners and mark the table for re-sorting. validate
 * loads pagination preferences and fires columnsUpdated on the first call only, refreshes headers
 * on every call, and calls sort only while sortOnValidate is set. Data queries are lazy filtered
 * or ranged iterators over getTableData, counts walk those iterators, and most state-touching
 * methods synchronize on the bean itself.
 */
package com.lantato.tvc.core.table.model;

import com.lantato.tvc.commons.collections15.IteratorUtils;
import com.lantato.tvc.commons.collections15.Predicate;
import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.aef.env.Environment;
import com.lantato.tvc.core.db.inquiry.Inquiry;
import com.lantato.tvc.core.db.jpo.JPOName;
import com.lantato.tvc.core.gui.menubar.Menu;
import com.lantato.tvc.core.gui.menubar.MenuBar;
import com.lantato.tvc.core.gui.page.PageConfig;
import com.lantato.tvc.core.gui.page.PageConfigFactory;
import com.lantato.tvc.core.gui.table.Cell;
import com.lantato.tvc.core.gui.table.CellValue;
import com.lantato.tvc.core.gui.table.Column;
import com.lantato.tvc.core.gui.view.View;
import com.lantato.tvc.core.gui.view.ViewFactory;
import com.lantato.tvc.core.table.AbstractPaginatedTableBean;
import com.lantato.tvc.core.table.EditableTableBean;
import com.lantato.tvc.core.table.InferredSelectionModel;
import com.lantato.tvc.core.table.NavigationHandler;
import com.lantato.tvc.core.table.PaginatedTableBean;
import com.lantato.tvc.core.table.PaginationChangeEvent;
import com.lantato.tvc.core.table.PaginationChangeListener;
import com.lantato.tvc.core.table.SelectionEvent;
import com.lantato.tvc.core.table.SelectionListener;
import com.lantato.tvc.core.table.SelectionModel;
import com.lantato.tvc.core.table.SelectionTableBean;
import com.lantato.tvc.core.table.SortableTableBean;
import com.lantato.tvc.core.table.TableBean;
import com.lantato.tvc.core.table.TableBeanProxy;
import com.lantato.tvc.core.table.TableCalculations;
import com.lantato.tvc.core.table.TableClonedEvent;
import com.lantato.tvc.core.table.TableClonedListener;
import com.lantato.tvc.core.table.TableContentListener;
import com.lantato.tvc.core.table.TableData;
import com.lantato.tvc.core.table.TableDataFilter;
import com.lantato.tvc.core.table.TableDataFilterList;
import com.lantato.tvc.core.table.TableDataVisitor;
import com.lantato.tvc.core.table.TableEditEvent;
import com.lantato.tvc.core.table.TableEditListener;
import com.lantato.tvc.core.table.TableEvent;
import com.lantato.tvc.core.table.TableGroupedEvent;
import com.lantato.tvc.core.table.TableGroupedListener;
import com.lantato.tvc.core.table.TableHeaders;
import com.lantato.tvc.core.table.TableListener;
import com.lantato.tvc.core.table.TableMassEditEvent;
import com.lantato.tvc.core.table.TableNavigateListener;
import com.lantato.tvc.core.table.TableUtils;
import com.lantato.tvc.core.table.VisibleTableDataFilter;
import com.lantato.tvc.core.table.group.GroupDefs;
import com.lantato.tvc.core.table.group.GroupStructureBean;
import com.lantato.tvc.core.util.IteratorUtils2;
import com.lantato.tvc.core.util.StringUtils;

import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Abstract base implementation of the {@link TableBean} interface defining
 * common functionality for implementations using an underlying
 * {@link TableColumnModel}.
 */
public abstract class TableBeanWithModelBaseImpl<T extends TableData>
        implements TableBeanProxy, SelectionTableBean<T>, EditableTableBean<T>,
        SortableTableBean<T>, PaginatedTableBean<T> {

    /**
     * The column model which stores table columns.
     */
    private final TableColumnModel columnModel;
    /**
     * The view actually used for this table.
     */
    private final TableViewImpl view;
    /**
     * A list of visible data filters which will be used to determine visibility
     * status of {@link TableData} objects.
     */
    private TableDataFilterList filters = new TableDataFilterList();
    /**
     * The attributes which this table contains.
     */
    private Hashtable<String, Object> attributes = new Hashtable<>();
    /**
     * The environment that was used to initialize this table.
     */
    private Environment env;
    /**
     * Whether this table is editable.
     */
    private boolean editable;
    /**
     * Whether this table is paginated.
     */
    private boolean paginated;
    /**
     * The current page.
     */
    private int currentPage = 1;
    /**
     * The range in a current page table.
     */
    private int paginationRange = 10;
    /**
     * Visible row count above which pagination is forced.
     */
    private int paginationThreshold;
    /**
     * Load pagination preferences the first time the table is validated.
     */
    private boolean loadPaginationPreferences;
    /**
     * The menubar of this table.
     */
    private MenuBar menubar;
    /**
     * The context menu of this table.
     */
    private Menu contextMenu;
    /**
     * The last assigned sort order number. Starts at 0, the first assigned
     * sort order is 1.
     */
    private int nextSortOrder;
    /**
     * Do we need to sort on validate?
     */
    private boolean sortOnValidate = true;
    /**
     * Have we validated the table before?
     */
    private boolean validatedOnce = false;
    /**
     * Listeners for this table.
     */
    private ArrayList<TableListener> tableListeners = new ArrayList<>();
    /**
     * Listeners for this table.
     */
    private ArrayList<TableClonedListener> cloneListeners = new ArrayList<>();
    /**
     * Listeners for this table.
     */
    private ArrayList<TableGroupedListener> groupedListeners = new ArrayList<>();
    /**
     * Listeners for this table navigation.
     */
    private ArrayList<TableNavigateListener> navListeners = new ArrayList<>();
    /**
     * The selection listeners.
     */
    private ArrayList<SelectionListener> selectionListeners = new ArrayList<>();
    /**
     * The current page change listeners.
     */
    private ArrayList<PaginationChangeListener> paginationListeners = new ArrayList<>();
    /**
     * The listeners for this table.
     */
    private ArrayList<TableEditListener> tableEditListeners = new ArrayList<>();
    /**
     * Selection model used.
     */
    private SelectionModel selectionModel;
    /**
     * The page configuration of this table.
     */
    private PageConfig pageConfig;
    /**
     * Header store.
     */
    private TableHeaders headers = new TableHeaders();
    /**
     * Parent table. Used for hierarchies.
     */
    private TableBean<?> parent;

    /**
     * Constructs a new <tt>TableBeanWithModelBaseImpl</tt> using the supplied
     * column model.
     *
     * @param columnModel the column model to use, must not be <tt>null</tt>.
     *
     * @throws NullPointerException if <tt>columnModel</tt> is <tt>null</tt>.
     */
    public TableBeanWithModelBaseImpl(TableColumnModel columnModel) {
        // The column model is required because both the view and the model listener are built from
        // it; rejecting null here fails before any listener is registered on a model.
        if (columnModel == null) {
            throw new NullPointerException();
        }

        // The threshold starts at the shared default; once the number of visible rows exceeds it,
        // isPaginationForcedImpl turns pagination on regardless of the paginated flag.
        this.paginationThreshold = AbstractPaginatedTableBean.DEFAULT_PAGINATION_THRESHOLD;
        this.columnModel = columnModel;
        // Column lookups in this class read the view's table rather than the model directly, and
        // Listener keeps that table in step with the model.
        this.view = new TableViewImpl(columnModel);
        // The Listener holds only a soft reference to this bean, so the model's listener list does
        // not by itself keep the bean reachable; a Listener whose bean has been collected
        // unregisters itself on the next column event.
        this.columnModel.addTableColumnModelListener(new Listener(this));
        // Makes the first validate call load saved pagination settings; setPaginated and
        // setPageTableDataRange clear this flag so that an explicit choice made before validation
        // is not overwritten.
        this.loadPaginationPreferences = true;
    }

    /**
     * Copy constructor for deep copy.
     *
     * @param copy the bean to copy from.
     *
     * @throws IllegalArgumentException If <tt>copy</tt> is <tt>null</tt>.
     */
    public TableBeanWithModelBaseImpl(TableBeanWithModelBaseImpl<T> copy) {
        // Delegates with deep set to true, so the copy gets its own view, filter list, attribute
        // map and listener lists, plus copies of the menus, environment, page config and headers.
        this(copy, true);
    }

    /**
     * Copy constructor that allows both shallow and deep copy.
     *
     * @param copy the bean to clone from.
     * @param deep if a deep copy of the clone source should be made.
     */
    protected TableBeanWithModelBaseImpl(TableBeanWithModelBaseImpl<T> copy, boolean deep) {
        // Copies of copies are common through clone and asNonPaginatedTable, so a null source is
        // rejected with a message rather than failing on the first field access.
        if (copy == null) {
            throw new IllegalArgumentException("copy argument cannot be null");
        }

        // The threshold and column model are taken over by both copy kinds; the column model
        // itself is never duplicated, so column changes on it reach the original and every copy.
        this.paginationThreshold = copy.paginationThreshold;
        this.columnModel = copy.columnModel;
        if (deep) {
            // The deep copy's view is built from the shared model and the source view, and is a
            // separate object from the source's view.
            this.view = new TableViewImpl(this.columnModel, copy.view);

            // The deep copy needs its own listener so that column events update its own view and
            // fire its own table listeners; without it, its view would not be told about inserted
            // or removed columns.
            this.columnModel.addTableColumnModelListener(new Listener(this));
            this.filters.add(copy.filters);
            // The attribute map is new but its values are the same objects, so putting or removing
            // attributes later affects only one bean, while mutating a stored value is seen by
            // both.
            this.attributes.putAll(copy.attributes);
            this.editable = copy.editable;
            this.paginated = copy.paginated;
            this.paginationRange = copy.paginationRange;
            this.currentPage = copy.currentPage;

            // Menus are copied with copy() only when present; a null menubar or context menu stays
            // null in the copy.
            if (copy.menubar != null) {
                this.menubar = copy.menubar.copy();
            }

            if (copy.contextMenu != null) {
                this.contextMenu = copy.contextMenu.copy();
            }

            if (copy.env != null) {
                // clone() on the environment returns Object, hence the cast; a null environment is
                // left null.
                this.env = (Environment) copy.env.clone();
            }

            // Carrying the counter over keeps sort numbering continuous: if the source has orders
            // 1 and 2, the next addSortMode on the copy assigns order 3.
            this.nextSortOrder = copy.nextSortOrder;
            this.sortOnValidate = copy.sortOnValidate;

            // Each copy gets new lists holding the same listener objects, so listeners registered
            // on one bean afterwards are not seen by the other.
            this.tableListeners.addAll(copy.tableListeners);
            this.cloneListeners.addAll(copy.cloneListeners);
            this.groupedListeners.addAll(copy.groupedListeners);
            this.navListeners.addAll(copy.navListeners);
            this.selectionListeners.addAll(copy.selectionListeners);
            this.paginationListeners.addAll(copy.paginationListeners);
            this.tableEditListeners.addAll(copy.tableEditListeners);

            // Only a user-supplied selection model is carried over; the default
            // InferredSelectionModel was built around the source bean, so getCustomSelectionModel
            // returns null for it and the copy creates its own on the first getSelectionModel
            // call.
            SelectionModel sm = copy.getCustomSelectionModel();
            if (sm != null) {
                setSelectionModel(sm);
            }

            if (copy.pageConfig != null) {
                this.pageConfig = copy.pageConfig.copy();
            }

            this.headers = copy.headers.copy();

        } else {
            // The shallow branch shares the view, filter list, attribute map, listener lists, page
            // config and headers by reference, so changes made through either bean show in both;
            // only the scalar fields are independent values.
            this.view = copy.view;
            this.filters = copy.filters;
            this.attributes = copy.attributes;
            this.editable = copy.editable;
            this.paginated = copy.paginated;
            this.paginationRange = copy.paginationRange;
            this.currentPage = copy.currentPage;
            this.menubar = copy.menubar;
            this.env = copy.env;
            this.nextSortOrder = copy.nextSortOrder;
            this.sortOnValidate = copy.sortOnValidate;

            this.tableListeners = copy.tableListeners;
            this.cloneListeners = copy.cloneListeners;
            this.groupedListeners = copy.groupedListeners;
            this.navListeners = copy.navListeners;
            this.selectionListeners = copy.selectionListeners;
            this.paginationListeners = copy.paginationListeners;
            this.tableEditListeners = copy.tableEditListeners;

            // An InferredSelectionModel is not shared here either; the shallow copy lazily creates
            // its own default model bound to itself.
            this.selectionModel = copy.getCustomSelectionModel();
            this.pageConfig = copy.pageConfig;
            this.headers = copy.headers;
        }
        // Neither branch copies validatedOnce or loadPaginationPreferences: a copy starts with
        // validatedOnce false, so its first validate fires columnsUpdated and re-sorts if needed,
        // and with loadPaginationPreferences false, so it keeps the copied pagination values
        // instead of loading saved settings.
        this.parent = copy.parent;
    }

    /**
     * Builds a deep clone through the subclass, lets onClone adjust it, and only then notifies
     * clone listeners with both source and clone; the listener list is snapshotted to an array so
     * a listener that adds or removes listeners during wasCloned does not disturb the loop.
     */
    @Override
    public final synchronized Object clone() {
        TableBeanWithModelBaseImpl<T> clone = createClone(true);
        onClone(clone);

        if (!cloneListeners.isEmpty()) {
            TableClonedListener[] tcl = cloneListeners.toArray(new TableClonedListener[cloneListeners.size()]);
            TableClonedEvent e = new TableClonedEvent(this, clone);
            for (TableClonedListener element : tcl) {
                element.wasCloned(e);
            }
        }

        return clone;
    }

    /**
     * Returns the column model used by this table.
     *
     * @return the column model.
     */
    protected TableColumnModel getTableColumnModel() {
        return columnModel;
    }

    /**
     * Creates a clone of this table.
     *
     * @param deep if a deep copy is to be made.
     *
     * @return a clone.
     */
    protected abstract TableBeanWithModelBaseImpl<T> createClone(boolean deep);

    /**
     * Called on cloning the table, after cloning and before firing event to
     * clone listeners.
     *
     * @param clone the result of the cloning.
     */
    protected void onClone(TableBeanWithModelBaseImpl<T> clone) {
    }

    /**
     * Called when a change to this table requires the table to be
     * re-sorted.
     */
    protected void setSortOnValidate() {
        // Only raises the flag; the actual sort is deferred to the next validate, and isValid
        // returns false until that validate has run.
        sortOnValidate = true;
    }

    /**
     * Fires that the table has been updated. This will dispatch to all
     * registered listeners the {@link TableListener#columnsUpdated(TableEvent)
     * columnsUpdated} event.
     */
    private synchronized void fireColumnsUpdated() {
        // Listeners are snapshotted so they can register or unregister during dispatch, and no
        // event object is created when nobody listens.
        TableListener[] tl = getTableListenerArray();

        if (tl.length > 0) {
            TableEvent e = new TableEvent(this);
            for (TableListener element : tl) {
                element.columnsUpdated(e);
            }
        }
    }

    /**
     * Fires that this table has been evaluated. This will dispatch to all
     * registered listeners the {@link TableListener#tableEvaluated(TableEvent)
     * tableEvaluated} event.
     */
    protected synchronized void fireTableEvaluated() {
        // Intended for subclasses to announce evaluation; it uses the same snapshot-and-dispatch
        // pattern as the other table events.
        TableListener[] tl = getTableListenerArray();

        if (tl.length > 0) {
            TableEvent e = new TableEvent(this);
            for (TableListener element : tl) {
                element.tableEvaluated(e);
            }
        }
    }

    /**
     * Fires that the table was sorted. This will dispatch to all registered
     * listeners the {@link TableListener#tableSorted(TableEvent)
     * tableSorted} event.
     */
    protected synchronized void fireTableSortedEvent() {
        // Subclasses call this after their sort completes; the event carries only this bean as
        // source.
        TableListener[] tl = getTableListenerArray();
        if (tl.length > 0) {
            TableEvent e = new TableEvent(this);
            for (TableListener element : tl) {
                element.tableSorted(e);
            }
        }
    }

    @Override
    public synchronized void addTableEditListenerListener(TableEditListener listener) {
        // Null and already-registered listeners are ignored, so each listener is called once per
        // event, in registration order.
        if (listener != null && !tableEditListeners.contains(listener)) {
            tableEditListeners.add(listener);
        }
    }

    @Override
    public synchronized void removeTableEditListener(TableEditListener listener) {
        if (listener != null) {
            tableEditListeners.remove(listener);
        }
    }

    @Override
    public Iterator<TableEditListener> getTableEditListeners() {
        // The iterator reads the live list, so it reflects registrations made after the call as
        // far as the list's iterator allows.
        return tableEditListeners.iterator();
    }

    /**
     * Fires that a {@link Cell} of a {@link TableData} has been successfully
     * edited. This will dispatch to all registered listeners the
     * {@link TableEditListener#afterEdit(TableEditEvent) afterEdit} event. If
     * there are no registered listeners, this method performs no operation.
     *
     * @param data the table data which contain the edited cell.
     * @param cellValue the edited cell value.
     * @param newValue the value set to the cell.
     * @param env the environment of the edit, may be <tt>null</tt>.
     */
    protected synchronized void fireTableEditEvent(TableData data, CellValue cellValue,
            String newValue, Environment env) {

        // The single event object is shared by all listeners; editCell calls this only after the
        // update returned, so a failing update produces no event.
        if (!tableEditListeners.isEmpty()) {
            TableEditEvent e = new TableEditEvent(this, data, cellValue, newValue, env);
            for (TableEditListener listener : tableEditListeners) {
                listener.afterEdit(e);
            }
        }
    }

    /**
     * Fires that a set of {@link Cell}s of a {@link TableData}s has been
     * successfully edited. This will dispatch to all registered listeners the
     * {@link TableEditListener#afterEdit(TableMassEditEvent) afterEdit} event.
     * If there are no registered listeners, this method performs no operation.
     *
     * @param data the table data which contain the edited cells.
     * @param cells the edited cells.
     * @param value the value set to the cells.
     * @param env the environment of the edit, may be <tt>null</tt>.
     */
    protected synchronized void fireTableEditEvent(TableData[] data, Cell[] cells,
            String value, Environment env) {

        // One mass event describes the whole batch; editCells calls this only after every cell
        // update has succeeded.
        if (!tableEditListeners.isEmpty()) {
            TableMassEditEvent e = new TableMassEditEvent(this, data, cells, value, env);
            for (TableEditListener listener : tableEditListeners) {
                listener.afterEdit(e);
            }
        }
    }

    /**
     * Copies the current listeners so dispatch loops are unaffected by registrations made while
     * they run.
     */
    private TableListener[] getTableListenerArray() {
        return tableListeners.toArray(new TableListener[tableListeners.size()]);
    }

    /**
     * Called on column change to update local cell count variable.
     */
    protected abstract void updateCellCount();

    /**
     * Implementation of a common table column model listener which will fire
     * events as if the table is {@link TableBean#invalidate() invalidated}.
     */
    private static class Listener implements TableColumnModelListener {

        /**
         * The soft reference to the table to receive events.
         */
        private final Reference<TableBeanWithModelBaseImpl<?>> ref;

        /**
         * Constructs a new listener for a specific table.
         *
         * @param table the table to fire events for.
         */
        public Listener(TableBeanWithModelBaseImpl<?> table) {
            // A soft reference lets the table be reclaimed once nothing else holds it, even though
            // the column model still holds this listener.
            ref = new SoftReference<>(table);
        }

        /**
         * Returns the table to fire events for. If this method returns
         * <tt>null</tt>, it means that the table has been garbage collected.
         *
         * @return the table if it hasn't been garbage collected.
         */
        public TableBeanWithModelBaseImpl<?> get() {
            return ref.get();
        }

        @Override
        public void tableColumnsInserted(TableColumnModelEvent e, int index, int count) {
            // The referent is read once into a local so the table cannot disappear between the
            // null check and its use.
            TableBeanWithModelBaseImpl<?> table = get();
            // When the table has been collected, the listener removes itself from the model that
            // fired the event, so stale listeners are cleaned up lazily.
            if (table == null) {
                // Table is garbage collected
                e.getModel().removeTableColumnModelListener(this);
            } else {
                // The view's table is updated first so that updateCellCount and the listeners
                // fired afterwards already see the inserted columns.
                table.view.table().columnsInserted(index, count);
                table.updateCellCount();

                // Columns changes, fire the same event as the user would by
                //   calling invalidate()
                table.fireColumnsUpdated();
                // Changing the column set marks the table for re-sorting, so the next validate
                // calls sort and isValid reports false until then.
                table.setSortOnValidate();
            }
        }

        @Override
        public void tableColumnsRemoved(TableColumnModelEvent e, int index, int count) {
            TableBeanWithModelBaseImpl<?> table = get();
            if (table == null) {
                // Table is garbage collected
                e.getModel().removeTableColumnModelListener(this);
            } else {
                // Same order as for insertion: shrink the view's table, recompute the cell count,
                // notify listeners, then mark the table for re-sorting.
                table.view.table().columnsRemoved(index, count);
                table.updateCellCount();

                // Columns changes, fire the same event as the user would by
                //   calling invalidate()
                table.fireColumnsUpdated();
                table.setSortOnValidate();
            }
        }

    }

    /**
     * Replaces every filter in the list, of whatever type, with the single given filter; clearing
     * first guarantees it is the only one left.
     */
    public synchronized void setVisibleDataFilter(TableDataFilter filter) {
        filters.clear();
        filters.add(filter);
    }

    @Override
    public synchronized void addVisibleTableDataFilter(
            VisibleTableDataFilter filter) {

        filters.add(filter);
    }

    @Override
    public synchronized void removeVisibleTableDataFilter(
            VisibleTableDataFilter filter) {

        filters.remove(filter);
    }

    @Override
    public synchronized void removeVisibleTableDataFilters(
            Class<? extends VisibleTableDataFilter> type) {

        filters.remove(type);
    }

    @Override
    public synchronized boolean hasVisibleTableDataFilter(VisibleTableDataFilter filter) {
        return filters.contains(filter);
    }

    @Override
    public synchronized void clearVisibleTableDataFilter() {
        filters.clear();
    }

    @Override
    public synchronized Iterator<VisibleTableDataFilter> getVisibleTableDataFilters() {
        // Asks the filter list for its entries of the VisibleTableDataFilter type, which the typed
        // overload below narrows further.
        return filters.iterator(VisibleTableDataFilter.class);
    }

    @Override
    public synchronized Iterator<VisibleTableDataFilter> getVisibleTableDataFilters(
            final Class<? extends VisibleTableDataFilter> type) {

        // The result is filtered lazily by runtime class using isAssignableFrom, so filters of
        // subclasses of type also match; the bean lock is held only while the iterator is built,
        // not while it is consumed.
        return IteratorUtils.filteredIterator(getVisibleTableDataFilters(), new Predicate<VisibleTableDataFilter>() {
            @Override
            public boolean evaluate(VisibleTableDataFilter o) {
                return type.isAssignableFrom(o.getClass());
            }
        });
    }

    @Override
    public synchronized boolean isVisible(TableData data) {
        // The row's own visibility flag is checked first and short-circuits, so filters are
        // consulted only for rows that are visible themselves; a null row throws
        // NullPointerException.
        if (!data.isVisible()) {
            return false;
        }

        return filters.accept(data);
    }

    /**
     * Returns the object ID to use when retrieving table headers.
     *
     * @return the object ID to use.
     */
    protected String getObjectIdForHeaders() {
        // Without an environment both header keys are null, and they are handed to the headers
        // store as they are.
        if (env == null) {
            return null;
        }
        return env.getObjectId();
    }

    /**
     * Returns the locale to use when retrieving table headers.
     *
     * @return the locale.
     */
    protected Locale getLocaleForHeaders() {
        if (env == null) {
            return null;
        }
        return env.getLocale();
    }

    @Override
    public synchronized boolean isValid() {
        // Validity requires at least one completed validate and no pending re-sort; only then does
        // header freshness decide. After addSortMode, for example, this returns false until
        // validate has sorted.
        if (validatedOnce && !sortOnValidate) {
            return headers.isValid(
                    getPageConfig(), getObjectIdForHeaders(), getLocaleForHeaders());
        }
        return false;
    }

    @Override
    public void invalidate() {
        // Only notifies listeners; it neither sets sortOnValidate nor resets validatedOnce, so
        // isValid is not changed by it.
        fireColumnsUpdated();
    }

    @Override
    public synchronized void validate(Environment env) throws TVCException {
        if (!validatedOnce) {
            // Preference loading is skipped when setPaginated or setPageTableDataRange ran
            // earlier, because both clear this flag.
            if (loadPaginationPreferences) {
                if (isPaginationSupported()) {
                    // Settings are loaded only when pagination is supported, but the flag is
                    // cleared either way, so this is attempted at most once per bean.
                    TableUtils.loadPaginationSettings(this);
                }
                loadPaginationPreferences = false;
            }

            // The first validate announces the columns to listeners once, just as invalidate
            // would.
            fireColumnsUpdated();
        }

        // Headers are checked on every validate with the page config (created lazily if needed),
        // the environment's object ID and its locale.
        headers.validate(getPageConfig(), getObjectIdForHeaders(), getLocaleForHeaders());

        // Only sort when sort modes or columns have changed
        if (sortOnValidate) {
            // Sorting happens before the flag is cleared and before validatedOnce is set: if sort
            // throws, both stay unchanged, so the next validate repeats the first-time steps and
            // retries the sort.
            sort();
            sortOnValidate = false;
        }

        validatedOnce = true;
    }

    /**
     * Sorts the table.
     *
     * @throws TVCException on error sorting.
     */
    protected abstract void sort() throws TVCException;

    /**
     * Every derived query calls this anew and walks the result to the end or to a match, so each
     * call must return a fresh iterator over all rows in table order.
     */
    @Override
    public abstract Iterator<T> getTableData();

    @Override
    public synchronized Iterator<T> getVisibleTableData() {
        // Visibility is evaluated lazily per row as the iterator is consumed, so filters added
        // after this call still affect rows not yet reached.
        return IteratorUtils.filteredIterator(getTableData(), new Predicate<T>() {
            @Override
            public boolean evaluate(T input) {
                return isVisible(input);
            }
        });
    }

    @Override
    public synchronized Iterator<T> getSelectedTableData() {
        return IteratorUtils.filteredIterator(getTableData(), new Predicate<T>() {
            @Override
            public boolean evaluate(T input) {
                // Selection is read from each row's own flag, not from the selection model.
                return input.isSelected();
            }
        });
    }

    @Override
    public synchronized Iterator<T> getEvaluationRequiredTableData() {
        // The base class never has rows awaiting evaluation, so the matching count is always 0
        // here.
        return IteratorUtils2.emptyIterator();
    }

    @Override
    public synchronized Iterator<T> getDisplayedTableData() {
        // The displayed rows are the visible rows of the current page, or all visible rows when
        // the table is not paginated.
        return getPageTableData();
    }

    @Override
    public synchronized Iterator<T> getFilteredTableData(final TableDataFilter filter) {
        // The filter is applied lazily; a null filter causes a NullPointerException only when the
        // first row is evaluated.
        return IteratorUtils.filteredIterator(getTableData(), new Predicate<T>() {
            @Override
            public boolean evaluate(T input) {
                return filter.accept(input);
            }
        });
    }

    @Override
    public synchronized Iterator<T> getTableData(String objectId) {
        // Passing null as relationship ID makes the relationship a wildcard.
        return getTableData(null, objectId);
    }

    @Override
    public synchronized Iterator<T> getTableData(
            final String relationshipId, final String objectId) {

        return IteratorUtils.filteredIterator(getTableData(), new Predicate<T>() {
            @Override
            public boolean evaluate(T data) {
                // A null criterion matches anything: getTableData(null, "A") yields every row with
                // object ID "A" whatever its relationship, and both null yield all rows.
                if (objectId != null && !objectId.equals(data.getObjectId())) {
                    return false;
                }
                if (relationshipId != null && !relationshipId.equals(data.getRelationshipId())) {
                    return false;
                }
                return true;
            }
        });
    }

    @Override
    public void removeTableData(TableData data) {
        // Removal is unsupported in this base class for all three overloads; subclasses that store
        // rows must override them.
        throw new UnsupportedOperationException();
    }

    @Override
    public void removeTableData(String objectId) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void removeTableData(String relationshipId, String objectId) {
        throw new UnsupportedOperationException();
    }

    @Override
    public synchronized TableData getTableDataAt(int index) {
        // Walks getTableData to position index and takes one element; an index past the last row
        // yields null rather than an exception.
        Iterator<T> itr = IteratorUtils2.rangeIterator(getTableData(), index, 1);

        if (itr.hasNext()) {
            return itr.next();
        } else {
            return null;
        }
    }

    @Override
    public synchronized TableData getTableDataWithId(long id) {
        // Linear scan over all rows; the first row whose ID matches is returned, null if none
        // does.
        Iterator<T> itr = getTableData();
        while (itr.hasNext()) {
            T d = itr.next();
            if (d.getId() == id) {
                return d;
            }
        }
        return null;
    }

    @Override
    public synchronized int getTableDataCount() {
        // Counts by walking the whole iterator, so each call costs one full pass over the rows.
        return IteratorUtils2.countElements(getTableData());
    }

    @Override
    public synchronized int getVisibleTableDataCount() {
        // The visible count runs every filter on every row that is itself visible, once per call.
        return IteratorUtils2.countElements(getVisibleTableData());
    }

    @Override
    public synchronized int getSelectedTableDataCount() {
        return IteratorUtils2.countElements(getSelectedTableData());
    }

    @Override
    public synchronized int getEvaluationRequiredTableDataCount() {
        return IteratorUtils2.countElements(getEvaluationRequiredTableData());
    }

    @Override
    public synchronized int getDisplayedTableDataCount() {
        // When paginated, this counts only the current page window, e.g. 7 on the last page of 27
        // visible rows with a range of 10.
        return IteratorUtils2.countElements(getDisplayedTableData());
    }

    @Override
    public synchronized int getFilteredTableDataCount(TableDataFilter filter) {
        return IteratorUtils2.countElements(getFilteredTableData(filter));
    }

    @Override
    public synchronized boolean hasTableData() {
        // Answers from the first element alone, without counting.
        return getTableData().hasNext();
    }

    @Override
    public synchronized Iterator<Column> getColumns() {
        return getColumnList().iterator();
    }

    @Override
    public synchronized List<Column> getColumnList() {
        // Columns come from the view's table, which Listener keeps in step with the column model.
        return view.table().getColumns();
    }

    @Override
    public synchronized Iterator<Column> getVisibleColumns() {
        return IteratorUtils.filteredIterator(getColumns(), new Predicate<Column>() {
            @Override
            public boolean evaluate(Column c) {
                return isVisibleColumn(c);
            }
        });
    }

    @Override
    public boolean isVisibleColumn(Column column) {
        // A null column is never visible; subclasses overriding this change what all the
        // visible-column queries below treat as visible.
        return column != null && column.isVisible();
    }

    @Override
    public synchronized Column getVisibleColumnAt(int index) {
        // The index counts visible columns only: with columns A visible, B hidden, C visible,
        // index 1 returns C. Any index without a match, including a negative one, throws
        // IndexOutOfBoundsException.
        TableColumnImpl[] columns = view.table().columns();
        int count = 0;
        for (TableColumnImpl column : columns) {
            if (isVisibleColumn(column)) {
                if (count == index) {
                    return column;
                }
                count++;
            }
        }
        throw new IndexOutOfBoundsException();
    }

    @Override
    public synchronized int getVisibleColumnCount() {
        TableColumnImpl[] columns = view.table().columns();
        int count = 0;
        for (TableColumnImpl column : columns) {
            if (isVisibleColumn(column)) {
                count++;
            }
        }

        return count;
    }

    @Override
    public synchronized Column getVisibleColumnByName(String name) {
        // A hidden column with the requested name yields null, and a null name matches nothing.
        TableColumnImpl[] columns = view.table().columns();
        for (TableColumnImpl column : columns) {
            if (isVisibleColumn(column)) {
                if (column.getName().equals(name)) {
                    return column;
                }
            }
        }

        return null;
    }

    @Override
    public synchronized Column getColumnAt(int index) {
        // Indexes the raw column array, so an index out of range throws
        // ArrayIndexOutOfBoundsException.
        return view.table().columns()[index];
    }

    @Override
    public synchronized Column getColumnByName(String name) {
        // Returns the first column whose name equals the argument, whether visible or not, or null
        // if none does.
        TableColumnImpl[] columns = view.table().columns();
        for (TableColumnImpl column : columns) {
            if (column.getName().equals(name)) {
                return column;
            }
        }

        return null;
    }

    @Override
    public synchronized int getColumnCount() {
        return view.table().getColumnCount();
    }

    @Override
    public synchronized int getColumnIndex(Column column) {
        // Compares by identity, so only the very same column instance is found; an equal but
        // different object yields -1.
        TableColumnImpl[] columns = view.table().columns();
        for (int i = 0; i < columns.length; i++) {
            if (columns[i] == column) {
                return i;
            }
        }

        return -1;
    }

    @Override
    public synchronized Cell getCellAt(int row, int column) {
        // The row index counts all rows, visible or not; for a row past the end getTableDataAt
        // returns null and this call throws, so callers can check hasCellAt first.
        return getTableDataAt(row).getCell(column);
    }

    @Override
    public synchronized boolean hasCellAt(int row, int column) {
        // The row bound is checked against the count of all rows and the column bound against that
        // row's own cell count; each check walks the rows, so one call costs up to three passes.
        if (row < 0 || row >= getTableDataCount()) {
            return false;
        }

        TableData data = getTableDataAt(row);
        if (column < 0 || column >= data.getRow().getCellCount()) {
            return false;
        }

        return true;
    }

    @Override
    public synchronized void addTableListener(TableListener listener) {
        // Null and duplicate listeners are ignored, keeping one registration per listener.
        if (listener != null && !tableListeners.contains(listener)) {
            tableListeners.add(listener);
        }
    }

    @Override
    public synchronized void removeTableListener(TableListener listener) {
        tableListeners.remove(listener);
    }

    @Override
    public synchronized void addTableClonedListener(TableClonedListener listener) {
        if (listener != null && !cloneListeners.contains(listener)) {
            cloneListeners.add(listener);
        }
    }

    @Override
    public synchronized void removeTableClonedListener(TableClonedListener listener) {
        cloneListeners.remove(listener);
    }

    @Override
    public synchronized void addTableNavigateListener(TableNavigateListener listener) {
        if (listener != null && !navListeners.contains(listener)) {
            navListeners.add(listener);
        }
    }

    @Override
    public synchronized void removeTableNavigateListener(TableNavigateListener listener) {
        navListeners.remove(listener);
    }

    @Override
    public NavigationHandler getNavigationHandler(Environment env, String objectId) {
        // Delegates with a null relationship ID to the three-argument form.
        return getNavigationHandler(env, objectId, null);
    }

    @Override
    public NavigationHandler getNavigationHandler(Environment env, String objectId, String relationshipId) {
        // Navigation is unsupported here, so both navigate methods throw
        // UnsupportedOperationException unless a subclass overrides this method.
        throw new UnsupportedOperationException();
    }

    @Override
    public TableBean<? extends TableData> navigate(TableData data) throws TVCException {
        // Navigation uses the bean's current environment and both IDs of the given row; a null row
        // throws before the handler is requested.
        return getNavigationHandler(getEnv(), data.getObjectId(), data.getRelationshipId()).navigate(this);
    }

    @Override
    public TableBean<? extends TableData> navigate(String objectId) throws TVCException {
        return getNavigationHandler(getEnv(), objectId, null).navigate(this);
    }

    @Override
    public void setView(View view) {
        // The view is fixed at construction: setting a View object throws, while setting one by
        // name is silently ignored.
        throw new UnsupportedOperationException();
    }

    @Override
    public void setView(String viewName) throws TVCException {
    }

    @Override
    public ViewFactory getViewFactory() {
        return null;
    }

    @Override
    public void setViewFactory(ViewFactory viewFactory) {
    }

    @Override
    public View getView() {
        // Returns the view built from the column model in the constructor, or the one taken over
        // from the copy source.
        return view;
    }

    @Override
    public void setChoosableViews(String[] choosableViews) {
    }

    @Override
    public String[] getChoosableViews() {
        // The only selectable view is the current one, so the array always holds exactly its name.
        return new String[]{view.getName()};
    }

    @Override
    public boolean isViewChangeable() {
        return false;
    }

    @Override
    public boolean isTableChangeable() {
        return false;
    }

    @Override
    public boolean isVisualsChangeable() {
        return false;
    }

    @Override
    public synchronized MenuBar getMenuBar() {
        // Deep copies get their own menubar copy, while shallow copies share this menubar.
        return menubar;
    }

    @Override
    public synchronized void setMenuBar(MenuBar newMenuBar) {
        this.menubar = newMenuBar;
    }

    @Override
    public synchronized Menu getContextMenu() {
        return contextMenu;
    }

    @Override
    public synchronized void setContextMenu(Menu contextMenu) {
        this.contextMenu = contextMenu;
    }

    @Override
    public boolean isInquirySupported(Inquiry inquiry) {
        // No inquiry is supported here, and every inquiry and JPO loader throws
        // UnsupportedOperationException.
        return false;
    }

    @Override
    public void loadFromInquiry(Inquiry inquiry, Environment env) throws TVCException {
        throw new UnsupportedOperationException();
    }

    @Override
    public void loadFromInquiry(Inquiry inquiry, Environment env, boolean append) throws TVCException {
        throw new UnsupportedOperationException();
    }

    @Override
    public void loadFromJPO(JPOName name, Environment env) throws TVCException {
        throw new UnsupportedOperationException();
    }

    @Override
    public void loadFromJPO(JPOName name, Environment env, boolean append) throws TVCException {
        throw new UnsupportedOperationException();
    }

    @Override
    public synchronized void setEnv(Environment env) {
        // Replacing the environment changes the header keys used by validate and isValid, but not
        // a page config that getPageConfig already created from the old one.
        this.env = env;
    }

    @Override
    public synchronized Environment getEnv() {
        return env;
    }

    @Override
    public synchronized Object getEnv(Object key) {
        // With no environment every key yields null.
        return env == null ? null : env.get(key);
    }

    @Override
    public void setAttribute(String name, Object value) {
        // The attributes live in a Hashtable, which rejects null names and values with
        // NullPointerException and synchronizes itself, so these methods need no bean lock.
        attributes.put(name, value);
    }

    @Override
    public void removeAttribute(String name) {
        attributes.remove(name);
    }

    @Override
    public Object getAttribute(String name) {
        return attributes.get(name);
    }

    @Override
    public Enumeration<String> getAttributeNames() {
        return attributes.keys();
    }

    @Override
    public synchronized void setEditable(boolean editable) {
        this.editable = editable;
    }

    @Override
    public synchronized boolean isEditable() {
        return editable;
    }

    /**
     * Only the first value of the cell is updated and cellIndex is not read; the edit event
     * follows the update, so an update that throws fires no event.
     */
    @Override
    public synchronized void editCell(TableData data, Cell cell, int cellIndex,
            String value, Environment env) throws TVCException {

        // Only the first value of the cell is updated
        cell.getFirstValue().update(data, value, env);
        // The event carries the same first-value object that was just updated, together with the
        // raw string value.
        fireTableEditEvent(data, cell.getFirstValue(), value, env);
    }

    @Override
    public synchronized void editCells(TableData[] data, Cell[] cells,
            String value, Environment env) throws TVCException {

        // Rows and cells are paired by index and the loop runs to data.length, so cells needs at
        // least as many entries; if an update throws, earlier rows stay updated and no event is
        // fired.
        for (int i = 0; i < data.length; i++) {
            // Only the first value of the cell is updated
            cells[i].getFirstValue().update(data[i], value, env);
        }
        fireTableEditEvent(data, cells, value, env);
    }

    @Override
    public synchronized boolean isEditSupported() {
        return true;
    }

    @Override
    public synchronized void clearSortModes() {
        // Every column is reset to mode 0 and order 0 and the counter restarts, so the next
        // addSortMode assigns order 1.
        TableColumnImpl[] cols = view.table().columns();

        for (TableColumnImpl col : cols) {
            col.setSortMode(0, 0);
        }

        nextSortOrder = 0;

        setSortOnValidate();
    }

    @Override
    public synchronized void addSortMode(String columnName, int mode) {
        // An unknown name makes getColumnByName return null and this line throw
        // NullPointerException.
        TableColumnImpl col = (TableColumnImpl) getColumnByName(columnName);

        // Pre-increment gives increasing orders: after clearSortModes, sorting A then B gives A
        // order 1 and B order 2, so A has priority.
        col.setSortMode(mode, ++nextSortOrder);
        setSortOnValidate();
    }

    @Override
    public synchronized void addSortMode(int columnIndex, int mode) {
        // An index out of range throws from getColumnAt before the counter is incremented.
        TableColumnImpl col = (TableColumnImpl) getColumnAt(columnIndex);

        col.setSortMode(mode, ++nextSortOrder);
        setSortOnValidate();
    }

    @Override
    public synchronized void setSortMode(String columnName, int mode) {
        // Clearing first leaves exactly one sorted column, with order 1.
        clearSortModes();
        addSortMode(columnName, mode);
    }

    @Override
    public synchronized void setSortMode(int columnIndex, int mode) {
        clearSortModes();
        addSortMode(columnIndex, mode);
    }

    @Override
    public synchronized int getSortMode(String columnName) {
        return ((TableColumnImpl) getColumnByName(columnName)).getSortMode();
    }

    @Override
    public synchronized int getSortMode(int columnIndex) {
        return ((TableColumnImpl) getColumnAt(columnIndex)).getSortMode();
    }

    @Override
    public synchronized boolean isSorted(String columnName) {
        // A column counts as sorted when its sort order is above 0, whatever its mode value.
        return ((TableColumnImpl) getColumnByName(columnName)).getSortOrder() > 0;
    }

    @Override
    public synchronized boolean isSorted(int columnIndex) {
        return ((TableColumnImpl) getColumnAt(columnIndex)).getSortOrder() > 0;
    }

    @Override
    public synchronized boolean hasSortModes() {
        TableColumnImpl[] cols = view.table().columns();

        for (TableColumnImpl col : cols) {
            if (col.getSortOrder() > 0) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns column indices in sort-priority order: with four columns whose orders are 0, 2, 0
     * and 1, the result is 3 then 1.
     */
    @Override
    public synchronized int[] getSortOrder() {
        TableColumnImpl[] sorted = null;
        int[] index = null;
        int count = 0;

        // Extract all columns with sort order > 0
        TableColumnImpl[] cols = view.table().columns();
        for (int i = 0; i < cols.length; i++) {
            if (cols[i].getSortOrder() > 0) {
                if (count == 0) {
                    // The arrays are sized from the first sorted column to the end, which is room
                    // for every later sorted column: with 5 columns and the first sorted one at
                    // index 2, both get length 3.
                    sorted = new TableColumnImpl[cols.length - i];
                    index = new int[cols.length - i];
                }

                sorted[count] = cols[i];
                index[count] = i;
                count++;
            }
        }

        // No sort modes
        if (count == 0) {
            // An unsorted table yields an empty array, never null.
            return new int[0];
        }

        // Optimize for only one sort mode
        if (count == 1) {
            // A single sorted column needs no ordering pass.
            return new int[]{index[0]};
        }

        // Sort by sort order
        Arrays.sort(sorted, 0, count, new Comparator<TableColumnImpl>() {
            @Override
            public int compare(TableColumnImpl o1, TableColumnImpl o2) {
                // Ascending by order number, so the lowest order, assigned first, comes first.
                return o1.getSortOrder() - o2.getSortOrder();
            }
        });

        // Extract index of sorted columns
        int[] ret = new int[count];
        // Each sorted column is mapped back to its index by an identity search among the collected
        // columns.
        for (int i = 0; i < count; i++) {
            for (int j = 0; j < count; j++) {
                if (cols[index[j]] == sorted[i]) {
                    ret[i] = index[j];
                    break;
                }
            }
        }

        return ret;
    }

    @Override
    public synchronized String[] getSortOrderByName() {
        // Names follow sort priority; an entry stays null when its index is out of range or the
        // name is blank, so the array length always equals the number of sorted columns.
        int[] indices = getSortOrder();
        String[] names = new String[indices.length];

        final int columnCount = getColumnCount();

        for (int i = 0; i < indices.length; i++) {

            if (indices[i] >= 0 && indices[i] < columnCount) {
                Column col = getColumnAt(indices[i]);
                if (col != null) {
                    String name = col.getName();
                    if (!StringUtils.isOnlyWhitespaceOrEmpty(name)) {
                        names[i] = name;
                    }
                }
            }

        }

        return names;
    }

    @Override
    public boolean isSortSupported() {
        return true;
    }

    @Override
    public boolean isPaginationSupported() {
        return true;
    }

    @Override
    public int getPaginationThreshold() {
        return paginationThreshold;
    }

    @Override
    public void setPaginationThreshold(int paginationThreshold) {
        // Changing the threshold fires no pagination event.
        this.paginationThreshold = paginationThreshold;
    }

    @Override
    public synchronized boolean isPaginated() {
        // The -1 sentinel makes the implementation count visible rows itself, and only when the
        // explicit flag is off.
        return isPaginatedImpl(-1);
    }

    private boolean isPaginatedImpl(int visibleCount) {
        // Pagination is in effect when explicitly enabled or forced: with the flag off, a
        // threshold of 100 and 150 visible rows, the table is paginated.
        return this.paginated || isPaginationForcedImpl(visibleCount);
    }

    @Override
    public synchronized void setPaginated(boolean paginated) {
        // An explicit call disables the pending preference load, so the first validate does not
        // override it.
        loadPaginationPreferences = false;
        boolean oldValue = this.paginated;
        this.paginated = paginated;

        // An event is fired only on an actual change; it reports the explicit flag, not whether
        // pagination is forced.
        if (oldValue != paginated) {
            firePaginationChanged();
        }
    }

    @Override
    public synchronized int getPageCount() {
        // Visible rows are counted once and the count is reused for the forced check, avoiding a
        // second pass.
        int count = getVisibleTableDataCount();
        // Ceiling division: 25 rows with a range of 10 give 2 full pages plus 1, so 3. When not
        // paginated, or with a range of 0 or less, the result is 1; a paginated empty table yields
        // 0.
        if (isPaginatedImpl(count) && paginationRange > 0) {
            int pages = count / paginationRange;

            if (count % paginationRange != 0) {
                pages++;
            }
            return pages;
        }

        return 1;
    }

    @Override
    public synchronized int getPageTableDataRange() {
        return paginationRange;
    }

    @Override
    public synchronized void setPageTableDataRange(int pageTableDataRange) {
        // Like setPaginated, this cancels the preference load and fires an event only when the
        // range actually changes.
        loadPaginationPreferences = false;
        int oldValue = paginationRange;
        this.paginationRange = pageTableDataRange;
        if (oldValue != paginationRange) {
            firePaginationChanged();
        }
    }

    @Override
    public synchronized Iterator<T> getPageTableData() {
        if (isPaginated()) {
            // Page 3 with a range of 10 starts at visible row 20 and takes up to 10 rows; the
            // visible rows are counted here first whenever the explicit flag is off.
            return IteratorUtils2.rangeIterator(getVisibleTableData(), (currentPage - 1) * paginationRange, paginationRange);
        } else {
            return getVisibleTableData();
        }
    }

    @Override
    public synchronized int getCurrentPage() {
        // When not paginated this reports 1 but keeps the stored page, so re-enabling pagination
        // resumes on that page.
        return isPaginated() ? currentPage : 1;
    }

    @Override
    public synchronized void setCurrentPage(int currentPage) {
        // The page is stored without bounds checks and without firing an event.
        this.currentPage = currentPage;
    }

    @Override
    public synchronized boolean isPaginationForced() {
        return isPaginationForcedImpl(-1);
    }

    private boolean isPaginationForcedImpl(int visibleCount) {
        // A negative count is the sentinel for counting the visible rows here.
        if (visibleCount < 0) {
            visibleCount = getVisibleTableDataCount();
        }
        // Strictly greater: with a threshold of 100, exactly 100 visible rows do not force
        // pagination.
        return visibleCount > paginationThreshold;
    }

    @Override
    public synchronized TableBean<T> asNonPaginatedTable() {
        // The shallow clone shares data access, filters and listeners and neither runs onClone nor
        // fires clone events; because the threshold is copied, pagination can still be forced on
        // it when visible rows exceed the threshold.
        TableBeanWithModelBaseImpl<T> copy = createClone(false);
        // The field is set directly rather than through setPaginated, so no pagination event
        // reaches the listener list shared with this bean.
        copy.paginated = false;
        return copy;
    }

    @Override
    public boolean isNavigateSupported() {
        return false;
    }

    @Override
    public synchronized void setSelectionModel(SelectionModel selectionModel) {
        // Setting null makes the next getSelectionModel create a fresh default model.
        this.selectionModel = selectionModel;
    }

    @Override
    public synchronized SelectionModel getSelectionModel() {
        // The default model is created on first access and kept from then on.
        if (selectionModel == null) {
            selectionModel = createDefaultSelectionModel();
        }
        return selectionModel;
    }

    @Override
    public synchronized void addPaginationChangeListener(PaginationChangeListener listener) {
        if (listener != null && !paginationListeners.contains(listener)) {
            paginationListeners.add(listener);
        }
    }

    @Override
    public synchronized void removePaginationChangeListener(PaginationChangeListener listener) {
        paginationListeners.remove(listener);
    }

    /**
     * Fires that pagination has changed.
     */
    protected synchronized void firePaginationChanged() {
        if (!paginationListeners.isEmpty()) {
            // The event reports the range and the explicit flag as they are after the change.
            PaginationChangeEvent event = new PaginationChangeEvent(this, paginationRange, paginated);
            for (PaginationChangeListener l : paginationListeners) {
                l.paginationChanged(event);
            }
        }
    }

    @Override
    public synchronized void addSelectionListener(SelectionListener listener
    ) {
        if (listener != null && !selectionListeners.contains(listener)) {
            selectionListeners.add(listener);
        }
    }

    @Override
    public synchronized void removeSelectionListener(SelectionListener listener
    ) {
        selectionListeners.remove(listener);
    }

    @Override
    public synchronized void selectableChanged(TableData data) {
        if (!selectionListeners.isEmpty()) {
            // One event object, naming this bean and the row, is shared by all selection
            // listeners.
            SelectionEvent event = new SelectionEvent(this, data);
            for (SelectionListener selectionListener : selectionListeners) {
                selectionListener.selectableStateChanged(event);
            }
        }
    }

    @Override
    public synchronized void selectionChanged(TableData data) {
        if (!selectionListeners.isEmpty()) {
            SelectionEvent event = new SelectionEvent(this, data);
            for (SelectionListener selectionListener : selectionListeners) {
                selectionListener.selectionStateChanged(event);
            }
        }
    }

    /**
     * Creates the default {@link SelectionModel} to use when
     * {@link #getSelectionModel()} is first called.
     *
     * @return the selection model to use.
     */
    protected SelectionModel createDefaultSelectionModel() {
        // The default model is built around this bean; getCustomSelectionModel recognises it by
        // type so copies do not take it over.
        return new InferredSelectionModel(this);
    }

    /**
     * Returns the selection model provided by the user, if the user has provided
     * any.
     *
     * @return the selection model provided by the user or <tt>null</tt> if the
     *         current selection model is an {@link InferredSelectionModel}.
     */
    private SelectionModel getCustomSelectionModel() {
        // Any InferredSelectionModel, even one set explicitly through setSelectionModel, is
        // treated as not custom.
        if (selectionModel instanceof InferredSelectionModel) {
            return null;
        }
        return selectionModel;
    }

    @Override
    public void reload() throws TVCException {
        // Reloading only fires columnsUpdated through invalidate; it neither refetches rows nor
        // marks the table for re-sorting.
        invalidate();
    }

    @Override
    public boolean isOnlyEvaluateVisibleColumns() {
        return false;
    }

    @Override
    public void setOnlyEvaluateVisibleColumns(boolean onlyEvaluateVisibleColumns) {
    }

    @Override
    public boolean isOnlyEvaluateCurrentPage() {
        return false;
    }

    @Override
    public void setOnlyEvaluateCurrentPage(boolean onlyEvaluateCurrentPage) {
    }

    @Override
    public Iterator<TableListener> getTableListeners() {
        // Returns an iterator over the live list.
        return tableListeners.iterator();
    }

    @Override
    public Iterator<TableClonedListener> getTableClonedListeners() {
        return cloneListeners.iterator();
    }

    @Override
    public Iterator<TableNavigateListener> getTableNavigateListeners() {
        return navListeners.iterator();
    }

    @Override
    public synchronized PageConfig getPageConfig() {
        // Created lazily from the environment at first use, which is at the latest the first
        // validate or isValid check; a later setEnv does not replace it.
        if (pageConfig == null) {
            pageConfig = PageConfigFactory.getInstance().newPageConfig(getEnv());
        }
        return pageConfig;
    }

    @Override
    public synchronized void setPageConfig(PageConfig pageConfig) {
        this.pageConfig = pageConfig;
    }

    @Override
    public String getHeader() {
        // Header text lives in the headers store, which deep copies duplicate and shallow copies
        // share.
        return headers.getHeader();
    }

    @Override
    public String getSubHeader() {
        return headers.getSubHeader();
    }

    @Override
    public void setHeader(String header) {
        headers.setHeader(header);
    }

    @Override
    public void setSubHeader(String subHeader) {
        headers.setSubHeader(subHeader);
    }

    @Override
    public boolean isHeaderHTML() {
        return headers.isHeaderHTML();
    }

    @Override
    public boolean isSubHeaderHTML() {
        return headers.isSubHeaderHTML();
    }

    @Override
    public void setHeader(String header, boolean isHTML) {
        headers.setHeader(header, isHTML);
    }

    @Override
    public void setSubHeader(String subHeader, boolean isHTML) {
        headers.setSubHeader(subHeader, isHTML);
    }

    @Override
    public TableCalculations getCalculations() {
        // No calculations are provided by this base class.
        return null;
    }

    @Override
    public void accept(TableDataVisitor visitor) {
        // A null visitor is rejected at once, even when the table has no rows.
        if (visitor == null) {
            throw new NullPointerException();
        }
        // Every row is visited, visible or not, in getTableData order.
        Iterator<T> i = getTableData();
        while (i.hasNext()) {
            TableData data = i.next();
            data.accept(visitor);
        }
    }

    /**
     * Content listeners are accepted and discarded, and no content events are raised here.
     */
    @Override
    public void addTableContentListener(TableContentListener listener) {
    }

    @Override
    public void removeTableContentListener(TableContentListener listener) {
    }

    /**
     * The parent link is set before the grouped event, so onGroup and listeners already see the
     * structure attached to this table.
     */
    public GroupStructureBean group(GroupDefs groups, boolean onlyShowLeafs)
            throws TVCException {

        GroupStructureBean gsb = createGroupStructureBean(groups, onlyShowLeafs);
        gsb.setParent(this);
        fireWasGroupedEvent(gsb);
        return gsb;
    }

    /**
     * Creates and initializes a new {@link GroupStructureBean} for grouping
     * this table.
     *
     * @param groups the definitions to use.
     * @param onlyShowLeafs only show leafs.
     *
     * @return the group structure bean for the table.
     *
     * @throws TVCException on error creating group structure bean.
     */
    protected abstract GroupStructureBean createGroupStructureBean(GroupDefs groups, boolean onlyShowLeafs) throws TVCException;

    /**
     * Fires that this table has been grouped.
     *
     * @param grouped the grouped table.
     */
    protected synchronized void fireWasGroupedEvent(GroupStructureBean grouped) {
        // onGroup runs before the listeners, so subclass post-processing is finished by the time
        // they receive the grouped bean.
        onGroup(grouped);

        if (!groupedListeners.isEmpty()) {
            // Listeners are snapshotted so they may register or unregister during dispatch.
            TableGroupedListener[] listeners = groupedListeners.toArray(
                    new TableGroupedListener[groupedListeners.size()]);
            TableGroupedEvent evt = new TableGroupedEvent(this, grouped);
            for (TableGroupedListener listener : listeners) {
                listener.wasGrouped(evt);
            }
        }
    }

    /**
     * Called when a group structure has been created. Subclasses may override
     * this method for custom post-processing.
     *
     * @param grouped the grouped table.
     */
    protected void onGroup(GroupStructureBean grouped) {
    }

    @Override
    public void addTableGroupedListener(TableGroupedListener listener) {
        // Null and duplicate listeners are ignored.
        if (listener != null && !groupedListeners.contains(listener)) {
            groupedListeners.add(listener);
        }
    }

    @Override
    public Iterator<TableGroupedListener> getTableGroupedListeners() {
        return groupedListeners.iterator();
    }

    @Override
    public void removeTableGroupedListener(TableGroupedListener listener) {
        if (listener != null) {
            groupedListeners.remove(listener);
        }
    }

    @Override
    public synchronized TableBean<? extends TableData> getParent() {
        return parent;
    }

    @Override
    public synchronized TableBean<? extends TableData> setParent(TableBean<? extends TableData> parent) {
        // Returns the previous parent, which lets removeParent hand back the parent it detached.
        TableBean<?> curr = this.parent;
        this.parent = parent;
        return curr;
    }

    @Override
    public synchronized TableBean<? extends TableData> removeParent() {
        return setParent(null);
    }

    @Override
    public synchronized boolean getHasParent() {
        // True whenever a parent is set, including one taken over from a copy source.
        return this.parent != null;
    }
}
