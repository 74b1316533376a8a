/*
 * Adapts an EvaluatedTableBean into a column predicate that accepts exactly those columns for
 * which the table reports forced evaluation.
 */
package com.lantato.tvc.core.table;

import com.lantato.tvc.commons.collections15.Predicate;
import com.lantato.tvc.core.gui.table.Column;

public class ForcedColumnsPredicate implements Predicate<Column> {
	private EvaluatedTableBean<? extends TableData> table;
	
	public ForcedColumnsPredicate(EvaluatedTableBean<? extends TableData> table) {
		this.table = table;
	}
	
	@Override
	public boolean evaluate(Column c) {
		return table.isEvaluationForcedFor(c);
	}
}
