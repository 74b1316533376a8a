// Stand-in for the ENOVIA Java API class matrix.db.ExpansionIterator (part of the in-process stand-in for the ENOVIA server).
package matrix.db;

import java.util.Iterator;

import matrix.util.MatrixException;

/** Walks the relationships of an expansion with selects. */
public class ExpansionIterator {

	private final Iterator<RelationshipWithSelect> itr;

	ExpansionIterator(RelationshipWithSelectList relationships) {
		itr = relationships.iterator();
	}

	public boolean hasNext() {
		return itr.hasNext();
	}

	public RelationshipWithSelect next() throws MatrixException {
		return itr.next();
	}

	public void close() {
	}
}
