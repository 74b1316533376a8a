/*
 * Logs every table, selection, evaluation, structure, pagination and edit event at debug level
 * through one shared instance. bindTo registers that instance with a table, adding it to the
 * optional hooks only when the table implements the matching interface. Each callback passes a
 * fixed label, plus a few event details for some events, to log, which frames the message with '='
 * lines.
 */
package com.lantato.tvc.core.table;

import com.lantato.tvc.core.structure.StructureBean;
import com.lantato.tvc.core.structure.StructureEvent;
import com.lantato.tvc.core.structure.StructureListener;
import com.lantato.tvc.log4j.Logger;

public final class DebugListener implements TableListener, TableClonedListener, TableGroupedListener,
		SelectionListener, TableContentListener, TableNavigateListener, EvaluationListener,
		StructureListener, PaginationChangeListener, TableEditListener {

	private static final Logger logger = Logger.getLogger(DebugListener.class);

	/** The single instance of the listener. */
	private static final DebugListener LISTENER = new DebugListener();

	/**
	 * The DebugListener is a singleton
	 *
	 */
	private DebugListener() {
	}

	public void columnsUpdated(TableEvent e) {
		log("Columns Updated");
	}

	public void tableChanged(TableEvent e) {
		log("Table Changed");
	}

	public void tableEvaluated(TableEvent e) {
		log("Evaluated");
	}

	public void tableInvalidated(TableEvent e) {
		log("Invalidated");
	}

	public void tableSorted(TableEvent e) {
		log("Sorted");
	}

	public void viewChanged(TableEvent e) {
		log("View Changed");
	}

	public void visualsChanged(TableEvent e) {
		log("Visuals(Filters) Changed");
	}

	public void wasCloned(TableClonedEvent e) {
		log("Cloned");
	}

	public void wasGrouped(TableGroupedEvent e) {
		log("Grouped");
	}

	public void selectableStateChanged(SelectionEvent e) {
		log("Selectable State Changed");
	}

	public void selectionStateChanged(SelectionEvent e) {
		log("Selection State Changed");
	}

	public void added(TableContentEvent e) {
		log("Data Added");
	}

	public void cleared(TableContentEvent e) {
		log("Data Cleared");
	}

	public void removed(TableContentEvent e) {
		log("Data Removed");
	}

	public void didNavigate(TableNavigateEvent e) {
		log("Navigated");
	}

	public void afterEvaluation(EvaluationEvent event) {
		log("After Evaluation");
	}

	public void afterEvaluationParams(EvaluationEvent event) {
		log("After Evaluation [Params]");
	}

	public void beforeEvaluation(EvaluationEvent event) {
		log("Before Evaluation");
	}

	public void beforeEvaluationParams(EvaluationEvent event) {
		log("Before Evaluation [Params]");
	}

	public void skippedEvaluationParams(EvaluationEvent event) {
		log("Skipped Evaluation Params");
	}

	/**
	 * Only the expanded or collapsed node's object id is added to the label.
	 */
	public void nodeCollapsed(StructureEvent e) {
		log("Node Collapsed", e.getNode().getObjectId());
	}

	public void nodeExpanded(StructureEvent e) {
		log("Node Expanded", e.getNode().getObjectId());
	}

	public void paginationChanged(PaginationChangeEvent event) {
		log("Pagination Changed", event.getPageTableDataRange(), event.isPaginated());
	}

	public void afterEdit(TableEditEvent event) {
		log("Table edited", event.getTableData().getObjectId(), event.getTableData()
				.getRelationshipId(), event.getNewValue());
	}

	/**
	 * For a mass edit the row count comes from the length of the edited data array, followed by
	 * the new value.
	 */
	public void afterEdit(TableMassEditEvent event) {
		log("Table mass-edited", event.getTableData().length, event.getNewValue());
	}

	/**
	 * Bind all listeners to a table.
	 *
	 * @param table the table to listen to
	 */
	public static void bindTo(TableBean<?> table) {
		// These five hooks are added for any table; the ones below depend on extra interfaces.
		table.addTableClonedListener(LISTENER);
		table.addTableContentListener(LISTENER);
		table.addTableGroupedListener(LISTENER);
		table.addTableListener(LISTENER);
		table.addTableNavigateListener(LISTENER);
		if (table instanceof EditableTableBean<?>)
			((EditableTableBean<?>) table).addTableEditListenerListener(LISTENER);
		if (table instanceof SelectionTableBean)
			((SelectionTableBean) table).addSelectionListener(LISTENER);
		// Evaluation events are received through the table's evaluation chain rather than through
		// the table itself.
		if (table instanceof EvaluatedTableBean)
			((EvaluatedTableBean<?>) table).getEvaluationChain().addEvaluationListener(LISTENER);
		if (table instanceof StructureBean)
			((StructureBean) table).addStructureListener(LISTENER);
		if (table instanceof PaginatedTableBean)
			((PaginatedTableBean) table).addPaginationChangeListener(LISTENER);
	}

	private void log(String event, Object ... arg) {
		StringBuilder s = new StringBuilder().append("\n\nRecieved Event: '").append(event).append(
				"'");
		if (arg != null) {
			// The first argument follows the label after a space and the rest are joined by commas
			// without spaces, e.g. "'Pagination Changed' range,true".
			for (int i = 0; i < arg.length; i++) {
				if (i == 0)
					s.append(' ');
				else
					s.append(',');
				s.append(arg[i]);
			}
		}
		s.append('\n');
		// Frame the message with '=' lines above and below
		int len = s.length() - 3;
		// len is the width of the text line, the buffer length minus the two leading newlines and
		// one trailing newline. For "Sorted" with no arguments the buffer holds 27 characters, so
		// 24 '=' are inserted between the leading newlines and 24 appended, giving ruler lines
		// exactly as wide as "Recieved Event: 'Sorted'".
		for (int i = 0; i < len; i++) {
			s.insert(1, '=');
			s.append('=');
		}
		// The message is built even when debug logging is off; only the output is suppressed.
		logger.debug(s.toString());
	}

}
