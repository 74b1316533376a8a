// Stand-in for the ENOVIA Java API class matrix.db.BusinessObjectList (part of the in-process stand-in for the ENOVIA server).
package matrix.db;

import java.util.Vector;

/** A list of business objects. */
public class BusinessObjectList extends Vector<BusinessObject> {

	private static final long serialVersionUID = 1L;

	public BusinessObjectList() {
	}

	public BusinessObjectList(int initialCapacity) {
		super(initialCapacity);
	}
}
