/*
 * Passes both EntryProcessor callbacks to every added processor in the order they were added. The
 * list is created on the first add, so an empty chain does nothing.
 */
package com.lantato.tvc.core.db.table.evaluator;

import com.lantato.tvc.core.gui.table.Table;
import com.lantato.tvc.core.gui.table.TableClient;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Chains {@link EntryProcessor}s to each other.
 * 
 */
public class EntryProcessorChain implements EntryProcessor {
	
	private List<EntryProcessor> chain;
	
	public void add(EntryProcessor ep) {
		// Null processors are rejected here, so the loops never meet a null element.
		if (ep == null) {
			throw new NullPointerException();
		}
		if (this.chain == null) {
			this.chain = new ArrayList<EntryProcessor>();
		}
		this.chain.add(ep);
	}
	
	public void prepareEvaluation(EvaluationInput input) {
		if (chain != null) {
			for (Iterator<EntryProcessor> itr = chain.iterator(); itr.hasNext();) {
				itr.next().prepareEvaluation(input);
			}
		}
	}
	
	public void process(EvaluatedData data, Table table, TableClient entries) {
		if (chain != null) {
			for (Iterator<EntryProcessor> itr = chain.iterator(); itr.hasNext();) {
				itr.next().process(data, table, entries);
			}
		}
	}
	
}
