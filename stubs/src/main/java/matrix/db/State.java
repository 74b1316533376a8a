// Stand-in for the ENOVIA Java API class matrix.db.State (part of the in-process stand-in for the ENOVIA server).
package matrix.db;

/** A state of a business object's policy. */
public class State {

	private final String name;
	private final boolean current;

	State(String name, boolean current) {
		this.name = name;
		this.current = current;
	}

	public String getName() {
		return name;
	}

	public boolean isCurrent() {
		return current;
	}
}
