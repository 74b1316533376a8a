/*
 * Supplies object ids by expanding from the environment's context object. The expansion uses the
 * configured relationship and type patterns, direction flags, where clauses and recursion depth.
 * The object at the far end of each returned relationship is collected.
 */
package com.lantato.tvc.core.gui.imageflow.model.finder;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.BusinessObjectUtils;
import com.lantato.tvc.core.db.aef.env.Environment;

import java.util.List;

import matrix.db.RelationshipWithSelect;

public class ExpansionQuery implements Query {

	// Fields

	private final String typePattern;
	private final String relationshipPattern;
	private final boolean isFrom;
	private final boolean isTo;
	private final String objectWhereClause;
	private final String relationshipWhereClause;
	/**
	 * Passed unchanged to expandSelect as the expansion depth.
	 */
	private final int recurseToLevel;

	// Constructor

	public ExpansionQuery(final String typePattern, final String relationshipPattern, final boolean isFrom,
			final boolean isTo, final String objectWhereClause, final String relationshipWhereClause,
			final int recurseToLevel) {
		this.typePattern = typePattern;
		this.relationshipPattern = relationshipPattern;
		this.isFrom = isFrom;
		this.isTo = isTo;
		this.objectWhereClause = objectWhereClause;
		this.relationshipWhereClause = relationshipWhereClause;
		this.recurseToLevel = recurseToLevel;
	}

	// Methods

	@Override
	public String[] getObjectIds(final Environment env) throws TVCException {
		final String objectId = env.getObjectId();
		// Expansion needs a starting object, so a missing context object fails with an exception
		// instead of giving no ids.
		if (objectId == null) {
			throw new TVCException("no context object");
		}
		final List<?> rels =
				BusinessObjectUtils
						.expandSelect(objectId, relationshipPattern, typePattern, null, null, isTo, isFrom,
								recurseToLevel, objectWhereClause, relationshipWhereClause, false).getRelationships();
		// One id is produced per relationship, in the order the expansion returns them. An object
		// reached through several relationships therefore appears several times.
		final String[] oids = new String[rels.size()];
		int i = 0;
		for (final Object rel : rels) {
			oids[i++] = ((RelationshipWithSelect)rel).getTarget().getObjectId();
		}
		return oids;
	}

}
