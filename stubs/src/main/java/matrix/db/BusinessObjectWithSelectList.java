// Stand-in for the ENOVIA Java API class matrix.db.BusinessObjectWithSelectList (part of the in-process stand-in for the ENOVIA server).
package matrix.db;

import java.util.Vector;

/** A list of business objects with their selected data. */
public class BusinessObjectWithSelectList extends Vector<BusinessObjectWithSelect> {

	private static final long serialVersionUID = 1L;

	public BusinessObjectWithSelectList() {
	}

	public BusinessObjectWithSelectList(int initialCapacity) {
		super(initialCapacity);
	}

	public BusinessObjectWithSelect getElement(int index) {
		return get(index);
	}
}
