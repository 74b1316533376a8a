// Stand-in for the ENOVIA Java API class matrix.db.QueryIterator (part of the in-process stand-in for the ENOVIA server).
package matrix.db;

import java.util.Iterator;

import matrix.util.MatrixException;

/** Walks the objects found by a query. */
public class QueryIterator {

	private final Iterator<BusinessObjectWithSelect> itr;

	QueryIterator(Iterator<BusinessObjectWithSelect> itr) {
		this.itr = itr;
	}

	public boolean hasNext() {
		return itr.hasNext();
	}

	public BusinessObjectWithSelect next() throws MatrixException {
		return itr.next();
	}

	public void close() {
	}
}
