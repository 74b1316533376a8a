// Stand-in for the ENOVIA Java API class matrix.db.ExpandRelationship (part of the in-process stand-in for the ENOVIA server).
package matrix.db;

/** A relationship reached by an expansion, with its level and the direction it was followed in. */
public class ExpandRelationship extends Relationship {

	private final short level;
	private final boolean isFrom;

	ExpandRelationship(RelationshipWithSelect rel) {
		super(rel.id);
		type = rel.type;
		from = rel.from;
		to = rel.to;
		level = rel.level;
		isFrom = rel.isFrom;
	}

	public short getLevel() {
		return level;
	}

	/** True when the expanded object is the relationship's from side. */
	public boolean isFrom() {
		return isFrom;
	}

	/** Relationships are never hidden by a filter in this database. */
	public boolean isFiltered() {
		return false;
	}
}
