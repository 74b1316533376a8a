/*
 * Builds the per-object data behind a top-panel header field showing type, revision and counts of
 * pending issues, pending changes and in-process routes. The column is evaluated in three steps:
 * prepareEvaluation registers the selects, createCell makes an empty TypeRevisionCell, and
 * populateCell copies the fetched values and counts into that cell. Both prepareEvaluation and
 * populateCell read the same three column settings. They must agree, because populateCell only
 * reads the relationship selects that prepareEvaluation asked for.
 */
package com.lantato.tvc.core.gui.toppanel.form.builtin;

import com.lantato.tvc.core.db.aef.naming.SymbolicName;
import com.lantato.tvc.core.db.select.Statement;
import com.lantato.tvc.core.db.select.StatementBuilder;
import com.lantato.tvc.core.db.table.evaluator.DataHandler;
import com.lantato.tvc.core.db.table.evaluator.EvaluatedData;
import com.lantato.tvc.core.db.table.evaluator.EvaluationInput;
import com.lantato.tvc.core.gui.table.Cell;
import com.lantato.tvc.core.gui.table.Column;
import com.lantato.tvc.core.gui.table.impl.StringCell;

import java.util.Iterator;

public class TypeRevisionHandler implements DataHandler {

	/**
	 * Value holder read by TypeRevisionRenderer. The string value passed to the super constructor
	 * is null; everything shown comes from these fields, which populateCell sets.
	 */
	public static class TypeRevisionCell extends StringCell {
		private String						objectName;
		private String						objectType;
		private String						objectRevision;
		private String						lastRevision;
		private String						lastRevisionId;
		/**
		 * Each count is paired with the string after it. That string holds the last value its
		 * select returned, or an empty string when nothing was returned or the setting is off.
		 */
		private int							issueCount;
		private String						issue;
		private int							changeCount;
		private String						change;
		private int							routeCount;
		private String						route;

		public TypeRevisionCell(Column column) {
			super(column, null);
		}

		public String getObjectName() {
			return objectName;
		}

		public void setObjectName(String objectName) {
			this.objectName = objectName;
		}

		public String getObjectType() {
			return objectType;
		}

		public void setObjectType(String objectType) {
			this.objectType = objectType;
		}

		public String getObjectRevision() {
			return objectRevision;
		}

		public void setObjectRevision(String objectRevision) {
			this.objectRevision = objectRevision;
		}

		public String getLastRevision() {
			return lastRevision;
		}

		public void setLastRevision(String lastRevision) {
			this.lastRevision = lastRevision;
		}

		public String getLastRevisionId() {
			return lastRevisionId;
		}

		public void setLastRevisionId(String lastRevisionId) {
			this.lastRevisionId = lastRevisionId;
		}

		public int getIssueCount() {
			return issueCount;
		}

		public void setIssueCount(int issueCount) {
			this.issueCount = issueCount;
		}

		public String getIssue() {
			return issue;
		}

		public void setIssue(String issue) {
			this.issue = issue;
		}

		public int getChangeCount() {
			return changeCount;
		}

		public void setChangeCount(int changeCount) {
			this.changeCount = changeCount;
		}

		public String getChange() {
			return change;
		}

		public void setChange(String change) {
			this.change = change;
		}

		public int getRouteCount() {
			return routeCount;
		}

		public void setRouteCount(int routeCount) {
			this.routeCount = routeCount;
		}

		public String getRoute() {
			return route;
		}

		public void setRoute(String route) {
			this.route = route;
		}

	}

	private static final SymbolicName	REL_ISSUE					= new SymbolicName(
																			"relationship_Issue", "Issue");
	/**
	 * Reads the Issue relationship in the "to" direction and filters out connections whose
	 * from.current is 'Closed'. It then selects the id through from(), so each returned value is
	 * one open issue's id.
	 */
	private static final Statement		SELECT_REL_ISSUES			= new StatementBuilder()
																			.append(
																					"to",
																					REL_ISSUE
																							.get(),
																					"from.current != 'Closed'")
																			.from().id()
																			.toStatement();

	private static final SymbolicName	REL_EC_AFFECTED_ITEM		= new SymbolicName(
																			"relationship_ECAffectedItem",
																			"EC Affected Item");
	/**
	 * Works like SELECT_REL_ISSUES on the EC Affected Item relationship, but excludes three
	 * states: 'Complete', 'Close' and 'Reject'.
	 */
	private static final Statement		SELECT_REL_EC_AFFECTED_ITEM	= new StatementBuilder()
																			.append(
																					"to",
																					REL_EC_AFFECTED_ITEM
																							.get(),
																					"from.current != 'Complete' && from.current != 'Close' && from.current != 'Reject'")
																			.from().id()
																			.toStatement();

	/**
	 * Column setting keys. TypeRevisionRenderer reads the same three literal keys to decide which
	 * counters to draw, so renaming one here means changing it there too.
	 */
	private static final String			SHOW_PENDING_ISSUES			= "ShowPendingIssues";
	private static final String			SHOW_PENDING_CHANGES		= "ShowPendingChanges";
	private static final String			SHOW_INPROCESS_ROUTES		= "ShowInprocessRoutes";

	private static final SymbolicName	REL_ROUTE_SCOPE				= new SymbolicName(
																			"relationship_RouteScope", "Route Scope");
	private static final SymbolicName	REL_OBJECT_ROUTE			= new SymbolicName(
																			"relationship_ObjectRoute", "Object Route");
	private static final SymbolicName	REL_ROUTE_TASK				= new SymbolicName(
																			"relationship_RouteTask", "Route Task");

	/**
	 * The three relationship names are joined with commas into a single "from" traversal. Only far
	 * ends whose current state is 'In Process' are kept, and their ids are selected through to().
	 */
	private static final Statement		SELECT_PENDING_ROUTES		= new StatementBuilder()
																			.append(
																					"from",
																					REL_ROUTE_SCOPE
																							.get()
																							+ ","
																							+ REL_OBJECT_ROUTE
																									.get()
																							+ ","
																							+ REL_ROUTE_TASK
																									.get(),
																					"to.current == 'In Process'")
																			.to().id().toStatement();

	/**
	 * Returns an empty cell; populateCell fills it afterwards for the same evaluated row.
	 */
	@Override
	public Cell createCell(Column column, EvaluatedData data) {
		return new TypeRevisionCell(column);
	}

	@Override
	public void populateCell(Cell c, EvaluatedData data) {
		// The cast holds only when the cell came from createCell above.
		TypeRevisionCell cell = (TypeRevisionCell) c;
		String name = data.getObjectData().getSelectValue(Statement.NAME);
		String type = data.getObjectData().getSelectValue(Statement.TYPE);
		String lastRevision = data.getObjectData().getSelectValue(Statement.LAST);
		String lastRevisionId = data.getObjectData().getSelectValue(Statement.LAST_ID);
		String revision = data.getObjectData().getSelectValue(Statement.REVISION);
		int issueCount = 0;
		int changeCount = 0;
		int routeCount = 0;
		String issue = "";
		String change = "";
		String route = "";

		// Boolean.valueOf yields true only for the text "true" in any case, so a missing (null)
		// setting means false. Each flag must match the one computed in prepareEvaluation.
		boolean showInprocessRoutes = Boolean.valueOf(cell.getColumn().getSettings().getSetting(
				SHOW_INPROCESS_ROUTES));
		boolean showPendingChanges = Boolean.valueOf(cell.getColumn().getSettings().getSetting(
				SHOW_PENDING_CHANGES));
		boolean showPendingIssues = Boolean.valueOf(cell.getColumn().getSettings().getSetting(
				SHOW_PENDING_ISSUES));

		// Counts the returned ids and keeps only the last. For example, ids A then B give
		// issueCount 2 and issue B. The renderer links to the single id only when the count is
		// exactly 1, so the retained id matters only in that case.
		if (showPendingIssues) {
			Iterator<String> issues = data.getObjectData().getSelectValues(SELECT_REL_ISSUES);
			while (issues.hasNext()) {
				issueCount += 1;
				issue = issues.next();
			}
		}

		if (showPendingChanges) {
			Iterator<String> changes = data.getObjectData().getSelectValues(SELECT_REL_EC_AFFECTED_ITEM);
			while (changes.hasNext()) {
				changeCount += 1;
				change = changes.next();
			}
		}

		if (showInprocessRoutes) {
			Iterator<String> routes = data.getObjectData().getSelectValues(SELECT_PENDING_ROUTES);
			while (routes.hasNext()) {
				routeCount += 1;
				route = routes.next();
			}
		}

		cell.setObjectName(name);
		cell.setObjectType(type);
		cell.setObjectRevision(revision);
		cell.setLastRevision(lastRevision);
		cell.setLastRevisionId(lastRevisionId);
		cell.setIssueCount(issueCount);
		cell.setIssue(issue);
		cell.setChangeCount(changeCount);
		cell.setChange(change);
		cell.setRouteCount(routeCount);
		cell.setRoute(route);
	}

	/**
	 * Registers the selects that populateCell later reads from data.getObjectData(). The three
	 * relationship selects are added only when their setting is true, so disabled counters cost no
	 * query.
	 */
	@Override
	public void prepareEvaluation(Column column, EvaluationInput input) {
		// These five are always fetched because the renderer needs name, type and both revisions
		// whatever the settings say.
		input.addSelectBus(Statement.NAME);
		input.addSelectBus(Statement.TYPE);
		input.addSelectBus(Statement.REVISION);
		input.addSelectBus(Statement.LAST);
		input.addSelectBus(Statement.LAST_ID);

		boolean showInprocessRoutes = Boolean.valueOf(column.getSettings().getSetting(SHOW_INPROCESS_ROUTES));
		boolean showPendingChanges = Boolean.valueOf(column.getSettings().getSetting(SHOW_PENDING_CHANGES));
		boolean showPendingIssues = Boolean.valueOf(column.getSettings().getSetting(SHOW_PENDING_ISSUES));

		if (showPendingIssues) {
			input.addSelectBus(SELECT_REL_ISSUES);
		}

		if (showPendingChanges) {
			input.addSelectBus(SELECT_REL_EC_AFFECTED_ITEM);
		}

		if (showInprocessRoutes) {
			input.addSelectBus(SELECT_PENDING_ROUTES);
		}
	}

}
