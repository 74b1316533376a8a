// Stand-in for the ENOVIA Java API class matrix.db.StructureList (part of the in-process stand-in for the ENOVIA server).
package matrix.db;

import java.util.Vector;

/** A list of structures. */
public class StructureList extends Vector<Structure> {

	private static final long serialVersionUID = 1L;

	public StructureList() {
	}

	public StructureList(int initialCapacity) {
		super(initialCapacity);
	}
}
