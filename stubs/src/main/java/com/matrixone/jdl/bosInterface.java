// Stand-in for the ENOVIA Java API class com.matrixone.jdl.bosInterface (part of the in-process stand-in for the ENOVIA server).
package com.matrixone.jdl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import matrix.db.BusinessObject;
import matrix.db.BusinessObjectWithSelect;
import matrix.db.Context;
import matrix.db.Relationship;
import matrix.db.RelationshipWithSelect;
import matrix.util.MatrixException;
import matrix.util.StringList;

/** Low-level access to the database of a context: MQL and selects, built on the matrix.db classes. */
public class bosInterface {

	private final Context ctx;

	public bosInterface(Context ctx) {
		this.ctx = ctx;
	}

	public bosMQLCommand allocMQLCommand(MatrixSession session) {
		return new bosMQLCommand(ctx);
	}

	public void freeMQLCommand(MatrixSession session, bosMQLCommand command) {
	}

	public bosBusinessObjectFile allocBusinessObjectFile(MatrixSession session, String oid) {
		return new bosBusinessObjectFile();
	}

	public void freeBusinessObjectFile(MatrixSession session, bosBusinessObjectFile file) {
	}

	public bosSelectObjectsDataSt getSelectBusinessObjectData(MatrixSession session, String[] ids,
			bosStringSt[] selects) throws MatrixException {
		return getSelectBusinessObjectData(session, ids, strings(selects));
	}

	public bosSelectObjectsDataSt getSelectBusinessObjectData(MatrixSession session, String[] ids, String[] selects)
			throws MatrixException {
		return getSelectBusinessObjectData(session, ids, selects, true);
	}

	public bosSelectObjectsDataSt getSelectBusinessObjectData(MatrixSession session, String[] ids, String[] selects,
			boolean unused) throws MatrixException {
		List<List<Object>> rows = rows(ids);
		for (String select : new LinkedHashSet<String>(Arrays.asList(selects))) {
			int r = 0;
			for (BusinessObjectWithSelect bows : BusinessObject.getSelectBusinessObjectData(ctx, ids, new StringList(select))) {
				rows.get(r++).add(bows);
			}
		}
		return result(rows);
	}

	public bosSelectObjectsDataSt getSelectRelationshipData(MatrixSession session, String[] ids,
			bosStringSt[] selects) throws MatrixException {
		return getSelectRelationshipData(session, ids, strings(selects));
	}

	public bosSelectObjectsDataSt getSelectRelationshipData(MatrixSession session, String[] ids, String[] selects)
			throws MatrixException {
		return getSelectRelationshipData(session, ids, selects, true);
	}

	public bosSelectObjectsDataSt getSelectRelationshipData(MatrixSession session, String[] ids, String[] selects,
			boolean unused) throws MatrixException {
		List<List<Object>> rows = rows(ids);
		for (String select : new LinkedHashSet<String>(Arrays.asList(selects))) {
			int r = 0;
			for (RelationshipWithSelect rws : Relationship.getSelectRelationshipData(ctx, ids, new StringList(select))) {
				rows.get(r++).add(rws);
			}
		}
		return result(rows);
	}

	private static String[] strings(bosStringSt[] selects) {
		String[] result = new String[selects.length];
		for (int i = 0; i < selects.length; i++) {
			result[i] = selects[i].str;
		}
		return result;
	}

	/** An empty row for each id. */
	private static List<List<Object>> rows(String[] ids) {
		List<List<Object>> rows = new ArrayList<List<Object>>();
		for (int i = 0; i < ids.length; i++) {
			rows.add(new ArrayList<Object>());
		}
		return rows;
	}

	/**
	 * Rows of one answer per select sent (an object or a relationship), each entry under its select's keys;
	 * multiple values are joined with \u0007.
	 */
	private static bosSelectObjectsDataSt result(List<List<Object>> rows) {
		Map<String, Integer> index = new LinkedHashMap<String, Integer>();
		bosSelectObjectsSt objects = new bosSelectObjectsSt();
		objects.list = new bosSelectObjectSt[rows.size()];
		for (int r = 0; r < rows.size(); r++) {
			objects.list[r] = new bosSelectObjectSt();
			List<bosSelectValueSt> array = new ArrayList<bosSelectValueSt>();
			for (Object answer : rows.get(r)) {
				BusinessObjectWithSelect bows = answer instanceof BusinessObjectWithSelect ? (BusinessObjectWithSelect) answer : null;
				RelationshipWithSelect rws = bows == null ? (RelationshipWithSelect) answer : null;
				for (String key : bows != null ? bows.getSelectKeys() : rws.getSelectKeys()) {
					StringList values = bows != null ? bows.getSelectDataList(key) : rws.getSelectDataList(key);
					if (values.isEmpty()) {
						continue; // a select without values is not answered
					}
					bosSelectValueSt value = new bosSelectValueSt();
					value.nameIndex = index(index, key);
					value.valueIndex = index(index, String.join("\u0007", values));
					value.type = bows != null ? bows.getSelectDataType(key) : rws.getSelectDataType(key);
					array.add(value);
				}
			}
			objects.list[r].array = array.toArray(new bosSelectValueSt[array.size()]);
		}
		objects.strings_2 = index.keySet().toArray(new String[index.size()]);
		objects.strings = new bosStringSt[objects.strings_2.length];
		for (int i = 0; i < objects.strings.length; i++) {
			objects.strings[i] = new bosStringSt(objects.strings_2[i]);
		}
		bosSelectObjectsDataSt data = new bosSelectObjectsDataSt();
		data.objects = objects;
		return data;
	}

	private static int index(Map<String, Integer> index, String s) {
		Integer i = index.get(s);
		if (i == null) {
			i = index.size();
			index.put(s, i);
		}
		return i;
	}
}
