/*
 * Supplies the lifecycle state field of the top panel. prepareEvaluation requests the current
 * state, the state list, the policy, the owner and the modified value. populateCell stores them in
 * a StateCell. The previous and next states are found by scanning the state list around the
 * current state. Then each of the three state names is replaced by its localized text when that
 * text is not blank. The cell keeps these as separate properties rather than as cell values.
 */
package com.lantato.tvc.core.gui.toppanel.form.builtin;

import com.lantato.tvc.core.db.aef.AEFUtils;
import com.lantato.tvc.core.db.select.Statement;
import com.lantato.tvc.core.db.table.evaluator.DataHandler;
import com.lantato.tvc.core.db.table.evaluator.EvaluatedData;
import com.lantato.tvc.core.db.table.evaluator.EvaluationInput;
import com.lantato.tvc.core.gui.table.Cell;
import com.lantato.tvc.core.gui.table.Column;
import com.lantato.tvc.core.gui.table.impl.StringCell;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.core.util.i18n.MultilingualText;

import java.util.Iterator;

public class DefaultStateHandler implements DataHandler {

	/**
	 * A string cell, created with a null value, that carries the current, previous and next state
	 * names plus the owner and modified values as plain properties.
	 */
	public static class StateCell extends StringCell {
		private String current;
		private String nextState;
		private String previousState;
		private String owner;
		private String modified;

		public String getCurrent() {
			return current;
		}

		public void setCurrent(String current) {
			this.current = current;
		}

		public String getNextState() {
			return nextState;
		}

		public void setNextState(String nextState) {
			this.nextState = nextState;
		}

		public String getPreviousState() {
			return previousState;
		}

		public void setPreviousState(String previousState) {
			this.previousState = previousState;
		}

		public String getOwner() {
			return owner;
		}

		public void setOwner(String owner) {
			this.owner = owner;
		}

		public String getModified() {
			return modified;
		}

		public void setModified(String modified) {
			this.modified = modified;
		}

		public StateCell(Column column) {
			super(column, null);
		}
	}

	@Override
	public Cell createCell(Column column, EvaluatedData data) {
		return new StateCell(column);
	}

	@Override
	public void populateCell(Cell cell, EvaluatedData data) {
		// The cast holds because createCell here always returns a StateCell.
		StateCell stateCell = (StateCell) cell;
		String current = data.getObjectData().getSelectValue(Statement.CURRENT);
		String policy = data.getObjectData().getSelectValue(Statement.POLICY);
		String owner = data.getObjectData().getSelectValue(Statement.OWNER);
		String modified = data.getObjectData().getSelectValue(Statement.MODIFIED);

		Iterator<String> states = data.getObjectData().getSelectValues(Statement.STATE);
		// Both neighbours stay empty when the current state is first, last or absent from the
		// list, as the scan below shows.
		String nextState = "";
		String previousState = "";
		// Search for next & previous state
		while (states.hasNext()) {
			String state = states.next();
			if (!current.equals(state)) {
				previousState = state;
			} else {
				if (states.hasNext()) {
					nextState = states.next();
				}
				break;
			}
		}

		// Get the localized state names; if a localized text is blank, keep the state name as it is.
		MultilingualText currentLocalized = AEFUtils.getLocalizedStateText(policy, current);
		// The lookup also runs for an empty neighbour name; its text replaces the name only when
		// not blank.
		MultilingualText nextStateLocalized = AEFUtils.getLocalizedStateText(policy, nextState);
		MultilingualText previousStateLocalized = AEFUtils.getLocalizedStateText(policy, previousState);

		if (StringUtils.isNotBlank(nextStateLocalized.getText())) {
			nextState = nextStateLocalized.getText();
		}
		if (StringUtils.isNotBlank(previousStateLocalized.getText())) {
			previousState = previousStateLocalized.getText();
		}
		if (StringUtils.isNotBlank(currentLocalized.getText())) {
			current = currentLocalized.getText();
		}

		stateCell.setCurrent(current);
		stateCell.setNextState(nextState);
		stateCell.setPreviousState(previousState);
		stateCell.setOwner(owner);
		stateCell.setModified(modified);

	}

	@Override
	public void prepareEvaluation(Column column, EvaluationInput input) {
		// populateCell reads these five selects and no others.
		input.addSelectBus(Statement.CURRENT);
		input.addSelectBus(Statement.STATE);
		input.addSelectBus(Statement.POLICY);
		input.addSelectBus(Statement.OWNER);
		input.addSelectBus(Statement.MODIFIED);
	}

}
