/*
 * Data handler that finds an object's current lifecycle state and the states just before and after
 * it in the state list. prepareEvaluation asks for the current, state and policy selects.
 * createCell makes an empty TitleStateCell, and populateCell fills its three fields. Each state
 * name is replaced by its localized text for the policy when that text is not blank.
 * DefaultTitleStateRenderer reads these fields.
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

public class DefaultTitleStateHandler implements DataHandler
{
	
	/**
	 * Holds the three state names. Each stays null until populateCell sets it.
	 */
	public static class TitleStateCell extends StringCell
	{
		
		private String current;
		private String nextState;
		private String previousState;

		
		public String getCurrent() { return current; }
		public void setCurrent(String current) { this.current = current; }
		
		public String getNextState() { return nextState; }
		public void setNextState(String nextState) { this.nextState = nextState; }

		public String getPreviousState() { return previousState; }
		public void setPreviousState(String previousState) { this.previousState = previousState; }

		public TitleStateCell(Column column) 
		{
			super(column, null); 
		}
		
	}
	
	public Cell createCell(Column column, EvaluatedData data)
	{ 
		return new TitleStateCell(column);
	}
	
	/**
	 * Needs the selects requested in prepareEvaluation and a TitleStateCell made by createCell.
	 */
	public void populateCell(Cell baseCell, EvaluatedData data)
	{
		TitleStateCell cell = (TitleStateCell)baseCell;
		
		String current = data.getObjectData().getSelectValue(Statement.CURRENT);
		
		String policy = data.getObjectData().getSelectValue(Statement.POLICY);		
		
		Iterator<String> states = data.getObjectData().getSelectValues(Statement.STATE);
		String nextState = "";
		String previousState = "";
		
		// Walks the states up to the current one. For [Preliminary, Review, Release] with current
		// Review, the result is previous Preliminary and next Release. If the current state is
		// first, previous stays empty; if it is last, next stays empty. If it is missing from the
		// list, previous ends as the last state and next stays empty.
		while (states.hasNext()) {
			String state = states.next();
			if (!current.equals(state))
			{
				previousState = state;
			}
			else
			{
				if (states.hasNext()) {
					nextState = states.next();
				}
				break;
			}
		}
		
		// When a localized text is blank, the raw state name is kept.
		MultilingualText currentLocalized = AEFUtils.getLocalizedStateText(policy, current);
		MultilingualText nextStateLocalized = AEFUtils.getLocalizedStateText(policy, nextState);
		MultilingualText previousStateLocalized = AEFUtils.getLocalizedStateText(policy, previousState);
		
		if(StringUtils.isNotBlank(nextStateLocalized.getText()))
			nextState = nextStateLocalized.getText();
		if(StringUtils.isNotBlank(previousStateLocalized.getText()))
			previousState = previousStateLocalized.getText();
		if(StringUtils.isNotBlank(currentLocalized.getText()))
			current = currentLocalized.getText();
		
		cell.setCurrent(current);
		cell.setNextState(nextState);
		cell.setPreviousState(previousState);
	}

	
	public void prepareEvaluation(Column column, EvaluationInput input)
	{
		input.addSelectBus(Statement.CURRENT);
		input.addSelectBus(Statement.STATE);
		input.addSelectBus(Statement.POLICY);
	}	
	
}
