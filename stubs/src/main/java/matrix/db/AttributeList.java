// Stand-in for the ENOVIA Java API class matrix.db.AttributeList (part of the in-process stand-in for the ENOVIA server).
package matrix.db;

import java.util.Vector;

/** A list of attributes with their values. */
public class AttributeList extends Vector<Attribute> {

	private static final long serialVersionUID = 1L;

	public AttributeList() {
	}

	public AttributeList(int initialCapacity) {
		super(initialCapacity);
	}

	public AttributeList(int initialCapacity, int capacityIncrement) {
		super(initialCapacity, capacityIncrement);
	}
}
