// Part of the in-process stand-in for the ENOVIA server (matrix.db): the selected values behind BusinessObjectWithSelect and RelationshipWithSelect.
package matrix.db;

import java.util.LinkedHashMap;
import java.util.Map;

import matrix.util.StringList;

/** Selected values (and their data types) keyed by select, in the order selected. */
final class SelectData {

	final Map<String, StringList> values = new LinkedHashMap<String, StringList>();
	final Map<String, Short> types = new LinkedHashMap<String, Short>();

	void put(String select, StringList value, short type) {
		values.put(select, value);
		types.put(select, type);
	}

	String first(String select) {
		StringList list = values.get(select);
		return list == null ? null : list.isEmpty() ? "" : list.get(0);
	}

	short type(String select) {
		Short type = types.get(select);
		return type == null ? 1 : type;
	}

	StringList keys() {
		StringList keys = new StringList();
		keys.addAll(values.keySet());
		return keys;
	}

	StringList firstValues() {
		StringList list = new StringList();
		for (String key : values.keySet()) {
			list.add(first(key));
		}
		return list;
	}

	short[] types() {
		short[] result = new short[types.size()];
		int i = 0;
		for (Short type : types.values()) {
			result[i++] = type;
		}
		return result;
	}
}
