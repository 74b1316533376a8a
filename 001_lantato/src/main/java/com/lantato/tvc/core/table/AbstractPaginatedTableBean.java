/*
 * Adds paging to a table bean by keeping a requested page number and page size, fixing them into a
 * TablePage snapshot during validate, and serving rows by skipping and limiting the unpaginated
 * row iterator. isValid reports stale while stored settings are still pending or while the
 * snapshot differs from the requested page or size, so validate must run before pages are read.
 * Pagination can be turned off, or it is forced on once the unpaginated row count exceeds the
 * threshold. asNonPaginatedTable wraps this same bean in a dynamic proxy, and paging is off for
 * calls made through it. Changes to the paging flag or page size notify registered listeners.
 */
package com.lantato.tvc.core.table;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.TVCSystem;
import com.lantato.tvc.core.TVCSystemProperties;
import com.lantato.tvc.core.db.aef.env.Environment;
import com.lantato.tvc.core.db.aef.properties.SystemProperties;
import com.lantato.tvc.core.gui.table.Column;
import com.lantato.tvc.core.util.CloneableArrayList;
import com.lantato.tvc.core.util.CloneableList;
import com.lantato.tvc.core.util.IteratorUtils2;
import com.lantato.tvc.log4j.Logger;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * An abstract class for tables that support pagination.
 * 
 * <p>
 * {@link com.lantato.tvc.core.table.PaginatedTableBean} that implements 
 * support for getting the pages of the table and for counting the number
 * of pages.
 * </p>
 * 
 *
 */
public abstract class AbstractPaginatedTableBean<T extends TableData> extends AbstractTableBean<T> implements PaginatedTableBean<T> {

	/**
	 * Read once, when the class loads, from the system property, with the built-in default as
	 * fallback.
	 */
	public static final Integer DEFAULT_PAGINATION_THRESHOLD =
					TVCSystem.getInstance().getIntegerProperty("tvc.core.table.paginationThreshold",
									TVCSystemProperties.TABLE_PAGINATION_THRESHOLD_DEFAULT);

	private static final Logger logger = Logger.getLogger(AbstractPaginatedTableBean.class);

	private boolean paginationSupported = true;
	private boolean paginated = true;
	/**
	 * Changed only through setPageTableDataRange, which clamps it to the range from 1 to
	 * paginationThreshold.
	 */
	private int pageTableDataRange = 10;
	private int currentPage = 1;

	private TablePage page;
	/**
	 * While true, isValid returns false, and the first validate loads the stored pagination
	 * settings.
	 */
	private boolean loadPreferences;
	private boolean onlyEvaluateCurrentPage;
	private int paginationThreshold;

	/**
	 * Holds the proxy only for the length of a call routed through the asNonPaginatedTable
	 * handler. It is per thread, so other threads still see the bean paginated.
	 */
	private final ThreadLocal<Object> proxyInstance = new ThreadLocal<Object>();

	protected boolean isProxyInvokation() {
		return proxyInstance.get() != null;
	}

	protected AbstractPaginatedTableBean() {
		// Set before the configured range is applied, because setPageTableDataRange clamps against
		// it. For example, with a threshold of 100, a configured range of 500 becomes 100.
		this.paginationThreshold = DEFAULT_PAGINATION_THRESHOLD.intValue();

		SystemProperties sp = SystemProperties.getSystemProperties();
		Integer range = sp.getPaginationRange();
		if (range != null) {
			int value = range.intValue();
			// A range of zero or less turns paging off and stores 25 rows per page, which applies
			// if paging is later turned on.
			if (value <= 0) {
				setPaginated(false);
				setPageTableDataRange(25);
			} else {
				setPageTableDataRange(value);
			}
		}

		// Set again because setPaginated and setPageTableDataRange above clear it. Stored settings
		// are then still loaded at the first validate.
		this.loadPreferences = true;
	}

	@Override
	public int getPaginationThreshold() {
		return this.paginationThreshold;
	}

	@Override
	public void setPaginationThreshold(int paginationThreshold) {
		// Raises small values to 10, so 3 becomes 10. The current page size is not clamped again
		// here.
		this.paginationThreshold = Math.max(10, paginationThreshold);
	}

	@Override
	public void evaluateColumns(Column[] cols, Environment env) throws TVCException {
		// Limits evaluation to the current page only when both the flag and paging hold.
		// isPaginated() here may itself force paging on.
		evaluateColumns(cols, isOnlyEvaluateCurrentPage() && isPaginated(), env);
	}

	@Override
	public boolean isOnlyEvaluateCurrentPage() {
		return this.onlyEvaluateCurrentPage;
	}

	@Override
	public void setOnlyEvaluateCurrentPage(boolean onlyEvaluateCurrentPage) {
		this.onlyEvaluateCurrentPage = onlyEvaluateCurrentPage;
	}

	protected static class CurrentPageEvaluationParams extends DefaultEvaluationParams {

		@Override
		public String getRowDescription(EvaluatedTableBean<? extends TableData> table) {
			if (willEvaluateCurrentPage(table)) {
				return "current page";
			}
			return "all rows";
		}

		@Override
		public Iterator<? extends TableData> getAvailableTableData(EvaluatedTableBean<? extends TableData> table) {
			if (willEvaluateCurrentPage(table)) {
				return table.getDisplayedTableData();
			}
			return table.getTableData();
		}

		/**
		 * Uses the non-forcing isPaginated(false), so asking never switches paging on. Only the
		 * current page is evaluated when the data count exceeds the page size, so 8 rows at size
		 * 10 evaluates all rows.
		 */
		public boolean willEvaluateCurrentPage(EvaluatedTableBean<? extends TableData> table) {
			if (table instanceof AbstractPaginatedTableBean) {
				AbstractPaginatedTableBean<?> paginated = (AbstractPaginatedTableBean<?>) table;
				if (paginated.isOnlyEvaluateCurrentPage() && paginated.isPaginated(false)) {
					return table.getTableDataCount() > paginated.pageTableDataRange;
				}
			}
			return false;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onClone(TableBean<T> c) {
		super.onClone(c);
		AbstractPaginatedTableBean<T> clone = (AbstractPaginatedTableBean<T>) c;
		if (this.page != null) {
			// Created with clone.new so the snapshot reads the clone's rows and page count rather
			// than this bean's.
			clone.page = clone.new TablePage(this.page.page, this.page.tableDataRange);
		}
		clone.listeners = this.listeners.shallowClone();
	}

	@Override
	public synchronized boolean isValid() {
		if (this.loadPreferences) {
			if (logger.isDebugEnabled()) {
				logger.debug("[Invalid] Preferences not loaded");
			}
			return false;
		}
		if (!super.isValid()) {
			return false;
		}
		if (isPaginated()) {
			if (this.page == null) {
				if (logger.isDebugEnabled()) {
					logger.debug("[Invalid] No page loaded");
				}
				return false;
			}
			// Compares the requested page, not the clamped getPage(), so any setCurrentPage to a
			// different number marks the bean invalid until validate rebuilds the snapshot.
			if (this.page.getRequestedPage() != this.currentPage) {
				if (logger.isDebugEnabled()) {
					logger.debug("[Invalid] Current page has changed");
				}
				return false;
			}
			if (this.page.getPageTableDataRange() != this.pageTableDataRange) {
				if (logger.isDebugEnabled()) {
					logger.debug("[Invalid] Page size has changed");
				}
				return false;
			}
		}
		return true;
	}

	@Override
	public synchronized void validate(Environment env) throws TVCException {
		if (this.loadPreferences) {
			// When pagination is unsupported, the settings are only marked as loaded.
			if (isPaginationSupported()) {
				TableUtils.loadPaginationSettings(this);
			}
			this.loadPreferences = false;
		}
		if (isPaginated()) {
			if (this.page == null || this.page.getRequestedPage() != this.currentPage ||
													this.page.getPageTableDataRange() != this.pageTableDataRange) {
				// The snapshot is rebuilt only on a mismatch and is otherwise kept. This happens
				// before super.validate runs.
				this.page = new TablePage(this.currentPage, this.pageTableDataRange);
			}
		}
		super.validate(env);
	}

	@Override
	public synchronized boolean isPaginationForced() {
		// Counting walks the whole unpaginated iterator. With a threshold of 100, 101 rows forces
		// paging.
		return isPaginationSupported() && getUnpaginatedTableDataCount() > this.paginationThreshold;
	}

	@Override
	public synchronized boolean isPaginationSupported() {
		return this.paginationSupported;
	}

	/**
	 * Set the table to support pagination or not.
	 * <code>false</code> will stop the table from showing any pages,
	 * showing all rows instead. By default pagination is supported.
	 * 
	 * @param paginationSupported Whether pagination is supported
	 */
	public synchronized void setPaginationSupported(boolean paginationSupported) {
		this.paginationSupported = paginationSupported;
	}

	@Override
	public TableBean<T> asNonPaginatedTable() {
		ClassLoader cl = Thread.currentThread().getContextClassLoader();
		if (cl == null) {
			cl = getClass().getClassLoader();
			if (cl == null) {
				cl = ClassLoader.getSystemClassLoader();
			}
		}

		Set<Class<?>> interfaces = new HashSet<Class<?>>();
		interfaces.add(TableBean.class);
		// Collects the interfaces declared on each class up to Object, leaving out
		// PaginatedTableBean where it is declared directly, so the proxy cannot be cast to it
		// through that declaration.
		for (Class<?> c = getClass(); c != Object.class; c = c.getSuperclass()) {
			Class<?>[] impl = c.getInterfaces();
			for (int i = 0; i < impl.length; ++i) {
				if (impl[i] != PaginatedTableBean.class) {
					if (logger.isDebugEnabled()) {
						logger.debug("Adding interface: " + impl[i].getName());
					}
					interfaces.add(impl[i]);
				}
			}
		}

		Object ret = Proxy.newProxyInstance(cl, interfaces.toArray(new Class[interfaces.size()]), new InvocationHandler() {

			@Override
			public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
				AbstractPaginatedTableBean<T> subject = AbstractPaginatedTableBean.this;
				try {
					// Makes isProxyInvokation true for the call, so isPaginated returns false and
					// the bean serves all rows.
					AbstractPaginatedTableBean.this.proxyInstance.set(proxy);
					Object returnValue;
					try {
						returnValue = method.invoke(subject, args);
					} catch (InvocationTargetException e) {
						// Rethrows the bean's own exception instead of the reflection wrapper.
						throw e.getCause();
					}
					// A no-argument clone result is wrapped again, so cloning the proxy gives a
					// non-paginated view of the clone. This assumes the clone is a
					// PaginatedTableBean.
					if (!"clone".equals(method.getName()) || method.getParameterTypes().length != 0) {
						return returnValue;
					}
					return ((PaginatedTableBean<?>) returnValue).asNonPaginatedTable();
				} finally {
					// Cleared in finally, so a throwing call leaves the bean paginated for later
					// direct calls on this thread.
					AbstractPaginatedTableBean.this.proxyInstance.set(null);
				}
			}
		});
		return (TableBean<T>) ret;
	}

	@Override
	public synchronized boolean isPaginated() {
		return isPaginated(true);
	}

	/**
	 * With force false, only the stored flag counts and paging is never switched on automatically.
	 */
	private boolean isPaginated(boolean force) {
		if (!isPaginationSupported() || isProxyInvokation()) {
			return false;
		}
		if (this.paginated) {
			return true;
		}
		if (!force) {
			return false;
		}
		if (isPaginationForced()) {
			if (logger.isDebugEnabled()) {
				logger.debug("Force pagination");
			}
			// Forced paging stays on and starts from a fresh snapshot of the requested page and
			// size.
			this.page = new TablePage(this.currentPage, this.pageTableDataRange);
			this.paginated = true;
			return true;
		}
		return false;
	}

	@Override
	public synchronized void setPaginated(boolean paginated) {
		// An explicit choice counts as loaded settings, so validate will not load stored ones over
		// it.
		loadPreferences = false;
		boolean oldValue = this.paginated;
		if (oldValue != paginated) {
			this.paginated = paginated;
			firePaginationChanged();
		}
	}

	@Override
	public synchronized int getPageCount() {
		if (!isPaginated()) {
			return 1;
		}
		int dataCount = getUnpaginatedTableDataCount();
		int pageTableDataRange = getPageTableDataRange();

		// Ceiling division: 25 rows at size 10 gives 2, plus 1 for the remainder, so 3 pages. Zero
		// rows gives 0, which is raised to 1 below.
		int pageCount = dataCount / pageTableDataRange;
		if (dataCount % pageTableDataRange > 0) {
			++pageCount;
		}

		if (pageCount < 1) {
			pageCount = 1;
		}
		return pageCount;
	}

	@Override
	public int getPageTableDataRange() {
		// Once a snapshot exists, its size wins, so a new size takes effect only after validate.
		return this.page == null ? this.pageTableDataRange : this.page.getPageTableDataRange();
	}

	@Override
	public void setPageTableDataRange(int pageTableDataRange) {
		loadPreferences = false;
		// Clamps the value: 0 becomes 1, and 500 becomes 100 under a threshold of 100. Listeners
		// fire only when the stored value actually changes.
		int newValue = Math.min(Math.max(pageTableDataRange, 1), this.paginationThreshold);
		if (newValue != this.pageTableDataRange) {
			this.pageTableDataRange = newValue;
			firePaginationChanged();
		}
	}

	@Override
	public Iterator<T> getPageTableData() {
		return getDisplayedTableData();
	}

	@Override
	public Iterator<T> getDisplayedTableData() {
		return isPaginated() && this.page != null ? this.page.getTableData() : getUnpaginatedTableData();
	}

	@Override
	public int getCurrentPage() {
		return isPaginated() && this.page != null ? this.page.getPage() : 1;
	}

	@Override
	public void setCurrentPage(int currentPage) {
		// The value is not checked here. getPage clamps it later, and isValid sees the mismatch.
		this.currentPage = currentPage;
	}

	protected Iterator<T> getUnpaginatedTableData() {
		return super.getDisplayedTableData();
	}

	protected int getUnpaginatedTableDataCount() {
		return IteratorUtils2.countElements(getUnpaginatedTableData());
	}

	protected class TablePage {

		private final int page;
		private final int tableDataRange;

		public TablePage(int page, int tableDataRange) {
			this.page = page;
			this.tableDataRange = tableDataRange;
		}

		public int getRequestedPage() {
			return this.page;
		}

		/**
		 * Clamps the requested page into the range from 1 to the page count and writes the result
		 * back as the current page. Requesting 5 of 3 pages returns 3 and sets currentPage to 3,
		 * which then differs from the snapshot until the next validate.
		 */
		public int getPage() {
			int pageCount = getPageCount();
			int current = getRequestedPage();
			if (current > pageCount) {
				current = pageCount;
				setCurrentPage(current);
			}
			if (current < 1) {
				current = 1;
				setCurrentPage(current);
			}
			return current;
		}

		public int getPageTableDataRange() {
			return this.tableDataRange;
		}

		public Iterator<T> getTableData() {
			Iterator<T> itr = getUnpaginatedTableData();
			int range = getPageTableDataRange();
			// Page 3 at range 10 skips 20 rows and yields at most 10.
			int skip = (getPage() - 1) * range;
			return IteratorUtils2.rangeIterator(itr, skip, range);
		}
	}

	private CloneableList<PaginationChangeListener> listeners = new CloneableArrayList<PaginationChangeListener>();

	@Override
	public synchronized void addPaginationChangeListener(PaginationChangeListener listener) {
		// Null listeners and listeners already registered are ignored.
		if (listener != null && !this.listeners.contains(listener)) {
			this.listeners.add(listener);
		}
	}

	@Override
	public synchronized void removePaginationChangeListener(PaginationChangeListener listener) {
		this.listeners.remove(listener);
	}

	protected synchronized void firePaginationChanged() {
		if (!this.listeners.isEmpty()) {
			PaginationChangeEvent event =
							new PaginationChangeEvent(this, this.pageTableDataRange, this.paginated);
			for (PaginationChangeListener l : this.listeners) {
				l.paginationChanged(event);
			}
		}
	}

	@Override
	protected void onNavigate(TableBean<? extends TableData> structure, String objectId) throws TVCException {
		super.onNavigate(structure, objectId);
		if (structure instanceof PaginatedTableBean) {
			PaginatedTableBean<?> other = (PaginatedTableBean<?>) structure;
			// Copies this bean's paging settings onto the target. Calling isPaginated() may force
			// paging on here first. The page size is set before the threshold, so it is clamped
			// against the target's old threshold.
			other.setPaginated(isPaginated());
			other.setOnlyEvaluateCurrentPage(isOnlyEvaluateCurrentPage());
			other.setOnlyEvaluateVisibleColumns(isOnlyEvaluateVisibleColumns());
			other.setPageTableDataRange(this.pageTableDataRange);
			other.setPaginationThreshold(getPaginationThreshold());

			for (PaginationChangeListener paginationChangeListener : this.listeners) {
				other.addPaginationChangeListener(paginationChangeListener);
			}
		}
	}
}
