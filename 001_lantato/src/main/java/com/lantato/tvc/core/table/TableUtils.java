package com.lantato.tvc.core.table;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.aef.env.Environment;
import com.lantato.tvc.core.db.aef.misc.UserPreferences;
import com.lantato.tvc.core.gui.menubar.Menu;
import com.lantato.tvc.core.gui.menubar.MenuBar;
import com.lantato.tvc.core.gui.table.Column;
import com.lantato.tvc.core.gui.view.View;
import com.lantato.tvc.core.structure.AbstractStructureBean;
import com.lantato.tvc.core.structure.CompositeStructureBean;
import com.lantato.tvc.core.structure.StructureBean;
import com.lantato.tvc.core.structure.StructureBeanNode;
import com.lantato.tvc.core.util.StringUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Helpers working on the rows and settings of table beans.
 */
public class TableUtils {

	private TableUtils() {
	}

	/**
	 * The ids of the visible rows, in row order and without duplicates; rows without such an id
	 * are skipped. The set may be changed by the caller.
	 * 
	 * @param businessObjects true for object ids, false for relationship ids
	 */
	public static Set<String> getIds(TableBean<?> t, boolean businessObjects) {
		// Keeps first-seen order and drops repeats, e.g. rows A, B, A give [A, B].
		Set<String> ids = new LinkedHashSet<String>();
		// Hidden rows are not included.
		Iterator<? extends TableData> itr = t.getVisibleTableData();
		while (itr.hasNext()) {
			TableData data = itr.next();
			String id = businessObjects ? data.getObjectId() : data.getRelationshipId();
			if (id != null) {
				ids.add(id);
			}
		}
		return ids;
	}

	public static String[] getObjectIds(TableBean<?> t) {
		return StringUtils.toStringArray(getIds(t, true));
	}

	public static String[] getRelationshipIds(TableBean<?> t) {
		return StringUtils.toStringArray(getIds(t, false));
	}

	/**
	 * The column label, or its alt text when the label is blank, or an empty string when both
	 * are.
	 */
	public static String getLabelOrAlt(Column column) {
		String label = column.getLabel();
		if (StringUtils.isOnlyWhitespaceOrEmpty(label)) {
			label = column.getAlt();
		}
		return (label == null) ? "" : label;
	}

	/**
	 * Gives the target a copy of the source's view, choosable views, view factory, menu bar,
	 * context menu and environment, so it shows the same columns and commands.
	 */
	public static void applySame(TableBean<?> source, TableBean<?> target) throws TVCException {
		View view = source.getView();
		if (view != null) {
			// Copies give the target its own view and menus, so later changes on one table do not
			// reach the other.
			target.setView(view.copy());
		}
		String[] choosableViews = source.getChoosableViews();
		if (choosableViews != null) {
			target.setChoosableViews(choosableViews.clone());
		}
		// When the source has no value, the target keeps its own instead of having it cleared. The
		// factory itself is shared, not copied.
		if (source.getViewFactory() != null) {
			target.setViewFactory(source.getViewFactory());
		}
		MenuBar menuBar = source.getMenuBar();
		if (menuBar != null) {
			target.setMenuBar(menuBar.copy());
		}
		Menu contextMenu = source.getContextMenu();
		if (contextMenu != null) {
			target.setContextMenu(contextMenu.copy());
		}
		Environment env = source.getEnv();
		if (env != null) {
			// clone returns Object, hence the cast.
			target.setEnv((Environment) env.clone());
		}
	}

	public static void setHighlighted(Iterator<? extends TableData> itr, boolean highlighted) {
		while (itr.hasNext()) {
			itr.next().setHighlighted(highlighted);
		}
	}

	/**
	 * Marks the rows with the given relationship id and/or object id as requiring evaluation; with
	 * both ids null no row is marked.
	 */
	public static void setEvaluationRequired(TableBean<?> t, String relationshipId, String objectId) {
		if (relationshipId == null && objectId == null) {
			return;
		}
		Iterator<? extends TableData> itr = t.getTableData(relationshipId, objectId);
		while (itr.hasNext()) {
			itr.next().setEvaluationRequired(true);
		}
	}

	public static void setEvaluationRequired(TableBean<?> t, String objectId) {
		setEvaluationRequired(t, null, objectId);
	}

	/**
	 * Applies the user's stored pagination preferences (on/off and page size) to the table.
	 */
	public static void loadPaginationSettings(PaginatedTableBean<?> t) throws TVCException {
		UserPreferences prefs = UserPreferences.getInstance(false);
		Boolean on = prefs.getPreferenceAsBoolean(UserPreferences.PAGINATION_ON);
		// When a preference is not set, the table keeps its current setting.
		if (on != null) {
			t.setPaginated(on.booleanValue());
		}
		Integer range = prefs.getPreferenceAsInteger(UserPreferences.PAGINATION_RANGE);
		// A page size of zero or below is ignored.
		if (range != null && range.intValue() > 0) {
			t.setPageTableDataRange(range.intValue());
		}
	}

	/**
	 * Validates every row of the table, not only those of the current page.
	 */
	public static void ensureAllRowsValidated(TableBean<?> t) throws TVCException {
		// A paginated table is validated through its non-paginated form, so every page is covered;
		// the original table's environment is used.
		TableBean<?> all = (t instanceof PaginatedTableBean) ? ((PaginatedTableBean<?>) t).asNonPaginatedTable() : t;
		all.validate(t.getEnv());
	}

	/**
	 * Removes all rows of a flat table or all roots of a structure, to free memory.
	 */
	public static void removeRows(TableBean<?> t) {
		// Tables of any other kind are left unchanged.
		if (t instanceof FlatTableBean) {
			((FlatTableBean) t).clearTableData();
		} else if (t instanceof CompositeStructureBean) {
			((CompositeStructureBean) t).clearRootNodes();
		}
	}

	/**
	 * Removes every row whose object id (and relationship id, unless ignored) was already seen in
	 * an earlier row; rows without an object id are kept when the relationship id is ignored.
	 */
	public static void ensureUniqueRowsOnly(TableBean<?> t, boolean ignoreConnectId) {
		Set<String> seen = new HashSet<String>();
		List<TableData> duplicates = new ArrayList<TableData>();
		Iterator<? extends TableData> itr = t.getTableData();
		while (itr.hasNext()) {
			TableData data = itr.next();
			// With ignoreConnectId false the key is "o1|r1", and a null id shows as "null" in it.
			// With true, a null object id gives a null key and the row is kept.
			String key = ignoreConnectId ? data.getObjectId() : data.getObjectId() + "|" + data.getRelationshipId();
			// Set.add returns false for a repeated key, so the first row with that key stays.
			if (key != null && !seen.add(key)) {
				duplicates.add(data);
			}
		}
		// Rows are removed after the loop, so the table does not change while it is iterated.
		for (TableData data : duplicates) {
			t.removeTableData(data);
		}
	}

	/**
	 * Adds the rows of the source to the target: a structure source adds copies of its roots
	 * (with their sub structures) to a structure target; otherwise each visible row is added by
	 * its ids. A null source adds nothing.
	 */
	public static void loadInto(TableBean<?> source, TableBean<?> target) throws TVCException {
		if (source == null) {
			return;
		}
		if (target instanceof CompositeStructureBean) {
			CompositeStructureBean s = (CompositeStructureBean) target;
			if (source instanceof StructureBean) {
				for (StructureBeanNode root : getRoots((StructureBean) source)) {
					addRootCopy(s, root);
				}
			} else {
				Iterator<? extends TableData> itr = source.getVisibleTableData();
				while (itr.hasNext()) {
					TableData data = itr.next();
					// Each visible row becomes a root under its relationship id and object id.
					s.addRoot(data.getRelationshipId(), data.getObjectId());
				}
			}
		} else {
			// Any target that is not a structure must be a FlatTableBean, or this cast throws
			// ClassCastException.
			FlatTableBean f = (FlatTableBean) target;
			Iterator<? extends TableData> itr = source.getVisibleTableData();
			while (itr.hasNext()) {
				TableData data = itr.next();
				f.addTableData(data.getRelationshipId(), data.getObjectId());
			}
		}
	}

	/**
	 * Adds copies of the children of the source's roots, with their sub structures, as roots of
	 * the target; the source is not changed.
	 */
	public static void removeRootNodes(StructureBean source, CompositeStructureBean target) throws TVCException {
		// The roots themselves are not added; only their children become roots of the target.
		for (StructureBeanNode root : getRoots(source)) {
			Iterator<StructureBeanNode> itr = root.getChildNodes();
			while (itr.hasNext()) {
				addRootCopy(target, itr.next());
			}
		}
	}

	/**
	 * Appends a new node for the object (reached through the relationship) as the last child of
	 * the parent node.
	 */
	public static StructureBeanNode appendNode(StructureBean s, StructureBeanNode parent, String relationshipId, String objectId, boolean from) throws TVCException {
		if (!(s instanceof AbstractStructureBean)) {
			// Only an AbstractStructureBean can add nodes.
			throw new TVCException("Adding nodes is not supported by " + s.getClass().getName());
		}
		// Using the child count as the index appends the node, e.g. with 3 children it goes at
		// index 3.
		return ((AbstractStructureBean) s).addNode(parent, relationshipId, objectId, from, parent.getChildCount());
	}

	/**
	 * A composite gives all its roots; any other structure gives its single root, or none when it
	 * has no root.
	 */
	private static List<StructureBeanNode> getRoots(StructureBean s) {
		List<StructureBeanNode> roots = new ArrayList<StructureBeanNode>();
		if (s instanceof CompositeStructureBean) {
			Iterator<StructureBeanNode> itr = ((CompositeStructureBean) s).getRootNodes();
			while (itr.hasNext()) {
				roots.add(itr.next());
			}
		} else if (s.getRootNode() != null) {
			roots.add(s.getRootNode());
		}
		return roots;
	}

	/**
	 * A root is added for the node's ids and then replaced by a deep copy of the node owned by the
	 * target.
	 */
	private static void addRootCopy(CompositeStructureBean target, StructureBeanNode node) throws TVCException {
		// The new root is added last, so its index is getRootCount() - 1, e.g. 2 when the target
		// had 2 roots.
		target.addRoot(node.getRelationshipId(), node.getObjectId());
		// The cast requires the target to also be a TableBeanProxy.
		target.changeRootNode(node.copy(null, (TableBeanProxy) target), target.getRootCount() - 1);
	}
}
