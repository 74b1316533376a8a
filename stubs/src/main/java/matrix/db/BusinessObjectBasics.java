// Stand-in for the ENOVIA Java API class matrix.db.BusinessObjectBasics (part of the in-process stand-in for the ENOVIA server).
package matrix.db;

import java.util.List;

/** The basic properties of a business object. */
public class BusinessObjectBasics {

	private final List<String> values;

	BusinessObjectBasics(List<String> values) {
		this.values = values;
	}

	@Override
	public String toString() {
		return String.valueOf(values);
	}
}
