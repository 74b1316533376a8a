/*
 * Resolves macros against one relationship, mirroring BusinessObjectSource but with no fixed macro
 * mapping. resolve passes the name through SelectExpressionSource and reads values from a
 * per-instance cache, a pre-fetched RelationshipWithSelect, or a relationship select whose result
 * is cached. Several values are joined with the delimiter; with a locale each value is localized
 * by expression kind. macrosToSelectStatements widens a macro list so every ".current" has its
 * ".policy" and vice versa, which state localization needs.
 */
package com.lantato.tvc.core.db.aef.macro.source;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.AttributeUtils;
import com.lantato.tvc.core.db.DateUtils;
import com.lantato.tvc.core.db.RelationshipUtils;
import com.lantato.tvc.core.db.SelectUtils;
import com.lantato.tvc.core.db.aef.AEFUtils;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.log4j.Logger;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import matrix.db.RelationshipWithSelect;
import matrix.util.StringList;

public class RelationshipSource implements Source {
	private final static String DEFAULT_DELIM = ", ";
	private final static Logger logger = Logger.getLogger(RelationshipSource.class);
	
	/**
	 * A HashSet drops duplicates and does not keep input order. Example: {"to.current"} yields
	 * "to.current" and "to.policy" in either order.
	 */
	public static String[] macrosToSelectStatements(String[] names) {
		Set<String> s = new HashSet<String>();
		for (String name : names) {
			s.add(name);
			// indexOf matches ".current" anywhere in the name, and the pair is built from the text
			// before it.
			int j = name.indexOf(".current");
			if (j != -1) 
				s.add(name.substring(0, j) + ".policy");
			j = name.indexOf(".policy");
			if (j != -1)
				s.add(name.substring(0, j) + ".current");
		}
		return StringUtils.toStringArray(s);
	}
	
	private final String delim;
	private final Locale locale;
	private String relationshipId;
	private RelationshipWithSelect withSelect;
	/**
	 * Cache keyed by resolved select expression; created on the first successful relationship
	 * select.
	 */
	private Map<String, StringList> results;

	public RelationshipSource(RelationshipWithSelect object, String delim, Locale locale) {
		if (object == null)
			throw new NullPointerException();
		this.withSelect = object;
		// The id comes from the pre-fetched "id" select; without it getName() is used as the
		// identifier for later selects.
		this.relationshipId = object.getSelectData("id");
		if (this.relationshipId == null)
			this.relationshipId = object.getName();
		this.delim = delim;
		this.locale = locale;
	}

	public RelationshipSource(String objectId) {
		this(objectId, (Locale) null);
	}

	public RelationshipSource(String objectId, Locale locale) {
		this(objectId, (String) null, locale);
	}

	/**
	 * No pre-fetched data here, so every expression not yet cached triggers a relationship select.
	 */
	public RelationshipSource(String objectId, String delim, Locale locale) {
		if (objectId == null)
			throw new NullPointerException();
		this.relationshipId = objectId;
		this.delim = delim;
		this.locale = locale;
	}

	public String getDelimeter() {
		return (delim == null) ? DEFAULT_DELIM : delim;
	}

	public Locale getLocale() {
		return locale;
	}

	/**
	 * Each value is localized on its own and kept unchanged when no localization exists; values
	 * are joined with the delimiter.
	 */
	private String getLocalizedSelectValue(String expr) throws TVCException {
		StringBuilder buf = new StringBuilder();
		StringList sl = getSelectValues(expr);

		if (sl != null) {
			for (int i = 0; i < sl.size(); i++) {
				String value = (String) sl.get(i);
				String localized = localize(value, expr);
				if (localized != null)
					value = localized;
				if (i > 0)
					buf.append(getDelimeter());
				buf.append(value);
			}
		}
		return buf.toString();
	}

	private String getSelectValue(String expr) throws TVCException {
		StringList sl = getSelectValues(expr);

		if (sl != null)
			return StringUtils.concat(sl, getDelimeter());
		return "";
	}

	/**
	 * Lookup order is cache, then pre-fetched select data, then a database select.
	 */
	private StringList getSelectValues(String expr) throws TVCException {
		StringList s = null;
		if (results != null)
			s = results.get(expr);
		if (s == null) {
			if (withSelect != null)
				s = withSelect.getSelectDataList(expr);

			if (s == null) {
				if (logger.isDebugEnabled())
					logger.debug("Evaluating select statement: " + expr);
				
				// Selects just this one expression and extracts its value list from the returned
				// relationship data.
				StringList sl = new StringList(1, 0);
				sl.addElement(expr);
				s = SelectUtils.getSelectDataList(RelationshipUtils.select(relationshipId, sl), expr);
				// Null results are not cached, so such an expression is selected again on each
				// call.
				if (s != null) {
					if (results == null)
						results = new HashMap<String, StringList>();
					results.put(expr, s);
				}
			}
		}
		return s;
	}

	public boolean isRecognized(String expression) {
		return true;
	}

	/**
	 * Returns null without a locale or for an expression kind with no localization; the caller
	 * then keeps the raw value.
	 */
	private String localize(String value, String expr) throws TVCException {
		if (locale == null)
			return null;

		String localized = null;
		String lowExpr = expr.toLowerCase();
		// A bare "type" is the relationship's own type, so it uses relationship naming, while
		// "from.type" or "to.type" names an object type.
		if ("type".equals(lowExpr)) {
			localized = AEFUtils.getLocalizedRelationshipName(value, locale);
		} else if (lowExpr.endsWith(".type")) {
			localized = AEFUtils.getLocalizedTypeName(value, locale);
		} else if (lowExpr.endsWith(".current")) {
			// Drops the 8-character ".current" suffix and appends ".policy"; example: "to.current"
			// reads "to.policy". Only suffixed forms are handled, so a bare "current" gets no
			// state localization.
			String policy = getSelectValue(expr.substring(0, expr.length() - 8) + ".policy");
			localized = AEFUtils.getLocalizedStateName(policy, value, locale);
		} else if (lowExpr.endsWith(".policy")) {
			localized = AEFUtils.getLocalizedPolicyName(value, locale);
		} else if ("originated".equals(lowExpr) || "modified".equals(lowExpr)
				|| lowExpr.endsWith(".originated") || lowExpr.endsWith(".modified")) {
			localized = DateUtils.formatForDisplay(value, locale);
		} else if (lowExpr.indexOf("attribute[") != -1) {
			// Example: for "attribute[Weight]" start is 10 and end is 16, yielding "Weight" in the
			// original case of expr.
			int start = lowExpr.indexOf("attribute[") + "attribute[".length();
			int end = lowExpr.indexOf("]", start);
			if (end != -1) {
				String attribute = expr.substring(start, end);
				// type 2 is a date/time attribute
				if (AttributeUtils.getType(attribute) == 2)
					localized = DateUtils.formatForDisplay(value, locale);
				else
					localized = AEFUtils.getLocalizedRangeName(attribute, value, locale);
			}
		}
		if (localized != null && logger.isDebugEnabled()) {
			logger.debug("The value '" + value + "' retrieved with select statement '" + expr
					+ "' was localized into the value '" + localized + "' for the locale '" + locale + "'");
		}
		return localized;
	}

	/**
	 * Synchronized because getSelectValues fills the cache lazily. Unlike BusinessObjectSource
	 * there is no MAPPINGS step; errors are logged and return null.
	 */
	public synchronized String resolve(String expression) {
		if (logger.isDebugEnabled())
			logger.debug("Resolving: " + expression);
		String expr = SelectExpressionSource.getInstance().resolve(expression);
		if (expr == null)
			expr = expression;
		try {
			if (locale != null)
				return getLocalizedSelectValue(expr);
			else
				return getSelectValue(expr);
		} catch (Exception e) {
			logger.warn("An error occured while resolving macro", e);
			return null;
		}
	}
}
