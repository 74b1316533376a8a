package com.lantato.tvc.core.table;

import com.lantato.tvc.commons.collections15.Predicate;
import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.aef.env.Environment;
import com.lantato.tvc.core.gui.table.Column;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.log4j.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps an ordered list of sort modes and a flag telling whether the rows still need sorting; the
 * sort itself is left to sort(Environment), and any change to the sort modes only marks the sort
 * invalid until the next validate or evaluation.
 */
public abstract class AbstractSortableTableBean<T extends TableData> extends
        AbstractEditableTableBean<T> implements SortableTableBean<T> {
    private static final Logger logger = Logger
            .getLogger(AbstractSortableTableBean.class);
    private static final int[] EMPTY_INT_ARRAY = new int[0];

    private List<SortInfo> sortInfo;
    private boolean sortRequired;
    private boolean sortSupported;

    /** Default constructor. */
    public AbstractSortableTableBean() {
        super();
        // Starts with no sort modes and a valid sort; fireColumnsUpdatedEvent fills in defaults
        // once columns are loaded.
        sortInfo = new ArrayList<SortInfo>();
        sortRequired = false;
        sortSupported = true;
    }

    @Override
    protected EvaluationChain createEvaluationChain() {
        EvaluationChain chain = new EvaluationChain();
        // Adds the forced-columns params and then the current-page params, in that order, as one
        // pair.
        new ForcedColumnsParams().addTo(chain);
        chain.addEvaluationListener(new EvaluationAdapter() {

            @Override
            public void afterEvaluationParams(EvaluationEvent event) {
                // Only an evaluation that touched a sorted column can change the sort keys, so the
                // sort is redone just then; a cancelled evaluation leaves the rows alone.
                if (!event.isCanceled() && isAnySorted(event.getColumns())) {
                    if (logger.isDebugEnabled()) {
                        logger
                                .debug("Sorted columns were evaluated, about to sort table");
                    }
                    // Sort must be invalidated first, otherwise sortIfRequired would see a valid
                    // sort and skip the new values.
                    invalidateSort();
                    try {
                        sortIfRequired(getEnv());
                    } catch (TVCException e) {
                        // Errors are logged, not thrown, so a failed sort does not break the
                        // evaluation chain.
                        logger.error("Failed to sort after evaluation", e);
                    }
                }
            }

            @Override
            public void skippedEvaluationParams(EvaluationEvent event) {
                try {
                    sortIfRequired(getEnv());
                } catch (TVCException e) {
                    logger.error("Failed to sort after evaluation", e);
                }
            }

        });
        return chain;
    }

    @Override
    public boolean isEvaluationForcedFor(Column column) {
        // Sorted columns are always evaluated, because sorting needs their values on every row and
        // not just on the visible page.
        if (isSorted(getColumnIndex(column))) {
            return true;
        } else {
            return super.isEvaluationForcedFor(column);
        }
    }

    public boolean isSorted(Column column) {
        return isSorted(getColumnIndex(column));
    }

    /**
     * Checks if any of the columns have any sort mode.
     *
     * @param columns the columns
     *
     * @return true, if successful
     */
    public boolean isAnySorted(Column[] columns) {
        // An empty array returns false.
        for (Column column : columns) {
            if (isSorted(column)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Predicate evaluation params used when evaluation has been caused by sort
     * (sorted source column). Use this only together with the
     * <code>NonForcedCurrentPageParams</code> predicate, together making sure
     * that all columns are evaluated that has been forced on, plus the columns
     * that only have to be evaluated on page.
     */
    protected static class ForcedColumnsParams extends DefaultEvaluationParams {
        /**
         * The paired params share this instance so that both of them decide eligibility the same
         * way.
         */
        private final NonForcedCurrentPageParams currentPage;

        /** Default constructor. */
        public ForcedColumnsParams() {
            currentPage = new NonForcedCurrentPageParams();
        }

        public void addTo(EvaluationChain chain) {
            chain.add(this);
            chain.add(currentPage);
        }

        @Override
        public String getColumnDescription(EvaluatedTableBean<? extends TableData> table) {
            return "forced columns";
        }

        @Override
        public Predicate<Column> getColumnPredicate(EvaluatedTableBean<? extends TableData> table) {
            // When not eligible, the default predicate is used and isRequired returns false, so
            // this step does no extra work.
            if (!isEligible(table)) {
                return super.getColumnPredicate(table);
            } else {
                return new ForcedColumnsPredicate(table);
            }
        }

        @Override
        public boolean isRequired(EvaluatedTableBean<? extends TableData> table) {
            if (!isEligible(table)) {
                return false;
            } else {
                return super.isRequired(table);
            }
        }

        public boolean isEligible(EvaluatedTableBean<? extends TableData> table) {
            // Eligible only when the current page is going to be evaluated and the columns are
            // either not yet loaded or include some forced columns.
            return currentPage.willEvaluateCurrentPage(table)
                    && (!table.isColumnsLoaded() || table
                            .hasEvaluationForcedColumns());
        }

        /**
         * Non-forced means that all columns that are forced to display will be
         * discarded. This predicate won't mask any evaluation forced columns
         * that doesn't manage to make it through the <code>currentPage</code>
         * predicate.
         */
        protected class NonForcedCurrentPageParams extends
                AbstractPaginatedTableBean.CurrentPageEvaluationParams {
            /** Default constructor. */
            public NonForcedCurrentPageParams() {
            }

            @Override
            public Predicate<Column> getColumnPredicate(EvaluatedTableBean<? extends TableData> table) {
                Predicate<Column> pred = super.getColumnPredicate(table);
                if (isEligible(table)) {
                    // Takes out the forced columns that the preceding forced-columns step already
                    // evaluated.
                    pred = new NonForcedColumnsPredicate(table, pred);
                }
                return pred;
            }
        }
    }

    @Override
    protected void onClone(TableBean<T> c) {
        super.onClone(c);
        AbstractSortableTableBean<?> clone = (AbstractSortableTableBean<?>) c;
        // The clone gets its own list, so later sort changes on either bean do not affect the
        // other.
        clone.sortInfo = new ArrayList<SortInfo>();
        int[] order = getSortOrder();
        // Sort modes are copied by column name in the current sort order, so an index-based
        // SortInfo becomes name-based in the clone.
        for (int element : order) {
            clone.addSortMode(getColumnAt(element).getName(),
                    getSortMode(element));
        }
        // The clone is always marked as needing a sort, since its rows have not yet been sorted by
        // this bean.
        clone.sortRequired = true;
        clone.sortSupported = sortSupported;
    }

    @Override
    public synchronized boolean isValid() {
        // A pending sort makes the whole bean invalid, so validate will run sortIfRequired.
        if (isSortSupported() && !isValidSort()) {
            if (logger.isDebugEnabled()) {
                logger.debug("[Invalid] Not sorted");
            }
            return false;
        }
        return super.isValid();
    }

    @Override
    public synchronized void validate(Environment env) throws TVCException {
        // The base validation runs first so that the data is in place before sorting.
        super.validate(env);
        sortIfRequired(env);
    }

    /**
     * Sorts the table bean if sorting is required as well as sort is
     * supported. The sort is executed using the specified environment.
     *
     * <ul>
     * <li>{@link #isValidSort} to check if table is already sorted.
     * <li>{@link #sort(Environment)} to perform sort on table data.
     * <li>{@link #fireTableSortedEvent()} to notify table sorted listeners.
     * </ul>
     *
     * @param env
     *            the environment to execute using.
     * @throws TVCException
     *             if anything goes wrong.
     */
    protected void sortIfRequired(Environment env) throws TVCException {
        if (isSortSupported() && !isValidSort()) {
            if (logger.isDebugEnabled()) {
                logger.debug("Sorting table...");
            }
            // The sort runs before the event is fired; the event leads to onTableSorted, which
            // marks the sort valid.
            sort(env);
            fireTableSortedEvent();
        }
    }

    /**
     * Validates any previous sort mode.
     * 
     */
    @Override
    protected void onTableSorted() {
        super.onTableSorted();
        // This is the only place in this class that clears sortRequired.
        validateSort();
    }

    /**
     * Execute sort.
     * 
     * @param env
     *            an environment setting to use when sorting.
     * 
     * @throws TVCException
     *             if sort fails.
     */
    protected abstract void sort(Environment env) throws TVCException;

    /**
     * Clear and remove all sort modes.
     * 
     */
    @Override
    public final synchronized void clearSortModes() {
        sortInfo.clear();
        invalidateSort();
    }

    /**
     * Add the specified sort mode for the table column with specified name.
     * 
     * @param columnName
     *            the name of the column to sort rows by.
     * @param mode
     *            the sort mode to apply to column.
     */
    @Override
    public final synchronized void addSortMode(String columnName, int mode) {
        if (logger.isDebugEnabled()) {
            logger.debug("Adding sort mode [columnName=" + columnName
                    + ", mode=" + mode + "]");
        }
        // Sort modes are appended and not replaced, so the same column can appear twice;
        // getSortOrder drops the later entries.
        sortInfo.add(new SortInfo(columnName, mode));
        invalidateSort();
    }

    /**
     * Add the specified sort mode for the table column with specified index. <br>
     * <small>Note that sort mode might not be added if the specified column
     * doesn't exists.</small>
     * 
     * @param columnIndex
     *            the index of the column to sort rows by.
     * @param mode
     *            the sort mode to apply to column.
     */
    @Override
    public final synchronized void addSortMode(int columnIndex, int mode) {
        if (logger.isDebugEnabled()) {
            logger.debug("Adding sort mode [columnIndex=" + columnIndex
                    + ", mode=" + mode + "]");
        }
        Column c = getColumnAt(columnIndex);
        // An index with no column is ignored, and the sort is left valid.
        if (c != null) {
            // The name is stored along with the index so the entry survives when onColumnsUpdated
            // clears the index.
            sortInfo.add(new SortInfo(c.getName(), columnIndex, mode));
            invalidateSort();
        }
    }

    /**
     * Sets the sort definitions to reflect the specified sort mode for the
     * column(s) with the specified name. Note that if any sort definitions
     * already are present, they will be removed.
     * 
     * @param columnName
     *            the name of the column to sort.
     * @param mode
     *            the sort requrement definition.
     */
    @Override
    public final synchronized void setSortMode(String columnName, int mode) {
        if (logger.isDebugEnabled()) {
            logger.debug("Setting sort mode [columnName=" + columnName + ", mode=" + mode + "]");
        }
        clearSortModes();
        addSortMode(columnName, mode);
    }

    /**
     * Sets the sort definitions to reflect the specified sort mode for the
     * column(s) with the specified index. Note that if any sort definitions
     * already are present, they will be removed.
     * 
     * @param columnIndex
     *            the index of the column to sort.
     * @param mode
     *            the sort requirement definition.
     */
    @Override
    public final synchronized void setSortMode(int columnIndex, int mode) {
        if (logger.isDebugEnabled()) {
            logger.debug("Setting sort mode [columnIndex=" + columnIndex + ", mode=" + mode + "]");
        }
        clearSortModes();
        addSortMode(columnIndex, mode);
    }

    /**
     * Return the current sort mode for the column(s) with the specified name (
     * <code>columnName</code>). If no sort mode is set for the specified column,
     * or sorting is not supported, <code>0</code> (not sorted) is returned.
     * 
     * @param columnName
     *            the name of the column to return sort mode for.
     * 
     * @return the sort mode for the specified column.
     */
    @Override
    public synchronized int getSortMode(String columnName) {
        // Returns the mode of the first entry whose name matches; a null name or unsupported
        // sorting gives 0.
        if (isSortSupported() && columnName != null) {
            for (SortInfo si : sortInfo) {
                String s = si.lookupName(this);
                if (columnName.equals(s)) {
                    return si.getMode();
                }
            }
        }
        return 0;
    }

    /**
     * Return the current sort mode for the column(s) with the specified index (
     * <code>columnIndex</code>). If no sort mode is set for the specified
     * column, or sorting is not supported, <code>0</code> (not sorted) is
     * returned.
     * 
     * @param columnIndex
     *            the index of the column to return sort mode for.
     * 
     * @return the sort mode for the specified column.
     */
    @Override
    public synchronized int getSortMode(int columnIndex) {
        // Indexes outside 0 to columnCount minus 1 give 0 without a lookup; lookupIndex may cache
        // the index on each SortInfo.
        if (isSortSupported() && columnIndex >= 0
                && columnIndex < getColumnCount()) {
            for (SortInfo si : sortInfo) {
                int i = si.lookupIndex(this);
                if (i == columnIndex) {
                    return si.getMode();
                }
            }
        }
        return 0;
    }

    /**
     * Checks to see if the column with specified index is on of the columns
     * that determines to what sorting position the rows of this table data
     * container currently is sorted to.
     * 
     * @param columnIndex
     *            the index to check for being present in the set of sort
     *            columns.
     * 
     * @return <code>true</code>, if sort columns contains the column with the
     *         specified index, <code>false</code> otherwise.
     * 
     * @see #isSorted(String)
     * @see #hasSortModes()
     */
    @Override
    public synchronized boolean isSorted(int columnIndex) {
        return getSortMode(columnIndex) != 0;
    }

    /**
     * Checks to see if the column with specified name (<code>columnName</code>)
     * is on of the columns that determines to what sorting position the rows of
     * this table data container currently is sorted to.
     * 
     * @param columnName
     *            the column name to check for being present in the set of sort
     *            columns.
     * 
     * @return <code>true</code> if the table container currently has sort
     *         mode directives and the column with the specified name is part of
     *         the set of sort keys, <code>false</code> otherwise.
     */
    @Override
    public synchronized boolean isSorted(String columnName) {
        return getSortMode(columnName) != 0;
    }

    /**
     * Tells if this table bean is currently sorted or not.
     * 
     * @return <code>true</code> if the table container currently has a list
     *         of sort modes, <code>false</code> otherwise.
     * 
     * @see #getSortOrder()
     */
    @Override
    public synchronized boolean hasSortModes() {
        return !sortInfo.isEmpty();
    }

    /**
     * Return array of indexes to columns that determines currently applied sort
     * order. If no sort mode is applied to this table bean, an empty array
     * is returned.
     * 
     * @return an array of column indexes that specify the current sort order.
     * 
     * @see #hasSortModes()
     */
    @Override
    public synchronized int[] getSortOrder() {
        if (isSortSupported()) {
            // Keeps the order of the sort modes and skips duplicate indices
            List<Integer> list = new ArrayList<Integer>(getColumnCount());
            for (SortInfo si : sortInfo) {
                int i = si.lookupIndex(this);
                if (i >= 0 && i < getColumnCount()) {
                    Integer index = Integer.valueOf(i);
                    if (!list.contains(index)) {
                        list.add(index);
                    }
                }
            }

            if (list.isEmpty()) {
                // Returns a shared empty array, which callers must not modify.
                return EMPTY_INT_ARRAY;
            }

            int[] indices = new int[list.size()];
            for (int i = 0; i < indices.length; i++) {
                indices[i] = list.get(i).intValue();
            }

            return indices;
        }
        return EMPTY_INT_ARRAY;
    }

    /**
     * Return array of names of columns that determines currently applied sort
     * order. If no sort mode is applied to this table bean, an empty array
     * is returned. If column number i in the returned array contains a Object
     * which is not a valid name, the method should revert to use the object at
     * index i in the array returned by the method
     * {@link #getSortOrder() getSortOrder()} to reference column.
     * 
     * @return an array of column names that specify the current sort order.
     * 
     * @see #hasSortModes()
     */
    @Override
    public synchronized String[] getSortOrderByName() {
        int[] indices = getSortOrder();
        String[] names = new String[indices.length];
        int columnCount = getColumnCount();
        for (int i = 0; i < indices.length; i++) {
            if (indices[i] >= 0 && indices[i] < columnCount) {
                Column col = getColumnAt(indices[i]);
                if (col != null) {
                    String name = col.getName();
                    // A blank or missing name leaves null at that position, so callers fall back
                    // to the same position in getSortOrder.
                    if (!StringUtils.isOnlyWhitespaceOrEmpty(name)) {
                        names[i] = name;
                    }
                }
            }
        }
        return names;
    }

    /**
     * Tells whether or not this table support sorting.
     * 
     * @return <code>true</code> if sort is a supported operation,
     *         <code>false</code> otherwise.
     */
    @Override
    public boolean isSortSupported() {
        return sortSupported;
    }

    /**
     * Set to indicate whether or not this table bean support sorting. Default
     * is true.
     */
    public void setSortSupported(boolean sortSupported) {
        this.sortSupported = sortSupported;
    }

    /*
     * Set default sort order for table bean from the column settings. If no
     * column has a default sort direction, the first sortable column with the
     * "name" expression is used, otherwise the first sortable column.
     */
    protected synchronized void initDefault() {
        if (logger.isDebugEnabled()) {
            logger.debug("Applying default sorting of table columns.");
        }

        // Clears the existing modes and marks the sort invalid; the defaults added below use
        // sortInfo directly and do not invalidate it again.
        clearSortModes();

        Iterator<Column> itr = getColumns();
        List<SortInfoHolder> list = new ArrayList<SortInfoHolder>();

        for (int index = 0; itr.hasNext(); index++) {
            final Column c = itr.next();
            if (c.getSettings().getSortable()) {
                int mode = getModeForString(c.getSettings().getSortDirection());
                // Only columns with a direction of ascending or descending count; anything else
                // counts as unset.
                if (mode != 0) {
                    list.add(new SortInfoHolder(new SortInfo(c.getName(), index, mode), c.getSettings().getSortOrder()));
                }
            }
        }

        if (list.isEmpty()) {
            // Find column that has the name expression, attempt 1
            itr = getColumns();
            for (int nameIndex = 0; itr.hasNext(); nameIndex++) {
                Column c = itr.next();
                if (c.getSettings().getSortable() && "name".equalsIgnoreCase(c.getExpression())) {
                    // Mode 1 is ascending. The "name" expression match ignores case.
                    sortInfo.add(new SortInfo(c.getName(), nameIndex, 1));
                    break;
                }
            }

            // Find the first sortable column.
            if (sortInfo.isEmpty()) {
                itr = getColumns();
                for (int index = 0; itr.hasNext(); index++) {
                    Column c = itr.next();
                    if (c.getSettings().getSortable()) {
                        sortInfo.add(new SortInfo(c.getName(), index,
                                1));
                        break;
                    }
                }
            }
        } else {
            SortInfoHolder[] sih = new SortInfoHolder[list.size()];
            sih = list.toArray(sih);
            // Ordered by each column's configured sort order, from low to high; columns with equal
            // values keep their column order because Arrays.sort on objects is stable.
            Arrays.sort(sih);

            for (SortInfoHolder element : sih) {
                if (logger.isDebugEnabled()) {
                    logger.debug("Adding default sorting ["
                            + element.si.paramString() + "]");
                }
                sortInfo.add(element.si);
            }
        }
    }

    protected int getModeForString(String mode) {
        // Null or any unrecognised text gives 0 (not sorted); matching ignores case.
        if (mode == null) {
            return 0;
        }
        if (mode.equalsIgnoreCase("ascending")) {
            return 1;
        }
        if (mode.equalsIgnoreCase("descending")) {
            return 2;
        }
        // Default to off...
        return 0;
    }

    /* Invalidate current sorting, meaning that sorting next time needed (as
       when validating table bean) must be re-applied. */
    protected void invalidateSort() {
        sortRequired = true;
    }

    /** Mark current sort order as valid, no need to re-apply. */
    protected void validateSort() {
        sortRequired = false;
    }

    /**
     * Check is sorting validated or if invalidation has been made since last
     * validation.
     * 
     *@return <code>true</code> if sort order is valid, <code>false</code>
     *         otherwise (if sort might be required to apply to table).
     */
    protected boolean isValidSort() {
        return !sortRequired;
    }

    /**
     * When navigating, if any sort has been applied we will transfer them to
     * the new node.
     */
    @Override
    protected void onNavigate(TableBean<? extends TableData> t, String objectId)
            throws TVCException {
        super.onNavigate(t, objectId);
        if (t instanceof SortableTableBean<?>) {
            SortableTableBean<?> other = (SortableTableBean<?>) t;

            // Only modes that resolve to a column of this table are passed on, and they are added
            // by name to the other bean's existing modes.
            int[] order = getSortOrder();
            for (int element : order) {
                other
                        .addSortMode(getColumnAt(element).getName(),
                                getSortMode(element));
            }
        }
    }

    /**
     * Fires the <code>EVENT_COLUMNS_UPDATED</code> to all registered
     * listeners. Note that updated columns also means that the columns are
     * loaded. If no sort information exists on table bean at the time of
     * column udpate, sorting will be applied as specified from the column
     * settings.
     */
    @Override
    protected synchronized void fireColumnsUpdatedEvent() {
        super.fireColumnsUpdatedEvent();
        // Defaults are applied only when no sort modes exist, so sorts set by the user or carried
        // over by navigation are kept.
        if (!hasSortModes()) {
            initDefault();
        }
    }

    /**
     * Clears references to sort columns from sort modes in order to update
     * columns used in sort mechanism according to new indices.
     */
    @Override
    protected void onColumnsUpdated() {
        super.onColumnsUpdated();
        if (hasSortModes()) {
            // Cached indexes may now point at the wrong columns, so each entry goes back to a name
            // lookup; entries added only by index also have a name, so they can still be found.
            for (SortInfo si : sortInfo) {
                si.clearColumnIndex();
            }
        }
    }

    /**
     * The <code>onViewChanged()</code> method only differs from the
     * <code>onTableChanged</code> in that we clear any previously set sort by
     * information.
     */
    @Override
    protected void onViewChanged() {
        super.onViewChanged();
        // A new view has different columns, so the previous sort keys are dropped.
        clearSortModes();
    }

    @Override
    protected void onTableChanged() {
        super.onTableChanged();
        clearSortModes();
    }

    /**
     * Utility class which enables an encapsulation of sort operations applied
     * to the table bean. Each <code>SortInfo</code> holds information about
     * a sort mode for one column, identified by either name of index.
     * <p>
     * Note that <code>SortInfo</code> objects doesn't support operations such
     * as {@link #equals(Object)} or {@link #hashCode()}.
     */
    protected static class SortInfo implements Cloneable {
        private String columnName;
        private int columnIndex;
        private int mode;

        /**
         * Construct a <code>SortInfo</code> object with a specified column
         * name (reference to column) and a mode (0 = not sorted,
         * 1 = ascending, 2 = descending).
         * 
         *@param columnName
         *            the column to use for sort operation.
         *@param mode
         *            the sort mode to apply to a column.
         */
        public SortInfo(String columnName, int mode) {
            // Index -1 means not yet resolved; lookupIndex finds the index by name.
            this(columnName, -1, mode);
        }

        /**
         * Used by all methods to create-instance.
         * 
         *@param columnName
         *            the column to use for sort operation.
         *@param columnIndex
         *            the index of the column to apply sort to.
         *@param mode
         *            the sort mode to apply to a column.
         */
        private SortInfo(String columnName, int columnIndex, int mode) {
            // Only 0, 1 or 2 are accepted; anything else throws IllegalArgumentException.
            if (mode != 0 && mode != 1 && mode != 2) {
                throw new IllegalArgumentException("Invalid sort mode: " + mode);
            }
            this.columnName = columnName;
            this.columnIndex = columnIndex;
            this.mode = mode;
        }

        public void clearColumnIndex() {
            columnIndex = -1;
        }

        /**
         * Creates a clone of this sort info object.
         * 
         *@return a copy of this sort info object.
         */
        @Override
        public Object clone() throws CloneNotSupportedException {
            return super.clone();
        }

        /**
         * Get the name of the column that sort operations will be applied. Note
         * that this method might return <code>null</code>.
         * 
         * @return the column name used in sort mode.
         */
        public String getColumnName() {
            return columnName;
        }

        /**
         * Get the index of the column to apply sort to. Note that this index is
         * only valid for columns in the same tree as for sort mode was set on.
         * If code <code>-1</code> is returned, the column has not been
         * identified using index reference.
         * 
         *@return the index of the column to apply sort to.
         * 
         *@see AbstractSortableTableBean#addSortMode(int, int)
         */
        public int getColumnIndex() {
            return columnIndex;
        }

        /**
         * Find the column index using the column name from the specified table.
         * If no column in specified table bean matches, code
         * <code>-1</code> is returned. If a column reference has been found,
         * the index is kept in this sort info object for faster lookup.
         * 
         * @param table
         *            the table where to find the column this sort reference.
         * @return the index of the matched column.
         */
        protected int lookupIndex(TableBean<?> table) {
            // A cached index is returned without checking it against the table, so it has to be
            // cleared whenever the columns change.
            if (columnIndex >= 0) {
                return columnIndex;
            } else if (columnName != null) {
                Iterator<Column> itr = table.getColumns();
                for (int i = 0; itr.hasNext(); i++) {
                    Column c = itr.next();
                    if (c != null) {
                        String s = c.getName();
                        if (s != null) {
                            // Check name...
                            if (s.equals(columnName)) {
                                // Caches the index of the first column whose name matches.
                                columnIndex = i;
                                return i;
                            }
                        }
                    }
                }
            }
            return -1;
        }

        protected String lookupName(TableBean<?> table) {
            if (columnName != null) {
                return columnName;
            } else if (columnIndex >= 0 && columnIndex < table.getColumnCount()) {
                return table.getColumnAt(columnIndex).getName();
            }
            return null;
        }

        /**
         * Get the actual sort mode: 0 (not sorted), 1 (ascending) or
         * 2 (descending).
         * 
         * @return the sort mode (order) for this sort info object.
         */
        public int getMode() {
            return mode;
        }

        /**
         * Check if the sort operation is an ascending operation.
         * 
         * @return <code>true</code> if sort operation is an ascending sort.
         */
        public boolean isAscending() {
            return mode == 1;
        }

        /**
         * Check if this sort operation is an descending operation.
         * 
         * @return <code>true</code> if sort operation is a descending sort.
         */
        public boolean isDescending() {
            return mode == 2;
        }

        /**
         * Check if this sort operation doesn't sort. Basically
         * <code>!isAscending() &amp;&amp; !isDescending()</code>.
         * 
         * @return <code>true</code> if sort operation is neither ascending
         *         nor descending.
         */
        public boolean isNotSorted() {
            return !(isAscending() || isDescending());
        }

        /**
         * Composes a string with all properties inside the sort info object.
         * 
         * @return string with all properties in sort info object.
         */
        protected String paramString() {
            StringBuilder sb = new StringBuilder();
            if (columnName != null) {
                sb.append("columnName=").append(columnName);
            } else if (columnIndex >= 0) {
                sb.append("columnIndex=").append(columnIndex);
            }

            if (sb.length() > 0) {
                sb.append(", ");
            }

            sb.append("mode=");
            switch (mode) {
            case 1:
                sb.append("ASCENDING");
                break;
            case 2:
                sb.append("DESCENDING");
                break;
            default:
                sb.append("NOT SORTED");
            }

            return sb.toString();
        }

        /**
         * Composes a string that describes this sort info object.
         * 
         * @return a descriptive presentation of this sort info object.
         */
        @Override
        public String toString() {
            return getClass().getName() + " [" + paramString() + "]";
        }

    }

    private static class SortInfoHolder implements Comparable<SortInfoHolder> {
        private final SortInfo si;
        private final int order;

        public SortInfoHolder(SortInfo si, int order) {
            this.si = si;
            this.order = order;
        }

        @Override
        public int compareTo(SortInfoHolder obj) {
            // Subtraction could overflow for very large order values that differ in sign.
            return this.order - obj.order;
        }
    }
}
