// Stand-in for the ENOVIA Java API class matrix.db.FormatList (part of the in-process stand-in for the ENOVIA server).
package matrix.db;

import java.util.Vector;

/** A list of formats. */
public class FormatList extends Vector<Format> {

	private static final long serialVersionUID = 1L;

	public FormatList() {
	}

	public FormatList(int initialCapacity) {
		super(initialCapacity);
	}
}
