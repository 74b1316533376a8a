package com.lantato.tvc.reportgenerator.impl.dataset;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.aef.macro.SelectExpressionMacroResolver;
import com.lantato.tvc.core.db.aef.naming.Naming;
import com.lantato.tvc.core.table.TableBean;
import com.lantato.tvc.core.table.TableData;
import com.lantato.tvc.core.table.TableUtils;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.reportgenerator.ObjectRef;
import com.lantato.tvc.reportgenerator.Report;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Utility class for data producing.
 */
abstract class Util {

	/**
	 * @param where Select expression to execute.
	 * @return If only whitespace, will return {@code null}, otherwise the parsed where.
	 */
	public static String parseExpression(String where) {
		// A blank expression gives null so callers can tell that no expression was given.
		if (StringUtils.isOnlyWhitespaceOrEmpty(where)) {
			return null;
		}
		return SelectExpressionMacroResolver.parse(where);
	}
	
	/**
	 * @param s Comma separated string of type or vault patterns or macros. If a
	 * 	pattern starts with {@literal '$<'} and ends with {@literal '>'}, these chars
	 * 	are stripped off. Each pattern is then resolved through {@link Naming}.
	 * @return The resolved pattern, or {@literal '*'} if none is given.
	 * @throws TVCException If a pattern could not be resolved.
	 */	
	public static String parsePattern(String s) throws TVCException {
		if (StringUtils.isOnlyWhitespaceOrEmpty(s)) {
			// An empty or blank pattern matches everything.
			return "*"; // Nada specified, all!
		}
		// Each comma-separated part is resolved on its own; for example "$<a>,b" resolves "a" and
		// "b", then joins them with ",".
		String patterns[] = StringUtils.split(s, ",");
		for (int i = 0; i < patterns.length; i++) {
			String p = patterns[i];
			if (p.startsWith("$<") && p.endsWith(">")) { // Special name
				// Strips the leading "$<" and the trailing ">", so "$<abc>" becomes "abc".
				p = p.substring(2, p.length()-1);
			}
			// Passes the part itself as the fallback value.
			patterns[i] = Naming.resolve(p, p);
		}
		return StringUtils.concat(patterns, ",");
	}
	
	/**
	 * @param report Report to get the source object identifiers from.
	 * @return The source object identifiers. Will not return {@code null}.
	 */
	@SuppressWarnings("rawtypes")
	public static String[] getSourceIds(Report report) {
		List<String> l = new ArrayList<String>();
		// Order follows the report's source object iterator; an empty report gives an empty array.
		Iterator itr = report.getSourceObjects();
		while (itr.hasNext()) {
			ObjectRef o = (ObjectRef) itr.next();
			l.add(o.getId());
		} 
		return StringUtils.toStringArray(l);
	}
	
	/**
	 * Remove duplicate rows from a table. This method will be a bit costly
	 * and should be used only if needed.
	 * @param table Table to remove duplicate rows from.
	 */
	public static void ensureUniqueRowsOnly(TableBean<?> table) {
		TableUtils.ensureUniqueRowsOnly(table, true);
	}
	
	/**
	 * @param t Input table to get the object identifiers of its visible rows from.
	 * @return An array of object identifiers, empty if the table is {@code null}.
	 */
	public static String[] getObjectIds(TableBean<?> t) {
		// A null table gives an empty array instead of null, so callers can skip a null check.
		if (t == null) {
			return StringUtils.EMPTY_STRING_ARRAY;
		}
		// Only visible rows are used; hidden rows contribute no ids.
		List<String> l = new ArrayList<String>(t.getVisibleTableDataCount());
		Iterator<? extends TableData> itr = t.getVisibleTableData();
		while (itr.hasNext()) {
			TableData data = itr.next();
			l.add(data.getObjectId());
		} 
		return StringUtils.toStringArray(l);
	}
}
