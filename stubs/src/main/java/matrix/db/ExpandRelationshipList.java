// Stand-in for the ENOVIA Java API class matrix.db.ExpandRelationshipList (part of the in-process stand-in for the ENOVIA server).
package matrix.db;

import java.util.Vector;

/** The relationships of an expansion (callers also keep their own entries in it). */
public class ExpandRelationshipList extends Vector<Object> {

	private static final long serialVersionUID = 1L;

	public ExpandRelationshipList() {
	}

	public ExpandRelationshipList(int initialCapacity) {
		super(initialCapacity);
	}
}
