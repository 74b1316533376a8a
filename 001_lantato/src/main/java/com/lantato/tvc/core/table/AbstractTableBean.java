/*
 * Holds the shared state and behaviour of an evaluated table: loaded columns, active view,
 * visibility filters, several listener lists, entry processors, headers, calculations and
 * iteration over the rows from getTableData(). Changes to the view, the view's table or its
 * filters all lead to invalidate, which drops the columns, flags every row for evaluation and
 * notifies listeners. evaluate then runs the lazily built evaluation chain, and its
 * TableClientImpl reloads the columns, reports stale rows and clears the evaluation flags. Each
 * fire method runs its protected hook before notifying a snapshot of the listeners. clone and
 * DefaultNavigationHandler.navigate both carry filters, listeners, view, menus and environment
 * over to another table instance.
 */
package com.lantato.tvc.core.table;

import com.lantato.tvc.commons.collections15.IteratorUtils;
import com.lantato.tvc.commons.collections15.Predicate;
import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.aef.env.Environment;
import com.lantato.tvc.core.db.aef.misc.MapListUtils;
import com.lantato.tvc.core.db.inquiry.Inquiry;
import com.lantato.tvc.core.db.jpo.JPOName;
import com.lantato.tvc.core.db.table.evaluator.AbortEvaluationException;
import com.lantato.tvc.core.db.table.evaluator.EntryProcessor;
import com.lantato.tvc.core.db.table.evaluator.Transaction;
import com.lantato.tvc.core.gui.menubar.Menu;
import com.lantato.tvc.core.gui.menubar.MenuBar;
import com.lantato.tvc.core.gui.page.PageConfig;
import com.lantato.tvc.core.gui.page.PageConfigFactory;
import com.lantato.tvc.core.gui.table.Cell;
import com.lantato.tvc.core.gui.table.Column;
import com.lantato.tvc.core.gui.table.Row;
import com.lantato.tvc.core.gui.table.Table;
import com.lantato.tvc.core.gui.table.TableClient;
import com.lantato.tvc.core.gui.view.View;
import com.lantato.tvc.core.gui.view.ViewEvent;
import com.lantato.tvc.core.gui.view.ViewFactory;
import com.lantato.tvc.core.gui.view.ViewListener;
import com.lantato.tvc.core.structure.StructureBean;
import com.lantato.tvc.core.table.group.GroupDefs;
import com.lantato.tvc.core.table.group.GroupStructureBean;
import com.lantato.tvc.core.table.group.GroupableTableBean;
import com.lantato.tvc.core.table.group.impl.GroupStructureBeanImpl;
import com.lantato.tvc.core.util.BasicAttributeSupport;
import com.lantato.tvc.core.util.CloneableArrayList;
import com.lantato.tvc.core.util.CloneableList;
import com.lantato.tvc.core.util.IteratorUtils2;
import com.lantato.tvc.log4j.Level;
import com.lantato.tvc.log4j.Logger;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.NoSuchElementException;

/**
 * Base table class. Handles columns, views, listeners, filters and table
 * data.
 * <p>
 * Evaluation flow can be controlled by configuring the evaluation chain
 * returned by {@link #getEvaluationChain()}
 */
public abstract class AbstractTableBean<T extends TableData> extends BasicAttributeSupport
		implements TableBean<T>, TableBeanProxy, EntryProcessable, EvaluatedTableBean<T>, GroupableTableBean<T> {

	/**
	 * The logger
	 */
	private static final Logger logger = Logger.getLogger(AbstractTableBean.class);

	/**
	 * Accepts only data marked selected; getSelectedTableData further restricts the result to rows
	 * that are also visible.
	 */
	public static final TableDataFilter SELECTED_TABLE_DATA_FILTER = new TableDataFilter() {
		public boolean accept(TableData data) {
			return data.isSelected();
		}
	};

	/**
	 * Built-in filter that isVisible consults before any of the dynamic filters added through
	 * addVisibleTableDataFilter.
	 */
	public static final TableDataFilter DEFAULT_VISIBLE_TABLE_DATA_FILTER = new DefaultVisibleTableDataFilter();
	/**
	 * Used by getEvaluationRequiredTableData to pick the rows that invalidateTableData or
	 * clearRows flagged for evaluation.
	 */
	public static final TableDataFilter EVALUATION_REQUIRED_TABLE_DATA_FILTER = new TableDataFilter() {
		public boolean accept(TableData data) {
			return data.isEvaluationRequired();
		}
	};

	/**
	 * The menu bar
	 */
	private MenuBar menuBar;

	/**
	 * The context menu
	 */
	private Menu contextMenu;

	/**
	 * The columns, null until loaded
	 */
	private CloneableList<Column> columns;

	/**
	 * Registered table listeners
	 */
	private CloneableList<TableListener> tableListeners;

	/**
	 * Registered table cloned listeners
	 */
	private CloneableList<TableClonedListener> tableClonedListeners;

	/**
	 * Registered table grouped listeners
	 */
	private CloneableList<TableGroupedListener> tableGroupedListeners;

	/**
	 * Registered table navigate listeners
	 */
	private CloneableList<TableNavigateListener> tableNavigateListeners;

	/**
	 * Registered table content listeners
	 */
	private CloneableList<TableContentListener> tableContentListeners;

	/**
	 * The active view
	 */
	private View view;

	/**
	 * Indicates whether the columns and/or rows can be changed.
	 */
	private boolean visualsChangeable;

	/**
	 * Indicates whether the table can be changed.
	 */
	private boolean tableChangeable;

	/**
	 * Indicates whether the view can be changed.
	 */
	private boolean viewChangeable;

	/**
	 * Names of the views that can be chosen
	 */
	private String[] choosableViews;

	/**
	 * The environment
	 */
	private Environment env;

	/**
	 * Filters deciding which table data is visible
	 */
	private CloneableList<VisibleTableDataFilter> filters;

	/**
	 * the default table event
	 */
	private TableEvent defaultEvent;

	/**
	 * The entry processors
	 */
	private CloneableList<EntryProcessor> entryProcessors;

	/**
	 * The proxy listener for view changes, cannot be null
	 */
	private ViewListener viewListener;

	/**
	 * Specify that navigation is supported by this table.
	 */
	private boolean navigateSupported = true;

	/**
	 * The evaluation chain for this table
	 */
	private EvaluationChain chain;

	/**
	 * Whether only visible columns are evaluated
	 */
	private boolean onlyEvaluateVisibleColumns;

	/**
	 * Whether read only columns should be evaluated
	 */
	private boolean evaluateReadOnly;

	/**
	 * Set at invalidation to indicate that the cells of all rows should be
	 * cleared before the next evaluation
	 */
	private boolean clearAllRowsBeforeEvaluation;

	/**
	 * The page configuration
	 */
	private PageConfig pageConfig;

	/**
	 * The table page headers
	 */
	private TableHeaders headers;

	/**
	 * Factory to load views, the shared instance is used when not set
	 */
	private ViewFactory viewFactory;

	/**
	 * The calculations
	 */
	private TableCalculations calculations;

	/**
	 * The parent table if this table was navigated
	 */
	private TableBean<? extends TableData> parent;

	/**
	 * Creates the default event, the view proxy and every listener, processor and filter list up
	 * front, so none of them is ever null. createTableHeaders is overridable and runs during this
	 * constructor, so an override must not depend on subclass fields, which are not yet
	 * initialized at that point.
	 */
	protected AbstractTableBean() {
		this.defaultEvent = new TableEvent(this);
		this.viewListener = new ViewListenerProxy(this);
		this.tableListeners = new CloneableArrayList<TableListener>(1);
		this.tableClonedListeners = new CloneableArrayList<TableClonedListener>(1);
		this.tableGroupedListeners = new CloneableArrayList<TableGroupedListener>(1);
		this.tableNavigateListeners = new CloneableArrayList<TableNavigateListener>(1);
		this.tableContentListeners = new CloneableArrayList<TableContentListener>(1);
		this.entryProcessors = new CloneableArrayList<EntryProcessor>(1);
		this.filters = new CloneableArrayList<VisibleTableDataFilter>(1);
		this.headers = createTableHeaders();
		this.calculations = new TableCalculations(this);
	}

	/**
	 * Falls back to the shared factory on each call without storing it, so the field stays null
	 * until setViewFactory is called.
	 */
	public synchronized ViewFactory getViewFactory() {
		if (this.viewFactory == null) {
			return ViewFactory.getInstance();
		}
		return this.viewFactory;
	}

	/**
	 * Loads the named view through getViewFactory with the current environment and then goes
	 * through setView(View), so the table is invalidated and listeners are notified. If loading
	 * throws TVCException, the current view is left unchanged.
	 */
	public synchronized void setView(String viewName) throws TVCException {
		ViewFactory factory = getViewFactory();
		View view = factory.loadView(viewName, getEnv());
		setView(view);
	}

	public synchronized void setViewFactory(ViewFactory viewFactory) {
		this.viewFactory = viewFactory;
	}

	/**
	 * Header accessors delegate to the TableHeaders built by createTableHeaders; isValid and
	 * validate check and refresh those headers against the page config.
	 */
	public String getHeader() {
		return this.headers.getHeader();
	}

	public String getSubHeader() {
		return this.headers.getSubHeader();
	}

	public void setHeader(String header) {
		this.headers.setHeader(header);
	}

	public void setSubHeader(String subHeader) {
		this.headers.setSubHeader(subHeader);
	}

	public boolean isHeaderHTML() {
		return this.headers.isHeaderHTML();
	}

	public boolean isSubHeaderHTML() {
		return this.headers.isSubHeaderHTML();
	}

	public void setHeader(String header, boolean isHTML) {
		this.headers.setHeader(header, isHTML);
	}

	public void setSubHeader(String subHeader, boolean isHTML) {
		this.headers.setSubHeader(subHeader, isHTML);
	}

	/**
	 * These evaluation settings are plain fields: changing them neither invalidates the table nor
	 * starts an evaluation.
	 */
	public boolean isEvaluateReadOnly() {
		return this.evaluateReadOnly;
	}

	public void setEvaluateReadOnly(boolean evaluateReadOnly) {
		this.evaluateReadOnly = evaluateReadOnly;
	}

	public boolean isOnlyEvaluateVisibleColumns() {
		return this.onlyEvaluateVisibleColumns;
	}

	public void setOnlyEvaluateVisibleColumns(boolean onlyEvaluateVisibleColumns) {
		this.onlyEvaluateVisibleColumns = onlyEvaluateVisibleColumns;
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.lantato.tvc.core.table.EvaluatedTableBean#isEvaluationForcedFor(com
	 * .lantato.tvc.core.gui.table.Column)
	 */
	public synchronized boolean isEvaluationForcedFor(Column column) {
		// Is a filter using this column?
		if (!this.filters.isEmpty()) {
			// A column is forced as soon as any dynamic visibility filter reports that it uses it;
			// the first such filter ends the search.
			for (VisibleTableDataFilter filter : this.filters) {
				if (filter.isUsing(this, column)) {
					return true;
				}
			}
		}

		// Do we have a calculation on this column?
		if (this.calculations.hasCalculations(column) && isVisibleColumn(column)) {
			return true;
		}

		// Columns with calculations count only while they are visible in the current mode, so a
		// hidden calculated column that no filter uses is not forced.
		return false;
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.lantato.tvc.core.table.EvaluatedTableBean#hasEvaluationForcedColumns
	 * ()
	 */
	public boolean hasEvaluationForcedColumns() {
		// Scans the loaded columns and stops at the first forced one. When columns are not loaded,
		// getColumns is empty and the answer is false.
		Iterator<Column> i = getColumns();
		while (i.hasNext()) {
			Column column = i.next();
			if (isEvaluationForcedFor(column)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Detaching the proxy from the old view stops that view's table and filter events from
	 * reaching this table. fireViewChangedEvent calls onViewChanged, which invalidates, so
	 * listeners receive tableInvalidated before viewChanged. Passing null just clears the view and
	 * still invalidates.
	 */
	public final synchronized void setView(final View view) {
		if (this.view != null) {
			this.view.removeViewListener(this.viewListener);
		}
		this.view = view;
		if (this.view != null) {
			this.view.addViewListener(this.viewListener);
		}
		fireViewChangedEvent();
	}

	public final synchronized View getView() {
		return this.view;
	}

	/**
	 * Stores the array reference as given; clone and navigation are the places that copy it.
	 */
	public synchronized void setChoosableViews(String[] choosableViews) {
		this.choosableViews = choosableViews;
	}

	public synchronized String[] getChoosableViews() {
		return this.choosableViews;
	}

	/**
	 * Headers are checked first against the page config, the environment's object id and its
	 * locale (both null without an environment). Only if they pass is the evaluation chain asked
	 * whether any evaluation is pending.
	 */
	public synchronized boolean isValid() {
		if (!this.headers.isValid(getPageConfig(), getObjectIdForHeaders(), getLocaleForHeaders())) {
			if (logger.isDebugEnabled()) {
				logger.debug("[Invalid] Headers must be validated");
			}
			return false;
		}

		if (isEvaluationRequired()) {
			if (logger.isDebugEnabled()) {
				logger.debug("[Invalid] Evaluation required");
			}
			return false;
		}
		return true;
	}

	/**
	 * Calculations are cleared and every row is flagged before the columns are dropped. The
	 * clearAll flag makes the next beforeEvaluation clear cells on all rows, not only flagged
	 * ones. With columns null, the next TableClientImpl.setColumns takes its first-load branch,
	 * and onColumnsUpdated re-adds the calculations.
	 */
	public synchronized void invalidate() {
		if (logger.isInfoEnabled()) {
			logger.info("Invalidating table");
		}
		this.calculations.clearCalculations();
		invalidateTableData();
		this.columns = null;
		this.clearAllRowsBeforeEvaluation = true;
		fireTableInvalidatedEvent();
	}

	/**
	 * Marks every row, visible or not, for evaluation; it does not clear cells, which clearRows
	 * does later.
	 */
	protected synchronized void invalidateTableData() {
		Iterator<T> itr = getTableData();
		while (itr.hasNext()) {
			T data = itr.next();
			data.setEvaluationRequired(true);
		}
	}

	/**
	 * Invalidates first, then removes highlighting from every row. It does not evaluate, so
	 * validate or evaluate must follow to rebuild the columns and cells.
	 */
	public void reload() throws TVCException {
		invalidate();

		// clear highlighting of all data
		Iterator<T> itr = getTableData();
		while (itr.hasNext()) {
			itr.next().setHighlighted(false);
		}
	}

	/**
	 * Refreshes the headers before evaluating, in the same order that isValid checks them.
	 */
	public void validate(Environment env) throws TVCException {
		this.headers.validate(getPageConfig(), getObjectIdForHeaders(), getLocaleForHeaders());
		evaluate(env);
	}

	/**
	 * Both helpers return null when no environment is set.
	 */
	protected String getObjectIdForHeaders() {
		if (this.env == null) {
			return null;
		}
		return this.env.getObjectId();
	}

	protected Locale getLocaleForHeaders() {
		if (this.env == null) {
			return null;
		}
		return this.env.getLocale();
	}

	/**
	 * These changeability flags are only stored here; their setters are protected, so only
	 * subclasses can change them.
	 */
	protected void setVisualsChangeable(boolean visualsChangeable) {
		this.visualsChangeable = visualsChangeable;
	}

	public boolean isVisualsChangeable() {
		return this.visualsChangeable;
	}

	protected void setTableChangeable(boolean tableChangeable) {
		this.tableChangeable = tableChangeable;
	}

	public boolean isTableChangeable() {
		return this.tableChangeable;
	}

	protected void setViewChangeable(boolean viewChangeable) {
		this.viewChangeable = viewChangeable;
	}

	public boolean isViewChangeable() {
		return this.viewChangeable;
	}

	/**
	 * Menus are stored as given; clone and navigation copy them instead of sharing them.
	 */
	public MenuBar getMenuBar() {
		return this.menuBar;
	}

	public void setMenuBar(MenuBar newMenuBar) {
		this.menuBar = newMenuBar;
	}

	public Menu getContextMenu() {
		return this.contextMenu;
	}

	public void setContextMenu(Menu contextMenu) {
		this.contextMenu = contextMenu;
	}

	/**
	 * Returns an empty iterator rather than null while columns are not loaded, for example right
	 * after invalidate. Otherwise it iterates the live list.
	 */
	public synchronized Iterator<Column> getColumns() {
		if (this.columns == null) {
			return IteratorUtils2.emptyIterator();
		}
		return this.columns.iterator();
	}

	/**
	 * Unlike getColumns, this returns null while columns are not loaded, and the list returned is
	 * the table's own rather than a copy.
	 */
	public synchronized List<Column> getColumnList() {
		return this.columns;
	}

	/**
	 * The mode is read once when the iterator is created, so every column in one pass is tested
	 * against the same mode. The filtering happens lazily as the caller advances, outside this
	 * lock.
	 */
	public synchronized Iterator<Column> getVisibleColumns() {
		if (this.columns == null) {
			return IteratorUtils2.emptyIterator();
		}

		final int mode = getMode();
		return IteratorUtils.filteredIterator(this.columns.iterator(), new Predicate<Column>() {
			public boolean evaluate(Column c) {
				return isVisibleColumnImpl(c, mode);
			}
		});
	}

	public synchronized boolean isVisibleColumn(Column c) {
		if (c == null) {
			return false;
		}
		return isVisibleColumnImpl(c, getMode());
	}

	/**
	 * A column must be flagged visible and also be allowed in the given mode. getVisibleColumns
	 * and isVisibleColumn both route through this method, so an override changes both.
	 */
	protected boolean isVisibleColumnImpl(Column c, int mode) {
		return c.isVisible() && ModeUtils.isVisibleInMode(mode, c);
	}

	/**
	 * Computed by ModeUtils from this table on every call; nothing is cached.
	 */
	public int getMode() {
		return ModeUtils.getMode(this);
	}

	/**
	 * Skips index visible columns and returns the next one. Example: with two visible columns,
	 * index 1 skips one and returns the second, while index 2 skips both and then throws because
	 * nothing follows.
	 */
	public synchronized Column getVisibleColumnAt(int index) {
		if (index < 0) {
			throw new IndexOutOfBoundsException(String.valueOf(index));
		}

		Iterator<Column> itr = getVisibleColumns();
		for (int i = 0; i < index; i++) {
			if (!itr.hasNext()) {
				throw new IndexOutOfBoundsException(String.valueOf(index));
			}
			itr.next();
		}
		if (!itr.hasNext()) {
			throw new IndexOutOfBoundsException(String.valueOf(index));
		}
		return itr.next();
	}

	/**
	 * Counts by walking the filtered iterator, so each call costs a pass over all columns.
	 */
	public synchronized int getVisibleColumnCount() {
		return IteratorUtils2.countElements(getVisibleColumns());
	}

	public synchronized Column getVisibleColumnByName(String name) {
		return getColumnByNameImpl(getVisibleColumns(), name);
	}

	public synchronized Column getColumnByName(String name) {
		return getColumnByNameImpl(getColumns(), name);
	}

	/**
	 * Returns the first column whose name is exactly equal, case included. Columns with a null
	 * name never match, and a null name always returns null.
	 */
	private Column getColumnByNameImpl(Iterator<Column> itr, String name) {
		if (name == null) {
			return null;
		}
		while (itr.hasNext()) {
			Column column = itr.next();
			if (column.getName() != null && column.getName().equals(name)) {
				return column;
			}
		}
		return null;
	}

	/**
	 * The index covers all loaded columns, hidden ones included. When columns are not loaded the
	 * count is 0, so any index throws.
	 */
	public synchronized Column getColumnAt(int column) {
		if (column < 0) {
			throw new IndexOutOfBoundsException("Index " + column + " is less than zero");
		}
		int count = getColumnCount();
		if (column >= count) {
			throw new IndexOutOfBoundsException("Index " + column + " is greater than or equal to " + count);
		}
		return this.columns.get(column);
	}

	public synchronized int getColumnCount() {
		return (this.columns == null ? 0 : this.columns.size());
	}

	/**
	 * Returns -1 both when columns are not loaded and when the column is not among them.
	 */
	public synchronized int getColumnIndex(Column column) {
		return (this.columns == null ? -1 : this.columns.indexOf(column));
	}

	public boolean isColumnsLoaded() {
		return this.columns != null;
	}

	/**
	 * Null is ignored. There is no duplicate check, so a filter added twice is consulted twice by
	 * isVisible.
	 */
	public synchronized void addVisibleTableDataFilter(VisibleTableDataFilter filter) {
		if (filter != null) {
			this.filters.add(filter);
		}
	}

	public synchronized void removeVisibleTableDataFilter(VisibleTableDataFilter filter) {
		this.filters.remove(filter);
	}

	/**
	 * Removes every filter whose class is the given type or a subtype of it. The index is stepped
	 * back after each removal because the next filter shifts into that slot. Example: with [A, B,
	 * C] where A and B match, i=0 removes A, B moves to slot 0 and is removed on the retried
	 * index, leaving [C].
	 */
	public synchronized void removeVisibleTableDataFilters(Class<? extends VisibleTableDataFilter> type) {
		if (type == null) {
			throw new NullPointerException();
		}
		for (int i = 0; i < this.filters.size(); i++) {
			if (type.isAssignableFrom(this.filters.get(i).getClass())) {
				this.filters.remove(i--);
			}
		}
	}

	public synchronized boolean hasVisibleTableDataFilter(VisibleTableDataFilter filter) {
		if (filter == null) {
			return false;
		}
		return this.filters.contains(filter);
	}

	public synchronized void clearVisibleTableDataFilter() {
		this.filters.clear();
	}

	public Iterator<VisibleTableDataFilter> getVisibleTableDataFilters() {
		return this.filters.iterator();
	}

	/**
	 * A null type means no restriction; otherwise the same subtype rule as
	 * removeVisibleTableDataFilters is applied lazily during iteration.
	 */
	public Iterator<VisibleTableDataFilter> getVisibleTableDataFilters(final Class<? extends VisibleTableDataFilter> type) {
		if (type == null) {
			return getVisibleTableDataFilters();
		}
		return IteratorUtils.filteredIterator(
				getVisibleTableDataFilters(),
				new Predicate<VisibleTableDataFilter>() {
					public boolean evaluate(VisibleTableDataFilter input) {
						return type.isAssignableFrom(input.getClass());
					}
				});
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.lantato.tvc.core.table.TableBean#isVisible(com.lantato.tvc.core.
	 * table.TableData)
	 */
	public synchronized boolean isVisible(TableData data) {
		// built in filters
		if (!DEFAULT_VISIBLE_TABLE_DATA_FILTER.accept(data)) {
			// The built-in filter decides first; the dynamic filters then run in insertion order,
			// and the first one that rejects the row ends the check.
			return false;
		}

		// dynamic filters
		Iterator<VisibleTableDataFilter> i = this.filters.iterator();
		while (i.hasNext()) {
			TableDataFilter filter = i.next();
			if (!filter.accept(data)) {
				return false;
			}
		}

		return true;
	}

	/**
	 * The returned iterator calls isVisible for each row as it advances, so filter changes made
	 * during iteration affect the rows not yet reached.
	 */
	public Iterator<T> getVisibleTableData() {
		return getFilteredTableData(new TableDataFilter() {
			public boolean accept(TableData data) {
				return isVisible(data);
			}
		});
	}

	/**
	 * Selected rows are found first and then kept only if visible, so a selected row that a filter
	 * hides is left out.
	 */
	public Iterator<T> getSelectedTableData() {
		return IteratorUtils.filteredIterator(
				getFilteredTableData(SELECTED_TABLE_DATA_FILTER),
				new Predicate<T>() {
					public boolean evaluate(T input) {
						return isVisible(input);
					}
				});
	}

	public Iterator<T> getEvaluationRequiredTableData() {
		return getFilteredTableData(EVALUATION_REQUIRED_TABLE_DATA_FILTER);
	}

	/**
	 * Same as the visible data here; the method is not final, so a subclass can narrow it.
	 */
	public Iterator<T> getDisplayedTableData() {
		return getVisibleTableData();
	}

	/**
	 * Wraps getTableData() in a TableDataIterator, which also skips null entries; a null filter
	 * accepts every row.
	 */
	public Iterator<T> getFilteredTableData(TableDataFilter filter) {
		return new TableDataIterator(filter);
	}

	public Iterator<T> getTableData(final String objectId) {
		return getTableData(null, objectId);
	}

	/**
	 * A null id matches anything. Example: a null relationshipId with objectId X returns every row
	 * for X under any relationship, and both null returns all rows.
	 */
	public Iterator<T> getTableData(final String relationshipId, final String objectId) {
		return getFilteredTableData(new TableDataFilter() {
			public boolean accept(TableData data) {
				// test for objectId?
				if (objectId != null && !objectId.equals(data.getObjectId())) {
					return false;
				}
				// test for relationship id?
				if (relationshipId != null) {
					if (!relationshipId.equals(data.getRelationshipId())) {
						return false;
					}
				}
				return true;
			}
		});
	}

	public void removeTableData(String objectId) {
		removeTableData(null, objectId);
	}

	/**
	 * Each matching row is removed through the filtering iterator's remove, which deletes it
	 * through the underlying table data iterator.
	 */
	public synchronized void removeTableData(String relationshipId, String objectId) {
		Iterator<T> itr = getTableData(relationshipId, objectId);
		while (itr.hasNext()) {
			itr.next();
			itr.remove();
		}
	}

	/**
	 * The index counts all rows, hidden ones included. Example: with two rows and index 3, the
	 * loop stops at i=2 when data runs out, so i != index and it throws. Index 2 reaches i=2, but
	 * hasNext is false, which also throws. A negative index leaves i at 0, which also throws.
	 */
	public synchronized TableData getTableDataAt(int index) {
		Iterator<T> itr = getTableData();
		int i;
		for (i = 0; itr.hasNext() && i < index; i++) {
			itr.next();
		}
		if (!itr.hasNext() || i != index) {
			throw new IndexOutOfBoundsException();
		}
		return itr.next();
	}

	/**
	 * Linear search on the numeric id; returns null when no row has it.
	 */
	public synchronized TableData getTableDataWithId(final long id) {
		Iterator<T> itr = getTableData();
		while (itr.hasNext()) {
			TableData data = itr.next();
			if (data.getId() == id) {
				return data;
			}
		}
		return null;
	}

	/**
	 * Counts by iterating all the data on every call; hasTableData and hasCellAt reuse this count.
	 */
	public synchronized int getTableDataCount() {
		return IteratorUtils2.countElements(getTableData());
	}

	public synchronized int getVisibleTableDataCount() {
		return IteratorUtils2.countElements(getVisibleTableData());
	}

	public synchronized int getSelectedTableDataCount() {
		return IteratorUtils2.countElements(getSelectedTableData());
	}

	public synchronized int getEvaluationRequiredTableDataCount() {
		return IteratorUtils2.countElements(getEvaluationRequiredTableData());
	}

	public synchronized int getDisplayedTableDataCount() {
		return IteratorUtils2.countElements(getDisplayedTableData());
	}

	public synchronized int getFilteredTableDataCount(TableDataFilter filter) {
		return IteratorUtils2.countElements(getFilteredTableData(filter));
	}

	public synchronized boolean hasTableData() {
		return getTableDataCount() > 0;
	}

	/**
	 * Both indices are validated first, so a bad index throws instead of returning null. Null
	 * comes back only when a row has no Row object.
	 */
	public synchronized Cell getCellAt(int row, int column) {
		if (!hasCellAt(row, column)) {
			throw new IndexOutOfBoundsException();
		}

		TableData data = getTableDataAt(row);
		if (data != null) {
			Row r = data.getRow();
			if (r != null) {
				return r.getCellAt(column);
			}
		}
		return null;
	}

	/**
	 * Row indices count all table data, not just visible rows, and column indices count all loaded
	 * columns.
	 */
	public synchronized boolean hasCellAt(int row, int column) {
		return row >= 0 && row < getTableDataCount()
				&& column >= 0 && column < getColumnCount();
	}

	/**
	 * These convenience overloads pass false as the third argument.
	 */
	public void loadFromInquiry(Inquiry inquiry, Environment env) throws TVCException {
		loadFromInquiry(inquiry, env, false);
	}

	public void loadFromJPO(JPOName name, Environment env) throws TVCException {
		loadFromJPO(name, env, false);
	}

	/**
	 * Null and duplicate listeners are ignored, so each listener receives every event once.
	 */
	public synchronized void addTableListener(TableListener listener) {
		if (listener != null) {
			if (!this.tableListeners.contains(listener)) {
				this.tableListeners.add(listener);
			}
		}
	}

	public synchronized void removeTableListener(TableListener listener) {
		if (listener != null) {
			this.tableListeners.remove(listener);
		}
	}

	public Iterator<TableListener> getTableListeners() {
		return this.tableListeners.iterator();
	}

	/**
	 * Snapshot of the registered table listeners
	 */
	private synchronized TableListener[] listeners() {
		// Copying to an array lets a listener add or remove listeners during dispatch without
		// disturbing the loop.
		return this.tableListeners.toArray(new TableListener[this.tableListeners.size()]);
	}

	/**
	 * Every fire method follows this order: the protected hook runs first, then each listener in
	 * registration order receives the shared defaultEvent.
	 */
	protected synchronized void fireTableSortedEvent() {
		onTableSorted();
		TableListener[] listeners = listeners();
		for (TableListener listener : listeners) {
			listener.tableSorted(this.defaultEvent);
		}
	}

	protected void onTableSorted() {

	}

	protected synchronized void fireViewChangedEvent() {
		onViewChanged();
		TableListener[] listeners = listeners();
		for (TableListener listener : listeners) {
			listener.viewChanged(this.defaultEvent);
		}
	}

	/**
	 * Invalidating here is what makes a view switch drop the columns and flag the rows; an
	 * override that skips this keeps the old columns in place.
	 */
	protected void onViewChanged() {
		invalidate();
	}

	protected void onTableInvalidated() {

	}

	protected synchronized void fireTableInvalidatedEvent() {
		onTableInvalidated();
		TableListener[] listeners = listeners();
		for (TableListener listener : listeners) {
			listener.tableInvalidated(this.defaultEvent);
		}
	}

	protected synchronized void fireTableEvaluatedEvent() {
		onTableEvaluated();
		TableListener[] listeners = listeners();
		for (TableListener listener : listeners) {
			listener.tableEvaluated(this.defaultEvent);
		}
	}

	protected void onTableEvaluated() {

	}

	protected synchronized void fireColumnsUpdatedEvent() {
		onColumnsUpdated();
		TableListener[] listeners = listeners();
		for (TableListener listener : listeners) {
			listener.columnsUpdated(this.defaultEvent);
		}
	}

	/**
	 * Re-registers the calculations defined on the new columns. invalidate clears them, so this
	 * step restores them after each column reload.
	 */
	protected void onColumnsUpdated() {
		this.calculations.addCalculationsFromColumns();
	}

	/**
	 * onTableChanged invalidates, so listeners get tableInvalidated before tableChanged;
	 * fireVisualsChangedEvent below behaves the same way.
	 */
	protected synchronized void fireTableChangedEvent() {
		onTableChanged();
		TableListener[] listeners = listeners();
		for (TableListener listener : listeners) {
			listener.tableChanged(this.defaultEvent);
		}
	}

	protected void onTableChanged() {
		invalidate();
	}

	protected synchronized void fireVisualsChangedEvent() {
		onVisualsChanged();
		TableListener[] listeners = listeners();
		for (TableListener listener : listeners) {
			listener.visualsChanged(this.defaultEvent);
		}
	}

	protected void onVisualsChanged() {
		invalidate();
	}

	public synchronized void addTableClonedListener(TableClonedListener listener) {
		if (listener != null) {
			if (!this.tableClonedListeners.contains(listener)) {
				this.tableClonedListeners.add(listener);
			}
		}
	}

	public synchronized void removeTableClonedListener(TableClonedListener listener) {
		if (listener != null) {
			this.tableClonedListeners.remove(listener);
		}
	}

	public Iterator<TableClonedListener> getTableClonedListeners() {
		return this.tableClonedListeners.iterator();
	}

	/**
	 * The hook always runs; the event object is built only when at least one cloned listener is
	 * registered.
	 */
	protected synchronized void fireWasClonedEvent(TableBean<T> clone) {
		onClone(clone);
		if (!this.tableClonedListeners.isEmpty()) {
			TableClonedListener[] listeners = this.tableClonedListeners.toArray(new TableClonedListener[this.tableClonedListeners.size()]);
			TableClonedEvent evt = new TableClonedEvent(this, clone);
			for (TableClonedListener listener : listeners) {
				listener.wasCloned(evt);
			}
		}
	}

	/**
	 * This method will be fired before the {@code TableClonedListener} event is
	 * fired.
	 *
	 * @param clone
	 *            the cloned table
	 */
	protected void onClone(TableBean<T> clone) {
		/* hook for subclasses */
	}

	public synchronized void addTableNavigateListener(TableNavigateListener listener) {
		if (listener != null) {
			if (!this.tableNavigateListeners.contains(listener)) {
				this.tableNavigateListeners.add(listener);
			}
		}
	}

	public synchronized void removeTableNavigateListener(TableNavigateListener listener) {
		if (listener != null) {
			this.tableNavigateListeners.remove(listener);
		}
	}

	public Iterator<TableNavigateListener> getTableNavigateListeners() {
		return this.tableNavigateListeners.iterator();
	}

	/**
	 * onNavigate runs first and may throw TVCException, in which case no navigate listener is
	 * notified.
	 */
	protected synchronized void fireDidNavigateEvent(TableBean<? extends TableData> table, String objectId) throws TVCException {
		onNavigate(table, objectId);
		if (!this.tableNavigateListeners.isEmpty()) {
			TableNavigateListener[] listeners =
					this.tableNavigateListeners.toArray(
							new TableNavigateListener[this.tableNavigateListeners.size()]);
			TableNavigateEvent evt = new TableNavigateEvent(this, table, objectId);
			for (TableNavigateListener listener : listeners) {
				listener.didNavigate(evt);
			}
		}
	}

	/**
	 * This method will be fired before the {@code TableNavigateListener} event
	 * is fired.
	 *
	 * @param table
	 *            the navigated table
	 * @param objectId
	 *            the object id
	 */
	protected void onNavigate(TableBean<? extends TableData> table, String objectId) throws TVCException {

	}

	public void addTableContentListener(TableContentListener listener) {
		if (listener != null) {
			if (!this.tableContentListeners.contains(listener)) {
				this.tableContentListeners.add(listener);
			}
		}
	}

	public synchronized void removeTableContentListener(TableContentListener listener) {
		if (listener != null) {
			this.tableContentListeners.remove(listener);
		}
	}

	protected synchronized TableContentListener[] getTableContentListeners() {
		return this.tableContentListeners.toArray(new TableContentListener[this.tableContentListeners.size()]);
	}

	/**
	 * Content events carry the affected row; fireTableContentCleared passes null because no single
	 * row applies.
	 */
	protected void fireTableContentAdded(TableData data) {
		TableContentListener[] listeners = getTableContentListeners();
		if (listeners.length > 0) {
			TableContentEvent e = new TableContentEvent(this, data);
			for (TableContentListener listener : listeners) {
				listener.added(e);
			}
		}
	}

	protected void fireTableContentRemoved(TableData data) {
		TableContentListener[] listeners = getTableContentListeners();
		if (listeners.length > 0) {
			TableContentEvent e = new TableContentEvent(this, data);
			for (TableContentListener listener : listeners) {
				listener.removed(e);
			}
		}
	}

	protected void fireTableContentCleared() {
		TableContentListener[] listeners = getTableContentListeners();
		if (listeners.length > 0) {
			TableContentEvent e = new TableContentEvent(this, null);
			for (TableContentListener listener : listeners) {
				listener.cleared(e);
			}
		}
	}

	public synchronized void setEnv(Environment env) {
		this.env = env;
	}

	public synchronized Environment getEnv() {
		return this.env;
	}

	/**
	 * Looks up one environment entry, or returns null when no environment is set.
	 */
	public synchronized Object getEnv(Object key) {
		if (this.env == null) {
			return null;
		}
		return this.env.get(key);
	}

	/**
	 * Called from the constructor to create the table headers
	 *
	 * @return the table headers
	 */
	protected TableHeaders createTableHeaders() {
		return new TableHeaders();
	}

	@SuppressWarnings("unchecked")
	public final Object clone() {
		AbstractTableBean<T> clone;
		try {
			// super.clone copies every field by reference. Each mutable member is replaced below,
			// while the primitive flags are copied as values.
			clone = (AbstractTableBean<T>) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new InternalError();// should never happen
		}

		// must be done before anything which can instantly fire events
		clone.defaultEvent = new TableEvent(clone);
		clone.viewListener = new ViewListenerProxy(clone);

		// make clones of all lists
		clone.tableListeners = this.tableListeners.shallowClone();
		clone.tableClonedListeners = this.tableClonedListeners.shallowClone();
		clone.tableGroupedListeners = this.tableGroupedListeners.shallowClone();
		clone.tableNavigateListeners = this.tableNavigateListeners.shallowClone();
		clone.tableContentListeners = this.tableContentListeners.shallowClone();
		clone.entryProcessors = this.entryProcessors.shallowClone();
		clone.filters = this.filters.shallowClone();

		if (this.columns != null) {
			// Shallow copies give the clone its own list objects holding the same listeners,
			// processors, filters and columns, so adding to or removing from one table's lists
			// leaves the other's unchanged.
			clone.columns = this.columns.shallowClone();
		}

		// clone members
		if (this.pageConfig != null) {
			clone.pageConfig = this.pageConfig.copy();
		}

		if (this.headers != null) {
			clone.headers = this.headers.copy();
		}

		clone.viewFactory = this.viewFactory;
		// Calculations are copied and bound to the clone, while the parent table and the view
		// factory are shared.
		clone.calculations = this.calculations.copy(clone);
		clone.parent = this.parent;

		// Reset so the clone builds its own chain, whose evaluation listener then calls back into
		// the clone rather than the source.
		clone.chain = null;

		// copy view, menus and environment
		View view = getView();
		if (view != null) {
			// If copying fails, the clone shares the source's view, and that view then notifies
			// both tables' proxies.
			try {
				clone.view = view.copy();
			} catch (TVCException e) {
				logger.warn("Unable to copy view", e);
				clone.view = view;
			}
			clone.view.addViewListener(clone.viewListener);
		}

		String[] choosableViews = getChoosableViews();
		if (choosableViews != null) {
			clone.choosableViews = (String[]) choosableViews.clone();
		}

		MenuBar menuBar = getMenuBar();
		if (menuBar != null) {
			clone.menuBar = menuBar.copy();
		}

		Menu contextMenu = getContextMenu();
		if (contextMenu != null) {
			clone.contextMenu = contextMenu.copy();
		}

		Environment env = getEnv();
		if (env != null) {
			// The environment is cloned so setEnv changes on one table do not replace the other's
			// environment.
			clone.env = (Environment) env.clone();
		}

		// fired even if the view couldn't be copied
		fireWasClonedEvent(clone);
		return clone;
	}

	public boolean isNavigateSupported() {
		return this.navigateSupported;
	}

	public void setNavigateSupported(boolean navigateSupported) {
		this.navigateSupported = navigateSupported;
	}

	public final NavigationHandler getNavigationHandler(Environment env, String objectId) throws TVCException {
		return getNavigationHandler(env, objectId, null);
	}

	/**
	 * Navigation disabled throws UnsupportedOperationException. The deprecated two-argument
	 * factory is tried first; if it returns a handler, that handler is used and a warning is
	 * logged on every call. Otherwise the three-argument method decides.
	 */
	public final NavigationHandler getNavigationHandler(Environment env, String objectId, String relationshipId) throws TVCException {
		if (!this.navigateSupported) {
			throw new UnsupportedOperationException("navigation not supported by this table");
		}

		NavigationHandler handler = createNavigationHandler(env, objectId);
		if (null != handler) {
			if (logger.isEnabledFor(Level.WARN)) {
				logger.warn(String.format(
						"Class %s (or a superclass) defines the method '%s'."
								+ " This method IS deprecated and you should migrate"
								+ " to using the method '%s' instead!",
						this.getClass().getName(),
						"NavigationHandler createNavigationHandler(Environment env, String objectId)",
						"NavigationHandler createNavigationHandler(Environment env, String objectId, String relationshipId)"));
			}
			return handler;
		} else {
			return createNavigationHandler(env, objectId, relationshipId);
		}
	}

	/**
	 * Returns null by default, which sends getNavigationHandler to the three-argument method.
	 */
	@Deprecated
	protected NavigationHandler createNavigationHandler(Environment env, String objectId) throws TVCException {
		return null;
	}

	protected abstract NavigationHandler createNavigationHandler(Environment env, String objectId, String relationshipId) throws TVCException;

	/**
	 * Holds the target ids and environment. Subclasses supply only createTableBean, and navigate
	 * then copies the source table's configuration onto the new table.
	 */
	public abstract static class DefaultNavigationHandler implements NavigationHandler {

		private static final long serialVersionUID = 1L;

		private final String objectId;

		private final String relationshipId;

		private final Environment env;

		protected DefaultNavigationHandler(Environment env, String objectId) {
			this(env, objectId, null);
		}

		protected DefaultNavigationHandler(Environment env, String objectId, String relationshipId) {
			this.env = env;
			this.objectId = objectId;
			this.relationshipId = relationshipId;
		}

		protected Environment getEnv() {
			return this.env;
		}

		protected String getObjectId() {
			return this.objectId;
		}

		protected String getRelationshipId() {
			return this.relationshipId;
		}

		protected abstract TableBean<? extends TableData> createTableBean() throws TVCException;

		@SuppressWarnings("unchecked")
		public TableBean<? extends TableData> navigate(TableBean<? extends TableData> current) throws TVCException {
			// The cast requires the current table to be an AbstractTableBean; that lets this
			// nested class read its private filter, listener and processor lists directly. Any
			// other table type fails with ClassCastException.
			AbstractTableBean<? extends TableData> source = (AbstractTableBean<? extends TableData>) current;
			TableBean<? extends TableData> newTable;
			newTable = createTableBean();

			if (newTable == null) {
				throw new TVCException(String.format("Couldn't create table instance while navigating [objectId=%s]", getObjectId()));
			}

			// copy filters and all listeners
			for (VisibleTableDataFilter f : source.filters) {
				newTable.addVisibleTableDataFilter(f);
			}

			for (TableListener l : source.tableListeners) {
				newTable.addTableListener(l);
			}

			for (TableClonedListener l : source.tableClonedListeners) {
				newTable.addTableClonedListener(l);
			}

			for (TableGroupedListener l : source.tableGroupedListeners) {
				newTable.addTableGroupedListener(l);
			}

			for (TableNavigateListener l : source.tableNavigateListeners) {
				newTable.addTableNavigateListener(l);
			}

			for (TableContentListener l : source.tableContentListeners) {
				newTable.addTableContentListener(l);
			}

			// copies of view, menus, environment and page configuration

			View view = source.getView();
			// setView on the new table fires its view change, which invalidates it before the
			// remaining settings are applied.
			if (view != null) {
				newTable.setView(view.copy());
			}

			String[] choosableViews = source.getChoosableViews();
			if (choosableViews != null) {
				newTable.setChoosableViews((String[]) choosableViews.clone());
			}

			MenuBar menuBar = source.getMenuBar();
			if (menuBar != null) {
				newTable.setMenuBar(menuBar.copy());
			}

			Menu contextMenu = source.getContextMenu();
			if (contextMenu != null) {
				newTable.setContextMenu(contextMenu.copy());
			}

			Environment env = source.getEnv();
			if (env != null) {
				newTable.setEnv((Environment) env.clone());
			}

			PageConfig pageConfig = source.getPageConfig();
			if (pageConfig != null) {
				newTable.setPageConfig(pageConfig.copy());
			}

			// getViewFactory returns the shared factory when the source has none, so the new table
			// ends up with an explicit factory in either case.
			ViewFactory viewFactory = source.getViewFactory();
			if (viewFactory != null) {
				newTable.setViewFactory(viewFactory);
			}

			// standard attributes
			Enumeration<String> e = source.getAttributeNames();
			// Attribute values are passed by reference, so both tables hold the same objects.
			while (e.hasMoreElements()) {
				String name = e.nextElement();
				newTable.setAttribute(name, source.getAttribute(name));
			}

			// copy all row-entry processors
			if (newTable instanceof EntryProcessable) {
				// Processors are copied only when the new table accepts them; the array is a fresh
				// copy, but the processors themselves are shared.
				EntryProcessable ep = (EntryProcessable) newTable;
				EntryProcessor[] processors = source.getEntryProcessors();
				if (processors != null) {
					for (EntryProcessor processor : processors) {
						ep.addEntryProcessor(processor);
					}
				}
			}

			newTable.setOnlyEvaluateVisibleColumns(source.isOnlyEvaluateVisibleColumns());

			// A structure table takes the navigated ids as its root only if it has no root yet, so
			// a root set in createTableBean is kept.
			if (newTable instanceof StructureBean) {
				StructureBean str = (StructureBean) newTable;
				if (str.getRootNode() == null) {
					str.setRoot(getRelationshipId(), getObjectId());
				}
			}

			// Source highlighting is cleared and the parent link is set before the source's
			// navigate listeners are told, so they see the new table fully configured with its
			// parent.
			TableUtils.setHighlighted(source.getTableData(), false);
			newTable.setParent(source);
			source.fireDidNavigateEvent(newTable, getObjectId());
			return newTable;
		}
	}

	/**
	 * Uses the row's object and relationship ids with this table's current environment; throws if
	 * navigation is disabled.
	 */
	public final TableBean<? extends TableData> navigate(TableData data) throws TVCException {
		return getNavigationHandler(getEnv(), data.getObjectId(), data.getRelationshipId()).navigate(this);
	}

	public final TableBean<? extends TableData> navigate(String objectId) throws TVCException {
		return getNavigationHandler(getEnv(), objectId, null).navigate(this);
	}

	public void setEntryProcessor(EntryProcessor entryProcessor) { /* replaces all processors with the given one */
		clearEntryProcessor();
		addEntryProcessor(entryProcessor);
	}

	/**
	 * Replaces all processors. Null or duplicate entries in the array are skipped by
	 * addEntryProcessor, and a null array just clears the list.
	 */
	public void setEntryProcessors(EntryProcessor[] entryProcessors) {
		clearEntryProcessor();
		if (entryProcessors != null) {
			for (EntryProcessor ep : entryProcessors) {
				addEntryProcessor(ep);
			}
		}
	}

	@Deprecated
	/* returns the first processor only */
	public EntryProcessor getEntryProcessor() {
		if (entryProcessors.isEmpty()) {
			return null;
		}
		return entryProcessors.get(0);

	}

	/**
	 * Returns a new array on each call, which is empty when no processors are set.
	 */
	public EntryProcessor[] getEntryProcessors() {
		return entryProcessors.toArray(new EntryProcessor[entryProcessors.size()]);
	}

	public void removeEntryProcessor(EntryProcessor entryProcessor) {
		if (entryProcessor != null) {
			entryProcessors.remove(entryProcessor);
		}
	}

	/**
	 * Null and duplicates are ignored; processors keep their insertion order.
	 */
	public void addEntryProcessor(EntryProcessor entryProcessor) {
		if (entryProcessor != null) {
			if (!entryProcessors.contains(entryProcessor)) {
				entryProcessors.add(entryProcessor);
			}
		}
	}

	public void clearEntryProcessor() {
		entryProcessors.clear();
	}

	/**
	 * Example result with no view, no data and no columns: view=, table=null, dataCount=0,
	 * columns=0.
	 */
	protected synchronized String paramString() {
		View view = getView();
		String table = (view == null ? null : view.getActiveTableName());
		return "view=" + (view == null ? "" : view.getName())
				+ ", table=" + table
				+ ", dataCount=" + getTableDataCount()
				+ ", columns=" + getColumnCount();
	}

	public String toString() {
		return getClass().getName() + " [" + paramString() + "]";
	}

	/**
	 * Convenience method: Returns the active table, or throws an exception if
	 * none
	 *
	 * @return the table, not null
	 * @throws TVCException
	 */
	protected Table ensureTable() throws TVCException {
		// Goes through ensureView, so a missing view throws "no view" before the active table is
		// requested with the current environment.
		Table table = ensureView().getActiveTable(getEnv());
		if (table == null) {
			throw new TVCException("no table in view");
		}
		return table;
	}

	/**
	 * Convenience method: Returns the view, or throws an exception if none
	 *
	 * @return the view, not null
	 * @throws TVCException
	 */
	protected View ensureView() throws TVCException {
		View view = getView();
		if (view == null) {
			throw new TVCException("no view");
		}
		return view;
	}

	/**
	 * Created on first request from the environment current at that moment; a later setEnv does
	 * not rebuild it. setPageConfig(null) makes the next call create a fresh one.
	 */
	public synchronized PageConfig getPageConfig() {
		// created lazily from the environment
		if (this.pageConfig == null) {
			this.pageConfig = PageConfigFactory.getInstance().newPageConfig(getEnv());
		}
		return this.pageConfig;
	}

	public synchronized void setPageConfig(PageConfig newPageConfig) {
		this.pageConfig = newPageConfig;
	}

	/**
	 * Look-ahead iterator over a source iterator (getTableData() when none is given) that yields
	 * only non-null entries accepted by the filter. next holds the pre-fetched element and current
	 * the one last returned.
	 */
	public class TableDataIterator implements Iterator<T> {

		protected Iterator<T> itr;

		protected TableDataFilter filter;

		protected T next;

		protected T current;

		public TableDataIterator() {
			this(null);
		}

		public TableDataIterator(TableDataFilter filter) {
			this(null, filter);
		}

		public TableDataIterator(Iterator<T> itr, TableDataFilter filter) {
			if (itr == null) {
				itr = getTableData();
			}
			this.itr = itr;
			this.filter = filter;
		}

		/**
		 * A null next means nothing is pre-fetched, so the source is advanced until an acceptable
		 * element is found. Repeated calls do not advance further once an element is held.
		 */
		public boolean hasNext() {
			if (this.next == null) {
				initNext();
			}
			return this.next != null;
		}

		/**
		 * Moves the pre-fetched element into current and clears next, so the following hasNext
		 * fetches again.
		 */
		public T next() {
			if (!hasNext()) {
				throw new NoSuchElementException();
			}
			this.current = this.next;
			this.next = null;
			return this.current;
		}

		/**
		 * Removes through the source iterator only when an element has been returned and not yet
		 * removed; a second call in a row does nothing.
		 */
		public void remove() {
			if (this.current != null) {
				this.itr.remove();
				this.current = null;
			}
		}

		/**
		 * Null elements from the source are skipped along with rejected ones. When the source runs
		 * out, next stays null and hasNext reports false.
		 */
		void initNext() {
			T temp = null;
			while (this.itr.hasNext()) {
				temp = this.itr.next();
				if (this.filter != null && temp != null && !this.filter.accept(temp)) {
					temp = null;
				}
				if (temp != null) {
					break;
				}
			}
			this.next = temp;
		}
	}

	/**
	 * Calls {@code #clearRows(boolean)} and resets
	 * {@link #clearAllRowsBeforeEvaluation}
	 *
	 */
	protected void clearRowsBeforeEvaluation() {
		// Clears all rows once after an invalidate and only flagged rows otherwise. Resetting the
		// flag here means only the first evaluation after an invalidate clears everything.
		clearRows(this.clearAllRowsBeforeEvaluation);
		this.clearAllRowsBeforeEvaluation = false;
	}

	/**
	 * Clears the cell data (but not rows) for all rows requiring evaluation OR
	 * all rows regardless of evaluation flag
	 *
	 * @param all
	 *            whether to clear all rows (true) or only rows requiring
	 *            evaluation (false)
	 */
	protected void clearRows(boolean all) {
		// Example: with 10 rows of which 3 are flagged and all false, only those 3 lose their
		// cells, and the log reads "Cleared cells data on 3 of 10 rows". Rows with no Row object
		// are counted but not touched.
		int invalid = 0;
		int total = 0;
		Iterator<T> i = getTableData();
		while (i.hasNext()) {
			TableData data = i.next();
			total++;
			if (!all && !data.isEvaluationRequired()) {
				continue;
			}
			invalid++;
			Row row = data.getRow();
			if (row != null) {
				row.clearCells();
				// Re-flagging matters when all is true: rows that were not flagged before have
				// just lost their cells and must be evaluated again.
				data.setEvaluationRequired(true);
			}
		}

		if (logger.isDebugEnabled()) {
			logger.debug(String.format("Cleared cells data on %d of %d row%s",
					invalid, total, total == 1 ? "" : "s"));
		}
	}

	protected abstract EvaluationChain createEvaluationChain();

	/**
	 * Built once per table. The listener attached here clears rows before each run and fires
	 * tableEvaluated only for runs that were not canceled. clone resets the chain, so this runs
	 * again for the copy.
	 */
	public final synchronized EvaluationChain getEvaluationChain() {
		if (this.chain == null) {
			this.chain = createEvaluationChain();
			this.chain.addEvaluationListener(new EvaluationAdapter() {
				public void beforeEvaluation(EvaluationEvent event) {
					clearRowsBeforeEvaluation();
				}

				public void afterEvaluation(EvaluationEvent event) {
					if (!event.isCanceled()) {
						fireTableEvaluatedEvent();
					}
				}
			});
		}
		return this.chain;
	}

	/**
	 * Runs the chain with a single ColumnsEvaluationParams limited to the given columns,
	 * optionally only for the current page.
	 */
	public void evaluateColumns(Column[] columns, boolean currentPage, Environment env) throws TVCException {
		EvaluationParams[] params = {
				new ColumnsEvaluationParams(columns, currentPage)};
		getEvaluationChain().run(this, params, env);
	}

	public void evaluateColumns(Column[] columns, Environment env) throws TVCException {
		evaluateColumns(columns, false, env);
	}

	/**
	 * Binds a client to this table and the given params; isFirst decides whether that client hands
	 * out entry processors and may reload the table.
	 */
	public EvaluatedTableClient createTableClient(EvaluationParams params, boolean isFirst) {
		return new TableClientImpl(this, params, isFirst);
	}

	/**
	 * Runs the chain with its default params, unlike evaluateColumns.
	 */
	public void evaluate(Environment env) throws TVCException {
		getEvaluationChain().run(this, env);
	}

	/**
	 * Delegates to the chain, which is built on first use if needed.
	 */
	public boolean isEvaluationRequired() {
		return getEvaluationChain().isEvaluationRequired(this);
	}

	/**
	 * Implementation of an evaluated table client that fallback on the
	 * configuration/defaults from the table.
	 */
	protected static class TableClientImpl implements EvaluatedTableClient {

		/**
		 * The table
		 */
		private final AbstractTableBean<? extends TableData> table;

		/**
		 * The configuration
		 */
		private final EvaluationParams params;

		/**
		 * The entity list
		 */
		private List<TableClient.Entry> list;
		/**
		 * The transaction for this evaluation task
		 */
		private Transaction transaction;

		/**
		 * The rows that should be removed
		 */
		private List<TableClient.Entry> stale;

		/**
		 * Whether this client is the first in the chain; only the first one
		 * provides entry processors and may reload the table
		 */
		private final boolean isFirst;

		public TableClientImpl(AbstractTableBean<? extends TableData> table, EvaluationParams params, boolean isFirst) {
			this.table = table;
			this.params = params;
			this.isFirst = isFirst;
		}

		/**
		 * Column choice, read-only mode, reload and cell reuse are all decided by the params
		 * against this table.
		 */
		public boolean isEvaluateColumn(Column column) {
			return this.params.isEvaluateColumn(this.table, column);
		}

		public EntryProcessor[] getEntryProcessors() {
			return this.isFirst ? this.table.getEntryProcessors() : null;
		}

		public boolean isReadOnly() {
			return this.params.isReadOnly(this.table);
		}

		public boolean allowTableReload() {
			return this.isFirst && this.params.allowTableReload(this.table);
		}

		/**
		 * Built lazily from the rows the params select and then cached; setColumns discards it
		 * whenever the columns change, so it is rebuilt against the new columns.
		 */
		public List<TableClient.Entry> getEntryList() {
			if (this.list == null) {
				this.list = MapListUtils.toMapList(TableClient.Entry.class, this.params.getTableData(this.table));
			}
			return this.list;
		}

		/**
		 * On first load (columns null, for example after invalidate) the columns are stored and
		 * calculations re-added. If a transaction exists and is not new, all rows are cleared and
		 * evaluation is aborted so it restarts with these columns. When the column set differs
		 * from the loaded one, the same clearing and abort happen unconditionally; an equal set
		 * changes nothing.
		 */
		public void setColumns(List<Column> l) throws AbortEvaluationException {
			CloneableList<Column> columns = asCloneableList(l);
			if (this.table.columns == null) {
				// columns set for the first time
				this.table.columns = columns;
				this.list = null; // entry list must be rebuilt
				this.table.fireColumnsUpdatedEvent();
				if (this.transaction != null && !this.transaction.isNew()) {
					this.table.clearRows(true);
					throw new AbortEvaluationException();
				}

			} else if (!isEqual(this.table.columns, columns)) {
				// columns changed, abort evaluation
				this.table.columns = columns;
				this.list = null; // entry list must be rebuilt
				this.table.fireColumnsUpdatedEvent();
				this.table.clearRows(true);
				throw new AbortEvaluationException();
			}
		}

		/**
		 * Compares size and membership only, so the same columns in another order count as equal
		 * and do not abort.
		 */
		private static boolean isEqual(List<?> l1, List<?> l2) {
			return l1.size() == l2.size() && l1.containsAll(l2);
		}

		@SuppressWarnings("unchecked")
		protected <T> CloneableList<T> asCloneableList(List<T> l) {
			// Reuses a CloneableList as it is; any other list is copied into a new
			// CloneableArrayList.
			return l instanceof CloneableList ? (CloneableList<T>) l : new CloneableArrayList<T>(l);
		}

		public boolean isTransactionAware() {
			return true;
		}

		public Transaction getTransaction() {
			return this.transaction;
		}

		public void setTransaction(Transaction transaction) {
			this.transaction = transaction;
		}

		public boolean allowReuseCells() {
			return this.params.allowReuseCells(this.table);
		}

		/**
		 * Null is ignored; stale entries are collected until postProcess removes them.
		 */
		public void setStale(TableClient.Entry entry) {
			if (entry != null) {
				if (this.stale == null) {
					this.stale = new ArrayList<TableClient.Entry>();
				}
				this.stale.add(entry);
			}
		}

		/**
		 * Clears the evaluation flag on the evaluated entries before removing stale ones, and
		 * removing them also drops them from the entry list.
		 */
		public void postProcess() {
			unsetEvaluationRequired();
			removeStaleDataFromTable();
		}

		/**
		 * Each stale entry is dropped from the entry list and from the table, then the collection
		 * is reset so a later postProcess removes nothing twice.
		 */
		private void removeStaleDataFromTable() {
			if (this.stale != null) {
				for (TableClient.Entry entry : this.stale) {
					TableData remove = (TableData) entry;
					this.list.remove(remove);
					this.table.removeTableData(remove);
				}
				if (logger.isDebugEnabled()) {
					logger.debug("Removed " + this.stale.size() + " stale rows");
				}
				this.stale = null;
			}
		}

		/**
		 * Only entries in the built list are touched; rows outside the params' selection keep
		 * their flag.
		 */
		private void unsetEvaluationRequired() {
			if (this.list != null) {
				for (TableClient.Entry entry : this.list) {
					TableData data = (TableData) entry;
					data.setEvaluationRequired(false);
				}
			}
		}

		/**
		 * Evaluation is needed whenever columns are not loaded, whatever the data; otherwise only
		 * when the params select at least one row.
		 */
		public boolean isRequired() {
			if (!this.table.isColumnsLoaded()) {
				return true;
			}
			List<TableClient.Entry> entryList = getEntryList();
			if (entryList.isEmpty()) {
				return false;
			}

			return true;
		}

		/**
		 * Walks all loaded columns by index and keeps those the params choose to evaluate; with no
		 * columns loaded the array is empty.
		 */
		public Column[] getEvaluatedColumns() {
			List<Column> l = new ArrayList<Column>();
			for (int i = 0; i < this.table.getColumnCount(); i++) {
				Column column = this.table.getColumnAt(i);
				if (isEvaluateColumn(column)) {
					l.add(column);
				}
			}
			return l.toArray(new Column[l.size()]);
		}
	}

	/**
	 * Forwards view events: a changed table goes to fireTableChangedEvent and changed filters to
	 * fireVisualsChangedEvent, and both invalidate this table.
	 */
	protected static class ViewListenerProxy implements ViewListener {

		private final AbstractTableBean<? extends TableData> table;

		public ViewListenerProxy(AbstractTableBean<? extends TableData> table) {
			this.table = table;
		}

		public void tableChanged(ViewEvent e) {
			this.table.fireTableChangedEvent();
		}

		public void filtersChanged(ViewEvent e) {
			this.table.fireVisualsChangedEvent();
		}
	}

	/**
	 * Returns the table's own calculations object, which invalidate clears and onColumnsUpdated
	 * refills.
	 */
	public TableCalculations getCalculations() {
		return this.calculations;
	}

	/**
	 * Visits every row in table data order, visible or not; a null visitor is rejected before
	 * iteration starts.
	 */
	public void accept(TableDataVisitor visitor) {
		if (visitor == null) {
			throw new IllegalArgumentException("visitor arg is null");
		}
		Iterator<T> i = getTableData();
		while (i.hasNext()) {
			TableData data = i.next();
			data.accept(visitor);
		}
	}

	/**
	 * Builds a grouped structure over this table with the table as its parent. Groups are ordered
	 * by size unless the environment's "group.sortByName" is true, so an environment must be set.
	 * Grouped listeners are notified after the structure is configured.
	 */
	public GroupStructureBean group(GroupDefs groups, boolean onlyShowLeafs) throws TVCException {
		GroupStructureBean gsb = new GroupStructureBeanImpl(this, groups, onlyShowLeafs, null);
		gsb.setParent(this); //setParent for grouped table
		// groups are sorted by size unless 'group.sortByName' is set
		gsb.setSortGroupsBySize(!getEnv().getBoolean("group.sortByName", false));
		fireWasGroupedEvent(gsb);
		return gsb;
	}

	public synchronized void addTableGroupedListener(TableGroupedListener listener) {
		if (listener != null && !this.tableGroupedListeners.contains(listener)) {
			this.tableGroupedListeners.add(listener);
		}
	}

	public synchronized void removeTableGroupedListener(TableGroupedListener listener) {
		if (listener != null) {
			this.tableGroupedListeners.remove(listener);
		}
	}

	public Iterator<TableGroupedListener> getTableGroupedListeners() {
		return this.tableGroupedListeners.iterator();
	}

	/**
	 * The hook always runs; the event object is built only when grouped listeners exist.
	 */
	protected synchronized void fireWasGroupedEvent(GroupStructureBean grouped) {
		onGroup(grouped);
		if (!this.tableGroupedListeners.isEmpty()) {
			TableGroupedListener[] listeners = this.tableGroupedListeners.toArray(new TableGroupedListener[this.tableGroupedListeners.size()]);
			TableGroupedEvent evt = new TableGroupedEvent(this, grouped);
			for (TableGroupedListener listener : listeners) {
				listener.wasGrouped(evt);
			}
		}
	}

	/**
	 * This method will be fired before the {@code TableGroupedListener} event
	 * is fired.
	 *
	 * @param grouped
	 *            the grouped table
	 */
	protected void onGroup(GroupStructureBean grouped) {
		/* hook for subclasses */
	}

	public synchronized TableBean<? extends TableData> getParent() {
		return this.parent;
	}

	/**
	 * Returns the previous parent, or null when there was none; removeParent is this call with
	 * null.
	 */
	public synchronized TableBean<? extends TableData> setParent(TableBean<? extends TableData> parent) {
		TableBean<? extends TableData> curr = this.parent;
		this.parent = parent;
		return curr;
	}

	public synchronized TableBean<? extends TableData> removeParent() {
		return setParent(null);
	}

	public synchronized boolean getHasParent() {
		return this.parent != null;
	}
}
