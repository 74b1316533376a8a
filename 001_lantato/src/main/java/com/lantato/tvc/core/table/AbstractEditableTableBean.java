/*
 * Adds cell editing and relationship changes (connect, disconnect and replace) to a selection
 * table bean, and supplies result objects that later apply those changes to in-memory table views.
 * Each public operation checks its input, then calls a protected perform method that does the
 * database work through BusinessObjectUtils or RelationshipUtils. The perform method returns a
 * result built by an overridable factory method, and some operations call an after-hook for
 * subclasses. A cell edit updates the cell value, re-evaluates the affected rows through
 * CellUpdaterTableClient and then notifies the registered TableEditListeners. A caller applies a
 * result with commitChanges, which visits each ancestor table before the current one.
 */
package com.lantato.tvc.core.table;

import com.lantato.tvc.commons.collections15.Predicate;
import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.BusinessObjectUtils;
import com.lantato.tvc.core.db.RelationshipUtils;
import com.lantato.tvc.core.db.aef.env.Environment;
import com.lantato.tvc.core.db.model.AttributeInfo;
import com.lantato.tvc.core.db.model.RelationshipInfo;
import com.lantato.tvc.core.db.select.Statement;
import com.lantato.tvc.core.db.table.evaluator.AbortEvaluationException;
import com.lantato.tvc.core.db.table.evaluator.EntryProcessor;
import com.lantato.tvc.core.db.table.evaluator.Transaction;
import com.lantato.tvc.core.gui.table.Cell;
import com.lantato.tvc.core.gui.table.CellValue;
import com.lantato.tvc.core.gui.table.Column;
import com.lantato.tvc.core.gui.table.TableClient;
import com.lantato.tvc.core.structure.CompositeStructureBean;
import com.lantato.tvc.core.structure.StructureBean;
import com.lantato.tvc.core.structure.StructureBeanNode;
import com.lantato.tvc.core.util.CloneableArrayList;
import com.lantato.tvc.core.util.CloneableList;
import com.lantato.tvc.core.util.CompareUtils;
import com.lantato.tvc.core.util.IteratorUtils2;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.log4j.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import matrix.db.Attribute;
import matrix.db.AttributeList;
import matrix.db.AttributeType;

public abstract class AbstractEditableTableBean<T extends TableData> extends AbstractSelectionTableBean<T> implements
		EditableTableBean<T>, StructureModifiableTableBean<T> {

	private static final Logger logger = Logger.getLogger(AbstractEditableTableBean.class);

	/**
	 * Requested edit mode. isEditable reports it only while editSupported is true, so the stored
	 * value survives when support is switched off and takes effect again when it is switched back
	 * on.
	 */
	protected boolean editable;
	/**
	 * Capability flags, both starting as true, that subclasses can turn off through their
	 * protected final setters.
	 */
	protected boolean editSupported = true;
	protected boolean structureModificationSupported = true;
	/**
	 * Registered edit listeners. onClone gives each clone the list returned by shallowClone()
	 * instead of this field's reference.
	 */
	private CloneableList<TableEditListener> tableEditListeners = new CloneableArrayList<TableEditListener>(1);

	/**
	 * Runs the superclass copy first, then assigns the clone the list that shallowClone() returns
	 * for this bean's listeners.
	 */
	@Override
	protected void onClone(TableBean<T> c) {
		super.onClone(c);
		@SuppressWarnings("unchecked")
		AbstractEditableTableBean<T> clone = (AbstractEditableTableBean<T>) c;
		clone.tableEditListeners = tableEditListeners.shallowClone();
	}

	/**
	 * Null listeners and listeners already in the list are ignored, so adding the same listener
	 * twice still gives one notification per edit.
	 */
	public synchronized void addTableEditListenerListener(TableEditListener listener) {
		if (listener != null && !tableEditListeners.contains(listener)) {
			tableEditListeners.add(listener);
		}
	}

	public synchronized void removeTableEditListener(TableEditListener listener) {
		if (listener != null)
			tableEditListeners.remove(listener);
	}

	/**
	 * Iterates the list directly and without locking, whereas the fire methods copy the listeners
	 * to an array before they notify them.
	 */
	public Iterator<TableEditListener> getTableEditListeners() {
		return tableEditListeners.iterator();
	}

	public final synchronized void setEditable(boolean editable) {
		this.editable = editable;
	}

	/**
	 * Gated by editSupported: while support is off this returns false, whatever setEditable
	 * stored.
	 */
	public final synchronized boolean isEditable() {
		if (!isEditSupported()) {
			return false;
		}
		return editable;
	}

	public final boolean isEditSupported() {
		return editSupported;
	}

	protected final void setEditSupported(boolean editSupported) {
		this.editSupported = editSupported;
	}

	/**
	 * A null spec throws NullPointerException before anything is logged. Otherwise validateSpec
	 * runs, then performConnect does the work and builds the result.
	 */
	public synchronized ConnectResult connect(ConnectSpec spec) throws TVCException {

		if (spec == null) {
			throw new NullPointerException("The spec cannot be null!");
		}

		// Log
		if (logger.isDebugEnabled()) {
			logger.debug(String.format("About to perform connect\n\tsourceID=%s\n\ttargetID=%s\n\trelationshipType=%s\n\tfrom=%s", spec
					.getSourceObjectId(), spec.getTargetObjectId(), spec.getRelationshipType(), spec.isFrom()));
		}

		// Must run before performConnect, so that a missing id or an unknown relationship type
		// fails with IllegalArgumentException before any database change.
		validateSpec(spec); // throws

		return performConnect(spec);
	}

	/**
	 * Checks if the ConnectSpec contains enough information to perform connect.
	 * If a certain condition isn't met, an IllegalArgumentException is thrown.
	 * I.e. source and target object-ids must be specified, and the
	 * relationship-type must be specified and exist in the database.
	 * <p/>
	 * This method does not validate the attribute-values.
	 */
	protected synchronized void validateSpec(ConnectSpec spec) throws IllegalArgumentException, TVCException {

		if (spec.getSourceObjectId() == null) {
			throw new IllegalArgumentException("The 'source object-id' is not specified");
		}

		if (spec.getTargetObjectId() == null) {
			throw new IllegalArgumentException("The 'target object-id' is not specified");
		}

		if (spec.getRelationshipType() == null) {
			throw new IllegalArgumentException("The relationship type is not specified");
		}

		// Only reached with a non-null type, because of the check just above.
		if (!RelationshipInfo.exists(spec.getRelationshipType())) {
			throw new IllegalArgumentException("The relationship '" + spec.getRelationshipType() + "' does not exist");
		}
	}

	/**
	 * Performs connect based on the ConnectSpec. Existing attributes with a
	 * non-null value are set on the new connection. The id of the created
	 * connection is stored in the result created by
	 * {@link #createConnectResult(ConnectSpec)}.
	 * 
	 * @param spec
	 *            containing connect-specification.
	 * @return the {@link ConnectResult} that provides additional information of
	 *         completed action.
	 * @throws TVCException
	 *             in case a server-side error occurs.
	 */
	protected synchronized ConnectResult performConnect(ConnectSpec spec) throws TVCException {

		// Create attribute map
		AttributeList al = null;
		// Only keys that name an existing attribute and have a non-null value go into the list.
		// For example, {A=null} adds nothing, so al stays null and the connection is made without
		// attributes.
		Map<String, String> attributes = spec.getAttributes();
		if (attributes != null && !attributes.isEmpty()) {
			for (Map.Entry<String, String> entry : attributes.entrySet()) {
				// Check if attribute exists and the value isn't null
				if (AttributeInfo.exists(entry.getKey()) && entry.getValue() != null) {
					// The list is created lazily, so it is passed as null when no entry qualifies.
					if (al == null)
						al = new AttributeList();
					al.addElement(new Attribute(new AttributeType(entry.getKey()), entry.getValue()));
				}
			}
		}

		String connectionId;
		// isFrom picks the direction. With true the connection runs source→target, with false it
		// runs target→source, so the source is the from-side only when isFrom is true.
		if (spec.isFrom()) { // Source is from-side
			connectionId = BusinessObjectUtils.connect(spec.getSourceObjectId(), spec.getTargetObjectId(), spec.getRelationshipType(),
					al).getName();
		}
		else { // Target is from-side
			connectionId = BusinessObjectUtils.connect(spec.getTargetObjectId(), spec.getSourceObjectId(), spec.getRelationshipType(),
					al).getName();
		}

		// The result comes from the overridable factory, so a subclass can return a
		// ConnectResultImpl subtype. The connection id is set before afterConnect sees the result.
		ConnectResultImpl result = createConnectResult(spec);
		result.setConnectionId(connectionId);

		afterConnect(result);

		return result;
	}

	/**
	 * Returns the ConnectResult that contains supplementary information for
	 * {@link #performConnect(ConnectSpec)}
	 */
	protected synchronized ConnectResultImpl createConnectResult(ConnectSpec spec) {
		return new ConnectResultImpl(spec);
	}

	/**
	 * Provides subclasses possibility to act after a successful connect.
	 */
	protected synchronized void afterConnect(ConnectResult result) {

	}

	/**
	 * A null array returns null without logging or calling performDisconnect. An empty array still
	 * goes through and yields a result with no ids.
	 */
	public synchronized DisconnectResult disconnect(String[] connectionIds) throws TVCException {

		if (connectionIds == null) {
			return null;
		}

		// Log
		if (logger.isDebugEnabled()) {
			logger.debug(String.format("About to perform disconnect [connectionId=%s]", StringUtils.concat(connectionIds, ", ")));
		}

		return performDisconnect(connectionIds);
	}

	/**
	 * Performs a disconnect on the supplied ids. Blank and duplicate ids are
	 * skipped.
	 * 
	 * @param connectionIds
	 *            to disconnect.
	 * @throws TVCException
	 */
	protected synchronized DisconnectResult performDisconnect(String[] connectionIds) throws TVCException {

		DisconnectResultImpl result = createDisconnectResult();

		// The set removes duplicates so each relationship is deleted once. For example, {"r1", "
		// ", "r1", "r2"} deletes r1 and r2 and records both. Because the ids come from a HashSet,
		// the recorded order need not match the input.
		Set<String> set = new HashSet<String>();
		if (connectionIds != null) {
			for (String connectionId : connectionIds) {
				// Assume ID's are valid
				if (!StringUtils.isOnlyWhitespaceOrEmpty(connectionId) && set.add(connectionId)) {
					// Each delete happens at once. If one throws, the earlier deletes are already
					// done and no result is returned.
					RelationshipUtils.delete(connectionId);
				}
			}
		}
		// Only ids that reached delete are stored. The result has no object ids, so getCount
		// counts these connection ids and commitChanges removes the rows that match them.
		result.setConnectionIds(StringUtils.toStringArray(set));

		afterDisconnect(result);

		return result;
	}

	protected synchronized DisconnectResultImpl createDisconnectResult() {
		return new DisconnectResultImpl();
	}

	protected synchronized void afterDisconnect(DisconnectResultImpl result) {

	}

	/**
	 * Follows the same shape as connect: a null spec throws NullPointerException, then validate
	 * runs, then performReplace does the work.
	 */
	public synchronized ReplaceResult replace(ReplaceSpec spec) throws TVCException {

		if (spec == null) {
			throw new NullPointerException("spec cannot be null!");
		}

		// Log
		if (logger.isDebugEnabled())
			logger.debug(String.format("About to perform replace\n\tconnectionId=%s\n\tobjectId=%s\n\tnewObjectId=%s", spec.getConnectionId(),
					spec.getObjectId(), spec.getNewObjectId()));

		// Validate
		validate(spec);

		return performReplace(spec);
	}

	/**
	 * Checks only that the three ids are non-null. Whether they refer to real objects is left to
	 * the RelationshipUtils calls in performReplace.
	 */
	protected synchronized void validate(ReplaceSpec spec) throws TVCException {

		if (spec.getConnectionId() == null) {
			throw new IllegalArgumentException("No connectionId specified");
		}

		if (spec.getObjectId() == null) {
			throw new IllegalArgumentException("No object-id specified");
		}

		if (spec.getNewObjectId() == null) {
			throw new IllegalArgumentException("No 'new object-id' specified");
		}
	}

	/**
	 * First reads the current ends of the connection, to refuse a replace that would connect an
	 * object to itself. Example: for the relationship A→B, replacing A with B would give B→B and
	 * throws; replacing B with A throws as well. When objectId matches neither end, no check is
	 * made here.
	 */
	protected synchronized ReplaceResult performReplace(ReplaceSpec spec) throws TVCException {

		// Check that parent and child are not the same to avoid selfConnect
		String[] fromTo = RelationshipUtils.select(spec.getConnectionId(), Statement.FROM_ID, Statement.TO_ID);
		if (fromTo[0].equals(spec.getObjectId()) ) {
			if( fromTo[1].equals(spec.getNewObjectId()) ){
				throw new TVCException("Parent and child can't be the same objects");
			}
		}
		else if(fromTo[1].equals(spec.getObjectId()) ){
			if( fromTo[0].equals(spec.getNewObjectId()) ){
				throw new TVCException("Parent and child can't be the same objects");
			}
		}
		
		// replaceObject returns a relationship id, which the result stores in place of the old
		// one, and the ends are read again from that id.
		String newRelId = RelationshipUtils.replaceObject(spec.getConnectionId(), spec.getObjectId(), spec.getNewObjectId());
		String[] ids = RelationshipUtils.select(newRelId, "from.id", "to.id");
		// commitChanges later finds rows by the spec's old connection and object ids, and moves
		// them to this new connection and object.
		ReplaceResultImpl result = createReplaceResult(spec);
		result.setConnectionId(newRelId);
		result.setFromId(ids[0]);
		result.setToId(ids[1]);

		return result;
	}

	protected synchronized ReplaceResultImpl createReplaceResult(ReplaceSpec spec) {
		return new ReplaceResultImpl(spec);
	}

	public boolean isStructureModificationSupported() {
		return structureModificationSupported;
	}

	protected final void setStructureModificationSupported(boolean structureModificationSupported) {
		this.structureModificationSupported = structureModificationSupported;
	}

	/**
	 * Updates one value of one cell. valueIndex must lie in [0, valueCount). A cell without
	 * values, an out-of-range index, or an update that returns false all throw TVCException. The
	 * gate is isEditSupported, not isEditable; when support is off, only a warning is logged.
	 */
	public synchronized void editCell(TableData data, Cell cell, int valueIndex, String value, Environment env) throws TVCException {

		if (isEditSupported()) {
			long t0 = System.currentTimeMillis();

			CellValue cellValue = null;
			if (cell.hasValues() && valueIndex >= 0 && valueIndex < cell.getValueCount()) {
				cellValue = cell.getValueAt(valueIndex);
			}

			// Update
			if (cellValue == null || !cellValue.update(data, value, env))
				throw new TVCException("The cell value could not be edited");

			// Reached only after update returned true, so re-evaluation and listeners run only for
			// a value that was applied.
			fireWasEditedEvent(data, cellValue, value, env);

			long t1 = System.currentTimeMillis();

			if (logger.isInfoEnabled())
				logger.info(String.format("Edited cell value [newValue=%s, time=%d ms]", value, t1 - t0));
		}
		else {
			logger.warn("The table was not editable or doesn't support editing");
		}
	}

	/**
	 * afterEdit runs first, so listeners see the rows after re-evaluation; an exception from
	 * afterEdit means no listener is called.
	 */
	protected synchronized void fireWasEditedEvent(TableData data, CellValue value, String newValue, Environment env) throws TVCException {

		afterEdit(data, value, env);

		// Notify caller(s)
		if (!tableEditListeners.isEmpty()) {

			// Copying to an array keeps the loop unaffected if a listener adds or removes
			// listeners while it is being notified.
			TableEditListener[] listeners = tableEditListeners.toArray(new TableEditListener[tableEditListeners.size()]);
			TableEditEvent event = new TableEditEvent(this, data, value, newValue, env);

			for (TableEditListener listener : listeners)
				listener.afterEdit(event);
		}
	}

	/**
	 * Re-evaluates only the edited row on the column's table, for the columns that
	 * DefaultColumnsPredicate accepts. It then climbs through every ancestor table and flags rows
	 * that share the row's relationship id and, separately, rows that share its object id.
	 */
	protected void afterEdit(TableData data, CellValue value, Environment env) throws TVCException {

		Column column = value.getCell().getColumn();
		column.getTable().evaluate(new CellUpdaterTableClient(this, data, new DefaultColumnsPredicate(this)), env);

		// Mark the edited row as requiring evaluation in all parent tables
		for (TableBean<?> parent = getParent(); parent != null; parent = parent.getParent()) {
			// Either id may be null. A row with neither id re-evaluates locally but flags nothing
			// in the parent tables.
			if (data.getRelationshipId() != null) {
				TableUtils.setEvaluationRequired(parent, data.getRelationshipId(), null);
			}
			if (data.getObjectId() != null) {
				TableUtils.setEvaluationRequired(parent, null, data.getObjectId());
			}
		}
	}

	/**
	 * Applies one string to one cell per row, pairing data[i] with cells[i]. Null arrays or
	 * unequal lengths throw IllegalArgumentException, and empty arrays do nothing. Updates stop at
	 * the first failure, which leaves the earlier cells updated and fires no event.
	 */
	public synchronized void editCells(TableData[] data, Cell[] cells, String value, Environment env) throws TVCException {

		// Validate arguments
		if (data == null) {
			throw new IllegalArgumentException("data argument may not be null");
		}
		if (cells == null) {
			throw new IllegalArgumentException("cells argument may not be null");
		}
		if (data.length != cells.length) {
			throw new IllegalArgumentException(String.format("size of data array != size of cells aray (%d != %d)", data.length, cells.length));
		}

		// Nothing to do?
		if (data.length > 0) {
			if (isEditSupported()) {
				long t0 = System.currentTimeMillis();

				for (int i = 0; i < cells.length; i++) {
					CellValue cellValue = cells[i].getFirstValue();

					// The table column can have multiple values but we only
					// update the first one.

					// Update all values
					if (cellValue == null || !cellValue.update(data[i], value, env))
						throw new TVCException("The cell value could not be edited");
				}

				// A single mass-edit event covers every updated cell.
				fireWasEditedEvent(data, cells, value, env);

				long t1 = System.currentTimeMillis();

				if (logger.isInfoEnabled())
					logger.info("Edited cell values [newValue=" + value + ", cellCount=" + cells.length + ", time=" + (t1 - t0) + "ms]");
			}
			else {
				logger.warn("The table doesn't support editing");
			}
		}
	}

	/**
	 * Same order as the single-cell version: first the model is re-evaluated, then listeners get
	 * one TableMassEditEvent built from a copied listener array.
	 */
	protected synchronized void fireWasEditedEvent(TableData[] data, Cell[] cells, String value, Environment env) throws TVCException {

		// Apply to model
		afterEdit(data, cells, value, env);

		// Notify caller(s)
		if (!tableEditListeners.isEmpty()) {

			TableEditListener[] listeners = tableEditListeners.toArray(new TableEditListener[tableEditListeners.size()]);
			TableMassEditEvent event = new TableMassEditEvent(this, data, cells, value, env);

			for (TableEditListener listener : listeners)
				listener.afterEdit(event);
		}
	}

	/**
	 * Builds the row list for one evaluation pass, using each TableData directly as a
	 * TableClient.Entry. Unlike the single-cell afterEdit, it flags no rows in parent tables.
	 */
	protected void afterEdit(TableData[] data, Cell[] cells, String value, Environment env) throws TVCException {
		List<TableClient.Entry> entryList = new ArrayList<TableClient.Entry>(data.length);
		for (TableData td : data) {
			entryList.add(td);
		}

		// cells is non-empty here because editCells calls this only when data.length > 0 and the
		// lengths match. Only the first cell's table is evaluated.
		Column column = cells[0].getColumn();
		column.getTable().evaluate(new CellUpdaterTableClient(this, entryList, new DefaultColumnsPredicate(this)), env);
	}

	/**
	 * On navigation, the target bean inherits the edit mode. If it is also of this class, it
	 * inherits the structure-modification flag and every edit listener; listeners it already has
	 * are skipped by addTableEditListenerListener.
	 */
	@Override
	protected void onNavigate(TableBean<? extends TableData> structure, String objectId) throws TVCException {
		super.onNavigate(structure, objectId);

		// Passes on isEditable(), the gated value, so a bean without edit support hands false to
		// the target.
		if (structure instanceof EditableTableBean) {
			EditableTableBean<?> other = (EditableTableBean<?>) structure;
			other.setEditable(isEditable());
		}

		if (structure instanceof AbstractEditableTableBean) {
			AbstractEditableTableBean<?> other = (AbstractEditableTableBean<?>) structure;
			other.setStructureModificationSupported(isStructureModificationSupported());
			for (TableEditListener tel : tableEditListeners) {
				other.addTableEditListenerListener(tel);
			}
		}
	}

	/**
	 * If true, cells will be reused for edits. Default is true. Override to
	 * change the behavior
	 */
	protected boolean getReuseCellsForEditEvaluation() {
		return true;
	}

	/**
	 * A TableClient that re-evaluates given rows after an edit. It forbids a table reload, is not
	 * transaction-aware, ignores setColumns, setStale and setTransaction, and takes its entry
	 * processors and cell-reuse choice from the bean.
	 */
	public static class CellUpdaterTableClient implements TableClient {

		private List<Entry> entryList;
		private Predicate<Column> predicate;
		private EntryProcessor[] entryProcessors;
		private boolean reuseCellsForEvaluation;

		public CellUpdaterTableClient(AbstractEditableTableBean<?> t, Entry entry, Predicate<Column> predicate) {
			this(t, Collections.singletonList(entry), predicate);
		}

		public CellUpdaterTableClient(AbstractEditableTableBean<?> t, List<Entry> entryList, Predicate<Column> predicate) {
			// The bean's settings are read once, at construction.
			this.entryProcessors = t.getEntryProcessors();
			reuseCellsForEvaluation = t.getReuseCellsForEditEvaluation();
			this.entryList = entryList;
			this.predicate = predicate;
		}

		public boolean allowTableReload() {
			return false;
		}

		public boolean isReadOnly() {
			return false;
		}

		public List<Entry> getEntryList() {
			return entryList;
		}

		public void setColumns(List<Column> columns) throws AbortEvaluationException {
		}

		public EntryProcessor[] getEntryProcessors() {
			return entryProcessors;
		}

		/**
		 * With no predicate, every column is evaluated.
		 */
		public boolean isEvaluateColumn(Column column) {
			if (predicate == null)
				return true;
			return predicate.evaluate(column);
		}

		public boolean isTransactionAware() {
			return false;
		}

		public Transaction getTransaction() {
			return null;
		}

		public boolean allowReuseCells() {
			return reuseCellsForEvaluation;
		}

		public void setTransaction(Transaction transaction) {

		}

		@Override
		public void setStale(Entry entry) {
		}

	}

	/**
	 * Template for applying a finished server change to in-memory tables. commitChanges(tableBean,
	 * callBack) calls the three-argument hook on each ancestor with no callback and
	 * currentView=false, then on tableBean itself with the callback and currentView=true. Nothing
	 * runs for a null bean or when isCommittable is false.
	 */
	public abstract static class CommitResultImpl implements CommitResult {

		@Override
		public final void commitChanges(TableBean<? extends TableData> tableBean, CallBack callBack) throws TVCException {
			if (tableBean != null && isCommittable()) {

				// Commit all parents first
				for (TableBean<?> parent = tableBean.getParent(); parent != null; parent = parent.getParent()) {
					// Ancestors get a null callback, so the caller hears only about rows of the
					// current view.
					commitChanges(parent, null, false);
				}

				// Finally, commit the current view
				commitChanges(tableBean, callBack, true);
			}
		}

		/**
		 * Checks if {@link #commitChanges(TableBean, CallBack, boolean)}
		 * should be called or not. If no data have been modified or no add or
		 * removal should be performed so should this method return false.
		 * 
		 * @return true if
		 *         {@link #commitChanges(TableBean, CallBack, boolean)}
		 *         should be called otherwise false.
		 */
		protected abstract boolean isCommittable();

		protected abstract void commitChanges(TableBean<? extends TableData> tableBean, CallBack callBack, boolean currentView)
				throws TVCException;

		/**
		 * A null callback is allowed and means that no one is notified.
		 */
		protected void notify(CallBack callBack, CallBack.ChangeType changeType, TableBean<? extends TableData> tableBean, TableData tableData)
				throws TVCException {
			if (callBack != null) {
				callBack.process(changeType, tableBean, tableData);
			}
		}
	}

	/**
	 * Holds parallel arrays of connection ids and object ids. Index i of each array describes one
	 * row to look up, and either array may be null.
	 */
	public abstract static class ObjectResultImpl extends CommitResultImpl {

		// NOTE: this result holds both connectionId's and objectId's.

		private String[] connectionIds;
		private String[] objectIds;

		public ObjectResultImpl() {
			super();
		}

		public ObjectResultImpl(String[] connectionIds, String[] objectIds) {
			super();
			this.connectionIds = connectionIds;
			this.objectIds = objectIds;
		}

		public ObjectResultImpl(Collection<String> connectionIds, Collection<String> objectIds) {
			this(connectionIds != null ? StringUtils.toStringArray(connectionIds) : null, objectIds != null ? StringUtils
					.toStringArray(objectIds) : null);
		}

		public void setConnectionIds(String[] connectionIds) {
			this.connectionIds = connectionIds;
		}

		public String[] getConnectionIds() {
			return connectionIds;
		}

		public void setObjectIds(String[] objectIds) {
			this.objectIds = objectIds;
		}

		public String[] getObjectIds() {
			return objectIds;
		}

		/**
		 * Prefers the object-id length when both arrays are set. For example, 3 object ids and 5
		 * connection ids give 3, so connection ids past index 2 are never looked up.
		 */
		public int getCount() {
			return objectIds != null ? objectIds.length : connectionIds != null ? connectionIds.length : 0;
		}

		/**
		 * A missing array or an out-of-range index gives null, which getTableData passes on as
		 * that id.
		 */
		protected String getObjectId(int index) {
			return (objectIds != null && index >= 0 && index < objectIds.length) ? objectIds[index] : null;
		}

		protected String getConnectionId(int index) {
			return (connectionIds != null && index >= 0 && index < connectionIds.length) ? connectionIds[index] : null;
		}

		/**
		 * For each index, collects every row that the bean returns for the connection/object id
		 * pair at that index.
		 */
		protected List<TableData> getTableData(TableBean<? extends TableData> tableBean) {

			int count = getCount();
			List<TableData> tableDatas = new ArrayList<TableData>();

			for (int i = 0; i < count; i++) {
				String relId = getConnectionId(i);
				String id = getObjectId(i);

				// The lookups complete before any caller changes the bean, so the removal in
				// RemoveResultImpl goes over this separate list.
				Iterator<? extends TableData> itr = tableBean.getTableData(relId, id);

				while (itr.hasNext()) {
					tableDatas.add(itr.next());
				}
			}

			return tableDatas;
		}

		@Override
		protected boolean isCommittable() {
			// Should be committed if there is at least one id
			return getCount() > 0;
		}
	};

	/**
	 * Removes each matching row from the bean and reports it with getRemovalType; the subclasses
	 * here change only the reported type.
	 */
	public static class RemoveResultImpl extends ObjectResultImpl implements CommitResults {

		public RemoveResultImpl(Collection<String> connectionIds, Collection<String> objectIds) {
			super(connectionIds, objectIds);
		}

		@Override
		protected void commitChanges(TableBean<? extends TableData> tableBean, CallBack callBack, boolean currentView) throws TVCException {
			for (TableData tableData : getTableData(tableBean)) {
				tableBean.removeTableData(tableData);
				notify(callBack, getRemovalType(), tableBean, tableData);
			}
		}

		protected CallBack.ChangeType getRemovalType() {
			return CallBack.ChangeType.Removed;
		}
	}

	/**
	 * Starts with no ids; performDisconnect fills in the connection ids after it has deleted them.
	 */
	public static class DisconnectResultImpl extends RemoveResultImpl implements DisconnectResult {

		public DisconnectResultImpl() {
			this(null);
		}

		public DisconnectResultImpl(Collection<String> connectionIds) {
			super(connectionIds, null);
		}
	}

	/**
	 * Removes rows exactly as its parent does, but reports them as Deleted.
	 */
	public static class DeleteResultImpl extends RemoveResultImpl implements DeleteResult {

		public DeleteResultImpl(Collection<String> connectionIds, Collection<String> objectIds) {
			super(connectionIds, objectIds);
		}

		@Override
		protected CallBack.ChangeType getRemovalType() {
			return CallBack.ChangeType.Deleted;
		}
	}

	/**
	 * Keeps each matching row, marks it as needing evaluation and reports it as Updated.
	 */
	public static class UpdateResultImpl extends ObjectResultImpl implements UpdateResult {

		public UpdateResultImpl(Collection<String> connectionIds, Collection<String> objectIds) {
			super(connectionIds, objectIds);
		}

		@Override
		protected void commitChanges(TableBean<? extends TableData> tableBean, CallBack callBack, boolean currentView) throws TVCException {
			for (TableData tableData : getTableData(tableBean)) {
				tableData.setEvaluationRequired(true);
				notify(callBack, CallBack.ChangeType.Updated, tableBean, tableData);
			}
		}
	}

	/**
	 * Result of replace. Its commitChanges finds rows by the spec's old connection and object ids
	 * and rewrites them in place to the new connection and object.
	 */
	public static class ReplaceResultImpl extends CommitResultImpl implements ReplaceResult {

		private final ReplaceSpec spec;
		private String toId;
		private String fromId;
		private String connectionId;

		public ReplaceResultImpl(ReplaceSpec spec) {
			this.spec = spec;
		}

		public void setToId(String toId) {
			this.toId = toId;
		}

		public void setFromId(String fromId) {
			this.fromId = fromId;
		}

		public void setConnectionId(String connectionId) {
			this.connectionId = connectionId;
		}

		public ReplaceSpec getReplaceSpec() {
			return spec;
		}

		public String getToId() {
			return this.toId;
		}

		public String getFromId() {
			return fromId;
		}

		public String getConnectionId() {
			return connectionId;
		}

		@Override
		protected void commitChanges(TableBean<? extends TableData> tableBean, CallBack callBack, boolean currentView) throws TVCException {
			for (Iterator<? extends TableData> itr = tableBean.getTableData(getReplaceSpec().getConnectionId(), getReplaceSpec()
					.getObjectId()); itr.hasNext();) {
				TableData tableData = itr.next();
				// An expanded structure node is collapsed before its ids are rewritten.
				if (tableData instanceof StructureBeanNode && tableBean instanceof StructureBean) {
					StructureBeanNode node = (StructureBeanNode) tableData;
					StructureBean sb = (StructureBean) tableBean;
					if (node.isExpanded()) {
						sb.collapseNode(node);
					}
				}
				// The row keeps its place in the table, takes the new ids, is flagged for
				// evaluation and is reported as Modified.
				tableData.setRelationshipId(getConnectionId());
				tableData.setObjectId(getReplaceSpec().getNewObjectId());
				tableData.setEvaluationRequired(true);
				notify(callBack, CallBack.ChangeType.Modified, tableBean, tableData);
			}
		}

		@Override
		protected boolean isCommittable() {
			// Committable whenever a spec was given, even if setConnectionId was never called.
			return spec != null;
		}
	};

	/**
	 * Result of connect. Its commitChanges adds the new connection to flat tables, or under
	 * matching nodes of structure tables. reverseFindable starts as true, and asRoot starts as
	 * false; when set, asRoot forces a root add.
	 */
	public static class ConnectResultImpl extends CommitResultImpl implements ConnectResult {

		private String connectionId;
		private final ConnectSpec spec;
		private boolean reverseFindable;
		private boolean asRoot;

		public ConnectResultImpl(ConnectSpec spec) {
			this.spec = spec;
			setReverseFindable(true); // Default is true
		}

		public ConnectSpec getConnectSpec() {
			return spec;
		}

		public String getConnectionId() {
			return connectionId;
		}

		public void setAsRoot(boolean asRoot) {
			this.asRoot = asRoot;
		}

		public void setConnectionId(String connectionId) {
			this.connectionId = connectionId;
		}

		protected boolean isReverseFindable() {
			return reverseFindable;
		}

		public void setReverseFindable(boolean reverseFindable) {
			this.reverseFindable = reverseFindable;
		}

		@Override
		protected void commitChanges(TableBean<? extends TableData> tableBean, CallBack callBack, boolean currentView) throws TVCException {

			// Rows of both ends are flagged for evaluation first, whichever branch below then adds
			// the new row.
			String sourceId = getConnectSpec().getSourceObjectId();
			String targetId = getConnectSpec().getTargetObjectId();

			// Set evaluation-required for both source and target-id
			TableUtils.setEvaluationRequired(tableBean, sourceId);
			TableUtils.setEvaluationRequired(tableBean, targetId);

			// A flat table gets a row for the target only when adding as root, when there is no
			// source, or when the source equals the table's context object (CompareUtils.compare
			// == 0).
			if (tableBean instanceof FlatTableBean) {
				FlatTableBean flat = (FlatTableBean) tableBean;
				if (asRoot || sourceId == null || CompareUtils.compare(sourceId, flat.getEnv().getObjectId()) == 0) {
					wasAdded(callBack, flat, flat.addTableData(getConnectionId(), targetId));
				}
			}
			else if (tableBean instanceof StructureBean) {
				StructureBean s = (StructureBean) tableBean;
				StructureBeanNode[] nodes = null;
				boolean from = getConnectSpec().isFrom();

				// With asRoot no nodes are searched, so nodes stays null and only the composite
				// root branch can add.
				if (!asRoot) {
					// Find the nodes of [sourceId] to add [targetId] below...
					nodes = IteratorUtils2.toArray(s.getNodes(sourceId), StructureBeanNode.class);

					// Example: source S, target T, isFrom true. If S is not shown but T is, the
					// roles are swapped, so each T node gets S appended with from=false.
					if (isReverseFindable() && (nodes == null || nodes.length == 0)) {
						// ... or the nodes of [targetId] to add [sourceId] below
						String temp = sourceId;
						sourceId = targetId;
						targetId = temp;
						from = !from; // Reversed
						nodes = IteratorUtils2.toArray(s.getNodes(sourceId), StructureBeanNode.class);

						// When the reversed search also finds nothing, the ids are swapped back,
						// but "from" stays flipped; only the root-add branch below runs then, and it
						// ignores the direction.
						if (nodes == null || nodes.length == 0) {
							targetId = sourceId;
							sourceId = temp;
						}
					}

				}

				// Appends one new child per node found, so a source shown in three places gets
				// three new rows, each reported as Added.
				if (nodes != null && nodes.length > 0) {
					for (StructureBeanNode node : nodes) {
						StructureBeanNode newNode = TableUtils.appendNode(s, node, getConnectionId(), targetId, from);
						wasAdded(callBack, s, newNode);
					}
				}
				else if (tableBean instanceof CompositeStructureBean) {
					// Root add happens only on a composite structure without a parent, and only
					// when adding as root, when there is no source, or when the source is the
					// context object. Otherwise this view gets no new row.
					CompositeStructureBean csb = (CompositeStructureBean) tableBean;
					if (!csb.getHasParent()
							&& (asRoot || sourceId == null || CompareUtils.compare(sourceId, csb.getEnv().getObjectId()) == 0)) {
						wasAdded(callBack, csb, csb.addRoot(getConnectionId(), targetId));
					}
				}
			}
		}

		protected void wasAdded(CallBack callBack, TableBean<? extends TableData> tableBean, TableData tableData) throws TVCException {
			notify(callBack, CallBack.ChangeType.Added, tableBean, tableData);
		}

		@Override
		protected boolean isCommittable() {
			// Committable when a connection id was set or when adding as root.
			return connectionId != null || asRoot;
		}
	};
}
