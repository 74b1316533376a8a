/*
 * Polls a queue object for one connected item by expanding a single level from it, filtered by
 * relationship, type and an object where clause. The first row found becomes a PollData holding
 * the connected object's id, the connection id and the value of the configured select, or null
 * when nothing is found.
 */
package com.lantato.tvc.core.db.polling;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.Expander;

import java.util.Iterator;

public class ExpanderBasedPollStrategy implements PollStrategy {
	
	private final String type;
	private final String relationship;
	private final String selectStatement;
	private final boolean from;
	private final boolean useExpansionIterator;
	private final String objectWhere;
	
	/**
	 * Constructor
	 * 
	 * @param type
	 * @param relationship
	 * @param objectWhere
	 * @param selectStatement
	 * @param expandFrom
	 * @param useExpansionIterator 
	 */
	public ExpanderBasedPollStrategy(String type, String relationship, String objectWhere, String selectStatement,
			boolean expandFrom, boolean useExpansionIterator) {
		this.type = type;
		this.relationship = relationship;
		this.objectWhere = objectWhere;
		this.selectStatement = selectStatement;
		from = expandFrom;
		this.useExpansionIterator = useExpansionIterator;
	}

	@Override
	public PollData poll(String queueId) throws TVCException {
		// Page size and limit of 1 return at most one row. expandFrom picks from-side expansion;
		// otherwise the expansion goes to-side.
		Expander.Result result = Expander.create(queueId)
					.setUseExpansionIterator(useExpansionIterator)
					.setPageSize(1)
					.setLimit(1)
					.setCheckHidden(false)
					.expandOneLevel()
						.rel(relationship)
						.type(type)
						.objectSelects()
							.id()
							.add(selectStatement)
						.done()
						.relSelects()
							.id()
						.done()
						.setExpandDirection(from, ! from)
						.objectWhere(objectWhere)
					.perform();
		PollData ret = null;
		Iterator<Expander.Row> itr = result.iterator();
		try {
			if (itr.hasNext()) {
				Expander.Row row = itr.next();
				// Index 0 of each select list is the id added first; index 1 of the object selects
				// is selectStatement.
				String relId = row.relSelect(0);
				String jobId = row.objectSelect(0);
				String data = row.objectSelect(1);
				if (jobId != null) {
					ret = new PollData(jobId, relId, data);
				}
			}
		} finally {
			// Runs in finally so the result is closed even when reading the row throws.
			result.close();
		}
		return ret;
	}

}
