package com.lantato.tvc.core.gui.toppanel.form.builtin;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.BusinessObjectUtils;
import com.lantato.tvc.core.db.RelationshipUtils;
import com.lantato.tvc.core.db.aef.env.Environment;
import com.lantato.tvc.core.db.aef.macro.SelectExpressionMacroResolver;
import com.lantato.tvc.core.db.aef.naming.Naming;
import com.lantato.tvc.core.db.table.evaluator.DataHandler;
import com.lantato.tvc.core.db.table.evaluator.EvaluatedData;
import com.lantato.tvc.core.db.table.evaluator.EvaluationInput;
import com.lantato.tvc.core.db.table.evaluator.SelectedData;
import com.lantato.tvc.core.db.table.evaluator.Updater;
import com.lantato.tvc.core.gui.table.Cell;
import com.lantato.tvc.core.gui.table.CellValue;
import com.lantato.tvc.core.gui.table.Column;
import com.lantato.tvc.core.gui.table.ColumnSettings;
import com.lantato.tvc.core.gui.table.TableClient;
import com.lantato.tvc.core.gui.table.impl.StringCell;
import com.lantato.tvc.core.util.StringUtils;

import java.util.Iterator;
import java.util.Map;

/**
 * Special data handler for related objects. The relationship is taken from the
 * column's Relationship setting, and the Direction setting (From or To,
 * default From) determines if we look for objects that we are connected
 * From or To.
 */
public class RelatedObjectHandler implements DataHandler, Updater {
	/**
	 * Column setting key used to internally store whether the related objects
	 * are found in the from direction.
	 */
	private static final String FROM = "com.lantato.tvc.core.gui.toppanel.form.builtin.RelatedObjectHandler#FROM";

	/**
	 * Column setting key used to internally store the relationship name that
	 * will be used for connecting to an object.
	 */
	private static final String RELATIONSHIP = "com.lantato.tvc.core.gui.toppanel.form.builtin.RelatedObjectHandler#RELATIONSHIP";

	/**
	 * Column setting key used to internally store the select expression of the
	 * object name used internally for the relationship expression.
	 */
	private static final String SELECT_NAME = "com.lantato.tvc.core.gui.toppanel.form.builtin.RelatedObjectHandler#NAME";

	/**
	 * Column setting key used to internally store the select expression of the
	 * relationship id used internally for the relationship expression.
	 */
	private static final String SELECT_REL_ID = "com.lantato.tvc.core.gui.toppanel.form.builtin.RelatedObjectHandler#ID";

	/**
	 * Column setting key used to internally store the select expression of the
	 * object type used internally for the relationship expression.
	 */
	private static final String SELECT_TYPE = "com.lantato.tvc.core.gui.toppanel.form.builtin.RelatedObjectHandler#TYPE";

	/**
	 * Column setting key used to internally store the select expression of the
	 * object id used internally for the relationship expression.
	 */
	private static final String SELECT_OBJ_ID = "com.lantato.tvc.core.gui.toppanel.form.builtin.RelatedObjectHandler#OBJID";

	@Override
	public Cell createCell(Column column, EvaluatedData data) {
		return new StringCell(column, this);
	}

	@Override
	public void populateCell(Cell cell, EvaluatedData data) {
   	// The select expressions are read from the settings written by prepareEvaluation; if any is
   	// missing, the cell is left empty.
   	ColumnSettings cs = cell.getColumn().getSettings();
		String selectRelId = cs.getSetting(RelatedObjectHandler.SELECT_REL_ID);
		String selectName = cs.getSetting(RelatedObjectHandler.SELECT_NAME);
		String selectType = cs.getSetting(RelatedObjectHandler.SELECT_TYPE);
		String selectObjectId = cs.getSetting(RelatedObjectHandler.SELECT_OBJ_ID);

		if (selectRelId == null || selectName == null || selectType == null
				|| selectObjectId == null) {
			/*
			 * Settings not set, ignore
			 */
			return;
		}

		SelectedData sd = data.getObjectData();
		Iterator<String> values = sd.getSelectValues(selectName);
		Iterator<String> relIds = sd.getSelectValues(selectRelId);
		Iterator<String> types = sd.getSelectValues(selectType);
		Iterator<String> objectIds = sd.getSelectValues(selectObjectId);

	  // Values are paired by position across the four select lists, and pairing stops at the
	  // shortest list.
	  if (relIds != null && relIds.hasNext())
		{
		  while (values.hasNext() 
		      && relIds.hasNext() 
		      && types.hasNext()
		      && objectIds.hasNext())
		  {
		    cell.addValue(values.next(), 
		        relIds.next(),
		        objectIds.next(), 
		        types.next());
		  }
	  }
		else
		{
	    // An unconnected object still gets one empty value, so the cell renders and can be edited
	    // to create a connection.
	    cell.addValue(null, null, null, null);
		}
		
		cell.setEditable(cell.getColumn().hasEditAccess());
	}

	@Override
	public void prepareEvaluation(Column column, EvaluationInput input) {
		String relationship = column.getSettings().getSetting("Relationship");
		if (StringUtils.isOnlyWhitespaceOrEmpty(relationship)) {
			return;
		}

		/*
		 * The relationship might be an alias expression
		 */
		try {
			// Alias resolution failures are ignored and the name is used as written, since the
			// fallback argument is the original name.
			relationship = Naming.getInstance().getRealName(relationship, relationship);
		} catch (TVCException e) {
			// do nothing
		}
		
		String direction = column.getSettings().getSetting("Direction");
		boolean from = true;
		// Any Direction other than "to" (case-insensitive), including a missing one, means From.
		if ("to".equalsIgnoreCase(direction)) {
			from = false;
		}

		String property = column.getSettings().getSetting("Display Property");
		if (!StringUtils.isOnlyWhitespaceOrEmpty(property)) {
			// Allow use of select macros like: $<attribute[TVC_Style]>
			property = SelectExpressionMacroResolver.parse(property);
		} else {
			property = "name";
		}
		
		String selectObjectId;
		String selectName;
		String selectType;
		String selectRelId;

		// With Relationship "Part" in the from direction, the name select is "from[Part].to.name"
		// and the id select is "from[Part].to.id".
		if (from) {
			String selectBase = "from[" + relationship + "]";
			selectRelId = String.format("%s.id", selectBase);
			selectName = String.format("%s.to.%s", selectBase, property);
			selectType = String.format("%s.to.type", selectBase);
			selectObjectId = String.format("%s.to.id", selectBase);
		} else {
			String selectBase = "to[" + relationship + "]";
			selectRelId = String.format("%s.id", selectBase);
			selectName = String.format("%s.from.%s", selectBase, property);
			selectType = String.format("%s.from.type", selectBase);
			selectObjectId = String.format("%s.from.id", selectBase);
		}

		// The derived selects are stored in the column settings so populateCell and
		// updateCellValue can read them back later.
		Map<String, Object> s = column.getSettings().toMap();
		s.put(SELECT_REL_ID, selectRelId);
		s.put(SELECT_NAME, selectName);
		s.put(RELATIONSHIP, relationship);
		s.put(SELECT_OBJ_ID, selectObjectId);
		s.put(SELECT_TYPE, selectType);
		s.put(FROM, from ? "true" : "false");

		input.addSelectBus(selectRelId);
		input.addSelectBus(selectName);
		input.addSelectBus(selectType);
		input.addSelectBus(selectObjectId);
	}

	/**
	 * Update (connect) the value specified for the business object. If there
	 * is no existing relationship, a relationship is created with no
	 * attributes; otherwise the existing relationship is modified. An empty
	 * value disconnects the existing relationship.
	 * 
	 * @throws TVCException
	 */
	@Override
	public boolean updateCellValue(TableClient.Entry entry,
			CellValue cellValue, String newValue, Environment env)
			throws TVCException {
		StringCell cell = (StringCell) cellValue.getCell();
		if (!cell.isEditable()) {
			return false;
		}

		String relId = cellValue.getRelationshipId();

		// Blank input disconnects; with no existing relationship there is nothing to do, yet true
		// is still returned.
		if (StringUtils.isOnlyWhitespaceOrEmpty(newValue)) {
			/*
			 * The value was emptied, disconnect
			 */
 			if (relId != null) {
				RelationshipUtils.delete(relId);
			}
		} else {
			ColumnSettings cs = cellValue.getCell().getColumn().getSettings();
			String relationship = cs.getSetting(RELATIONSHIP);
			boolean from = cs.getSetting(FROM, true);
			String objectId = cellValue.getCell().getRow().getObjectId();

			// newValue is treated as the id of the object to connect, placed at the far end
			// according to the direction.
			String fromId = from ? objectId : newValue;
			String toId = from ? newValue : objectId;

			if (relId == null) {
				// new relationship
				BusinessObjectUtils.connect(fromId, toId, relationship, null);
			} else {
				// An existing relationship is repointed rather than deleted and recreated, so its
				// attributes stay.
				if (from) {
					RelationshipUtils.modifyTo(relId, newValue);
				} else {
					RelationshipUtils.modifyFrom(relId, newValue);
				}
			}
		}

		return true;
	}
}
