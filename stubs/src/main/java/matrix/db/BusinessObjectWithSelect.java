// Stand-in for the ENOVIA Java API class matrix.db.BusinessObjectWithSelect (part of the in-process stand-in for the ENOVIA server).
package matrix.db;

import java.util.Map;

import matrix.util.MatrixException;

import matrix.util.StringList;

/** A business object with the values of the selects asked for, keyed by select. */
public class BusinessObjectWithSelect extends BusinessObject {

	private final SelectData data;

	BusinessObjectWithSelect(String id, SelectData data) throws MatrixException {
		super(id);
		this.data = data;
	}

	/** The first value of the select, "" when it has none, null when it was not selected. */
	public String getSelectData(String select) {
		return data.first(select);
	}

	public StringList getSelectDataList(String select) {
		return data.list(select);
	}

	/** The type of the selected value (1 string, 2 integer, 3 real, 4 timestamp, 5 boolean). */
	public short getSelectDataType(String select) {
		return data.type(select);
	}

	public StringList getSelectKeys() {
		return data.keys();
	}

	public StringList getSelectValues() {
		return data.firstValues();
	}

	public short[] getSelectTypes() {
		return data.types();
	}

	Map<String, StringList> data() {
		return data.values;
	}
}
