// Stand-in for the ENOVIA Java API class matrix.util.StringList (part of the in-process stand-in for the ENOVIA server).
package matrix.util;

import java.util.Vector;

/** A list of strings. */
public class StringList extends Vector<String> {

	private static final long serialVersionUID = 1L;

	public StringList() {
	}

	public StringList(int initialCapacity) {
		super(initialCapacity);
	}

	public StringList(int initialCapacity, int capacityIncrement) {
		super(initialCapacity, capacityIncrement);
	}

	/** A list holding the one given string. */
	public StringList(String element) {
		add(element);
	}
}
