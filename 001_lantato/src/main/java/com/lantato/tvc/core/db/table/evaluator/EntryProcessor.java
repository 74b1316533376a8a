package com.lantato.tvc.core.db.table.evaluator;

import com.lantato.tvc.core.gui.table.Table;
import com.lantato.tvc.core.gui.table.TableClient;

/**
 * Service interface for processing the result from an Evaluator.
 */
public interface EntryProcessor {
	
	/**
	 * Called prior to any evaluation.
	 */
	void prepareEvaluation(EvaluationInput input);
	
	/**
	 * Called after evaluation to process the evaluated data.
	 */
	void process(EvaluatedData data, Table table, TableClient entries);
}
