/*
 * Polls by running a query limited to one object matching type, vault and where. It then checks
 * whether that object is connected from the queue object through the configured relationship. Only
 * that single object is examined, so if it is not linked from the queue object the poll returns
 * null.
 */
package com.lantato.tvc.core.db.polling;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.BusinessObjectUtils;
import com.lantato.tvc.core.db.Query;
import com.lantato.tvc.core.util.StringUtils;

import matrix.db.BusinessObjectWithSelect;
import matrix.util.StringList;

public class QueryBasedPollStrategy implements PollStrategy {

	private final StringList selects;
	private final String typePattern;
	private final String vaultPattern;
	private final String where;
	private final String selectStatement;
	
	/**
	 * Constructor
	 * 
	 * @param typePattern
	 * @param vaultPattern
	 * @param relationship
	 * @param where
	 * @param selectStatement
	 */
	public QueryBasedPollStrategy(String typePattern, String vaultPattern, String relationship, String where, String selectStatement) throws TVCException {
		this.typePattern = typePattern;
		this.vaultPattern = vaultPattern;
		this.where = where;
		this.selectStatement = selectStatement;
		// Selects in this order: connection ids, then the from-side object ids of those
		// connections, then the data select. poll reads the first two back by index 0 and 1.
		this.selects = StringUtils.toStringList(String.format("to[%s].id", relationship), String.format("to[%s].from.id", relationship), selectStatement);
	}

	@Override
	public PollData poll(String queueId) throws TVCException {
		Query q = Query.newInstance();
		q.setTypePattern(typePattern);
		q.setVaultPattern(vaultPattern);
		q.setQueryLimit(1);
		q.setWhere(where);
		String[] result = q.selectId();
		if ((result != null) && (result.length == 1)) {
			String objectId = result[0];
			BusinessObjectWithSelect bows = BusinessObjectUtils.select(objectId, selects);
			StringList rids = bows.getSelectDataList(selects.get(0));
			StringList oids = bows.getSelectDataList(selects.get(1));
			// The two lists are walked in step, so entry i of each must describe the same
			// connection. The first connection whose from id equals queueId wins.
			for (int i = 0; i < rids.size(); ++i) {
				String rid = rids.get(i);
				String oid = oids.get(i);
				if (oid.equals(queueId)) {
					return new PollData(objectId, rid, bows.getSelectData(selectStatement));
				}
			}
		}
		return null;
	}

}
