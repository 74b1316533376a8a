// Stand-in for the ENOVIA Java API class matrix.db.FilterList (part of the in-process stand-in for the ENOVIA server).
package matrix.db;

import java.util.Vector;

/** A list of filters. */
public class FilterList extends Vector<Filter> {

	private static final long serialVersionUID = 1L;

	public FilterList() {
	}

	public FilterList(int initialCapacity) {
		super(initialCapacity);
	}
}
