package com.lantato.tvc.core.gui.table;

import com.lantato.tvc.core.db.table.evaluator.AbortEvaluationException;
import com.lantato.tvc.core.db.table.evaluator.EntryProcessor;
import com.lantato.tvc.core.db.table.evaluator.Transaction;

import java.util.List;
import java.util.Map;

/**
 * This interface is implemented by classes interested in information from or
 * processing of a Table implementation. A TableClient implementation is
 * responsible for retrieving information about which business objects to show
 * in a Table and other settings that are needed to render a table.
 */
public interface TableClient
{
	/**
	 * A wrapper interface for an entry in a table.
	 */
	public interface Entry extends Map<Object, Object>
	{
		/**
		 * Returns the object id for this entry.
		 * 
		 * @return The object id for this entry.
		 */
		public String getObjectId();

		/**
		 * Returns the relationship id for this entry.
		 * 
		 * @return The relationship id for this entry.
		 */
		public String getRelationshipId();

		/**
		 * Returns true if this entry is selected.
		 * 
		 * @return true if this entry is selected.
		 */
		public boolean isSelected();

		/**
		 * Sets the selected state of this entry.
		 * 
		 * @param selected true if this entry is selected.
		 */
		public void setSelected(boolean selected);

		/**
		 * Returns true if this entry is selectable.
		 * 
		 * @return true if this entry is selectable.
		 */
		public boolean isSelectable();

		/**
		 * Sets the selectable state of this entry.
		 * 
		 * @param selectable true if this entry is selectable.
		 */
		public void setSelectable(boolean selectable);

		/**
		 * Returns true if this entry is visible.
		 * 
		 * @return true if this entry is visible.
		 */
		public boolean isVisible();

		/**
		 * Sets the visible state of this entry.
		 * 
		 * @param visible true if this entry is visible.
		 */
		public void setVisible(boolean visible);

		/**
		 * Returns true if this entry is highlighted.
		 * 
		 * @return true if this entry is highlighted.
		 */
		public boolean isHighlighted();

		/**
		 * Sets the highlighted state of this entry.
		 * 
		 * @param highlighted true if this entry is highlighted.
		 */
		public void setHighlighted(boolean highlighted);

		/**
		 * Returns true if this entry is navigable.
		 * 
		 * @return boolean true if this entry is navigable
		 */
		public boolean isNavigable();

		/**
		 * Sets the navigable state of this entry.
		 * 
		 * @param navigable The navigable flag
		 */
		public void setNavigable(boolean navigable);

		/**
		 * Sets the row associated with this entry.
		 * 
		 * @param row The row for this entry.
		 * 
		 * @throws AbortEvaluationException
		 */
		public void setRow(Row row) throws AbortEvaluationException;

		/**
		 * Gets the row for this entry.
		 * 
		 * @return row the row for the entry.
		 */
		public Row getRow();

	}

	/**
	 * Alerts that the content of an entry has changed.
	 * 
	 * @param entry The entry that has changed.
	 */
	public void setStale(Entry entry);

	/**
	 * Returns true if this table client is transaction aware. This will enable
	 * the evaluation process to process all entries in a transaction.
	 * 
	 * @return true if the client should be processed in a transaction.
	 */
	public boolean isTransactionAware();

	/**
	 * Returns the currently active transaction.
	 * 
	 * @return The transaction active on the current thread.
	 */
	public Transaction getTransaction();

	/**
	 * Allows the evaluation process to set the transaction.
	 * 
	 * @param transaction The transaction to set.
	 */
	public void setTransaction(Transaction transaction);

	/**
	 * Returns true if the specified column should be evaluated for the
	 * container.
	 * 
	 * @param column The column to test.
	 * @return true if the column should be evaluated for the container.
	 */
	public boolean isEvaluateColumn(Column column);

	/**
	 * Returns true if the container allows cells to be reused from the
	 * underlying owner.
	 * 
	 * @return true if the container allows cells to be reused.
	 */
	public boolean allowReuseCells();

	/**
	 * Returns true if the container allows a table to be reloaded in the case
	 * the definition has been reloaded.
	 * 
	 * @return true if the container allows a table to be reloaded.
	 */
	public boolean allowTableReload();

	/**
	 * Returns true if the contents of the table container are modifiable. This
	 * should only affect the client, and not the owner of the container.
	 * 
	 * @return true if the contents of the container are modifiable.
	 */
	public boolean isReadOnly();

	/**
	 * Returns the list of entries for this table client. The implementation
	 * should return a reference to the actual list to be able to filter out
	 * entries when evaluating.
	 * 
	 * @return The list of entries to be processed.
	 */
	public List<Entry> getEntryList();

	/**
	 * Pushes the list of columns to the client. This method is called if the
	 * table established by the factory has modified the columns during the
	 * creation process.
	 * 
	 * @param columns The columns to push to the creator.
	 * 
	 * @throws AbortEvaluationException If the container should not be processed.
	 */
	public void setColumns(List<Column> columns) throws AbortEvaluationException;

	/**
	 * Returns the entry processors used to perform cell processing on the table
	 * client.
	 * 
	 * @return The EntryProcessors.
	 */
	public EntryProcessor[] getEntryProcessors();
}
