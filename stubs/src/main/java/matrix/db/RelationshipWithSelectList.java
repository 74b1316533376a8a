// Stand-in for the ENOVIA Java API class matrix.db.RelationshipWithSelectList (part of the in-process stand-in for the ENOVIA server).
package matrix.db;

import java.util.Vector;

/** A list of relationships with their selected data. */
public class RelationshipWithSelectList extends Vector<RelationshipWithSelect> {

	private static final long serialVersionUID = 1L;

	public RelationshipWithSelectList() {
	}

	public RelationshipWithSelectList(int initialCapacity) {
		super(initialCapacity);
	}
}
