// Stand-in for the ENOVIA Java API class matrix.db.StateList (part of the in-process stand-in for the ENOVIA server).
package matrix.db;

import java.util.Vector;

/** The states of a business object's policy. */
public class StateList extends Vector<State> {

	private static final long serialVersionUID = 1L;

	public StateList() {
	}

	public StateList(int initialCapacity) {
		super(initialCapacity);
	}
}
