// Part of the in-process stand-in for the ENOVIA server (matrix.db): the selected values behind BusinessObjectWithSelect and RelationshipWithSelect.
package matrix.db;

import java.util.LinkedHashMap;
import java.util.Map;

import matrix.util.StringList;

/**
 * Selected values (and their data types) keyed by select, in the order selected. A select with filtered
 * steps ({@code to[R|WHERE].from.id}) is also answered under its key without their {@code |WHERE}.
 */
final class SelectData {

	final Map<String, StringList> values = new LinkedHashMap<String, StringList>();
	final Map<String, Short> types = new LinkedHashMap<String, Short>();

	void put(String select, StringList value, short type) {
		values.put(select, value);
		types.put(select, type);
	}

	/** The key a select is answered under: without the where clauses of its steps; an evaluate[] keeps its own. */
	private static String key(String select) {
		String path = select.replaceFirst("evaluate\\[.*", "");
		return path.replaceAll("(^|\\.)((?:from|to)\\[[^\\[\\]|]*)\\|(?:[^\\[\\]]|\\[[^\\]]*\\])*\\]", "$1$2]")
				+ select.substring(path.length());
	}

	/** The select asked for, looked up as sent or by the key it is answered under. */
	private String select(String key) {
		if (values.containsKey(key)) {
			return key;
		}
		for (String select : values.keySet()) {
			if (key(select).equals(key)) {
				return select;
			}
		}
		return key;
	}

	StringList list(String select) {
		return values.get(select(select));
	}

	String first(String select) {
		StringList list = list(select);
		return list == null ? null : list.isEmpty() ? "" : list.get(0);
	}

	short type(String select) {
		Short type = types.get(select(select));
		return type == null ? 1 : type;
	}

	StringList keys() {
		StringList keys = new StringList();
		for (String select : values.keySet()) {
			keys.add(key(select));
		}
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
