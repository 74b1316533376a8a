// Stand-in for the ENOVIA Java API class matrix.db.BusinessInterfaceList (part of the in-process stand-in for the ENOVIA server).
package matrix.db;

import java.util.Vector;

/** The names of the interfaces added to a business object. */
public class BusinessInterfaceList extends Vector<String> {

	private static final long serialVersionUID = 1L;

	public BusinessInterfaceList() {
	}

	public BusinessInterfaceList(int initialCapacity) {
		super(initialCapacity);
	}
}
