// Stand-in for the ENOVIA Java API class matrix.db.SetList (part of the in-process stand-in for the ENOVIA server).
package matrix.db;

import java.util.Vector;

/** A list of sets. */
public class SetList extends Vector<Set> {

	private static final long serialVersionUID = 1L;

	public SetList() {
	}

	public SetList(int initialCapacity) {
		super(initialCapacity);
	}
}
