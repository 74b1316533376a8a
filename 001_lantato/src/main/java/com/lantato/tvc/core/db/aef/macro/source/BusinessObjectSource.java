/*
 * Resolves macros against one business object by turning each macro name into a select expression
 * and reading its values. resolve maps the name through MAPPINGS, then through
 * SelectExpressionSource, and otherwise uses it raw. getSelectValues then answers from a
 * per-instance cache, a pre-fetched BusinessObjectWithSelect, or a database select whose result is
 * cached. Several values are joined with the delimiter, and with a locale each one is first
 * localized by the kind of expression. macrosToSelectStatements lets callers prefetch the same
 * selects, adding policy because localizing a state needs it.
 */
package com.lantato.tvc.core.db.aef.macro.source;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.AttributeUtils;
import com.lantato.tvc.core.db.BusinessObjectUtils;
import com.lantato.tvc.core.db.DateUtils;
import com.lantato.tvc.core.db.aef.AEFUtils;
import com.lantato.tvc.core.db.jdl.DataSelect;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.log4j.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import matrix.db.BusinessObject;
import matrix.db.BusinessObjectWithSelect;

public class BusinessObjectSource implements Source {
	private static final String DEFAULT_DELIM = ", ";
	private static final Logger logger = Logger.getLogger(BusinessObjectSource.class);
	/**
	 * Keys are exact upper-case macro names and lookups are case-sensitive, so a lower-case name
	 * is left to SelectExpressionSource.
	 */
	private static final Map<String, String> MAPPINGS = new HashMap<String, String>();
	
	static {
		MAPPINGS.put("OID", "id");
		MAPPINGS.put("OBJECTID", "id");
		MAPPINGS.put("TYPE", "type");
		MAPPINGS.put("NAME", "name");
		MAPPINGS.put("REVISION", "revision");
		MAPPINGS.put("REV", "revision");
		MAPPINGS.put("DESCRIPTION", "description");
		MAPPINGS.put("VAULT", "vault");
		MAPPINGS.put("STATE", "current");
		MAPPINGS.put("CURRENT", "current");
		MAPPINGS.put("POLICY", "policy");
		MAPPINGS.put("MODIFIED", "modified");
		MAPPINGS.put("ORIGINATED", "originated");
		MAPPINGS.put("OWNER", "owner");
		MAPPINGS.put("ALTOWNER1", "altowner1");
		MAPPINGS.put("ALTOWNER2", "altowner2");
	}
	
	/**
	 * Rewrites names in place, so the caller's array changes too; a new array is returned only
	 * when an extra slot is needed. Example: {"NAME","STATE"} becomes {"name","current","policy"},
	 * because localizing a state reads the policy.
	 */
	public static String[] macrosToSelectStatements(String[] names) {
		boolean current = false;
		boolean policy = false;
		for (int i=0;i<names.length;i++) {
			String tmp = MAPPINGS.get(names[i]);
			if (tmp != null)
				names[i] = tmp;
			if ("current".equalsIgnoreCase(names[i]))
				current = true;
			if ("policy".equalsIgnoreCase(names[i]))
				policy = true;
		}
		if (current && !policy) {
			String tmp[] = new String[names.length+1];
			System.arraycopy(names, 0, tmp, 0, names.length);
			tmp[tmp.length-1] = "policy";
			names = tmp;
		}
		return names;
	}
	
	private final String delim;
	private final Locale locale;
	private String objectId;
	/**
	 * Set only when the constructor received a BusinessObjectWithSelect; its data is read before
	 * any database call but is never copied into results.
	 */
	private BusinessObjectWithSelect withSelect;
	/**
	 * Cache keyed by resolved select expression; null until a DataSelect preload or the first
	 * database select.
	 */
	private Map<String, List<String>> results;
	
	public BusinessObjectSource(BusinessObject object) {
		this(object, (Locale) null);
	}
	
	public BusinessObjectSource(BusinessObject object, Locale locale) {
		this(object, null, locale);
	}
	
	public BusinessObjectSource(BusinessObject object, String delim, Locale locale) {
		if (object == null)
			throw new NullPointerException();
		// A failure to read the id is reported as a NullPointerException, the same as a null
		// object.
		try {
			this.objectId = BusinessObjectUtils.getObjectId(object);
		} catch (TVCException e) {
			throw new NullPointerException();
		}
		if (object instanceof BusinessObjectWithSelect)
			this.withSelect = (BusinessObjectWithSelect) object;
		this.delim = delim;
		this.locale = locale;
	}
	
	public BusinessObjectSource(String objectId) {
		this(objectId, (Locale) null);
	}
	
	/**
	 * Copies every select key and its values into results, so those expressions are answered
	 * without a database call.
	 */
	public BusinessObjectSource(String objectId, DataSelect select, Locale locale) {
		this(objectId, locale);

		if (select != null) {
			results = new HashMap<String, List<String>>();
			Iterator<String> i = select.getSelectKeys();
			while (i.hasNext()) {
				String key = i.next();
				Iterator<String> values = select.getSelectValues(key);
				List<String> sl = new ArrayList<String>();
				while (values.hasNext()) {
					sl.add(values.next());
				}
				results.put(key, sl);
			}
		}
	}
	
	public BusinessObjectSource(String objectId, Locale locale) {
		this(objectId, (String) null, locale);
	}
	
	public BusinessObjectSource(String objectId, String delim, Locale locale) {
		if (objectId == null)
			throw new NullPointerException();
		this.objectId = objectId;
		this.delim = delim;
		this.locale = locale;
	}
	
	public String getDelimeter() {
		return (delim == null) ? DEFAULT_DELIM : delim;
	}
	
	public Locale getLocale() {
		return this.locale;
	}
	
	/**
	 * Each value is localized separately and kept unchanged when no localization exists. Example:
	 * values A and B with no delimiter set give "A, B".
	 */
	private String getLocalizedSelectValue(String expr) throws TVCException {
		StringBuilder buf = new StringBuilder();
		List<String> sl = getSelectValues(expr);
		
		if (sl != null) {
			for (int i=0;i<sl.size();i++) {
				String value = sl.get(i);
				String localized = localize(value, expr);
				if (localized != null)
					value = localized;
				if (i>0)
					buf.append(getDelimeter());
				buf.append(value);
			}
		}
		return buf.toString();
	}
	
	private String getSelectValue(String expr) throws TVCException {
		List<String> sl = getSelectValues(expr);
		
		if (sl != null)
			return StringUtils.concat(sl, getDelimeter());
		return "";
	}
	
	/**
	 * Lookup order is cache, then pre-fetched select data, then the database.
	 */
	private List<String> getSelectValues(String expr) throws TVCException {
		List<String> s = null;
		if (results != null)
			s = results.get(expr);
		if (s == null) {
			if (withSelect != null) 
				s = withSelect.getSelectDataList(expr);
	
			// Only non-null database results are cached, so an expression that yields null is
			// queried again on the next call.
			if (s == null) {
				if (logger.isDebugEnabled())
					logger.debug("Evaluating select statement: " + expr);
				s = BusinessObjectUtils.selectList(objectId, expr);
				
				if (s != null) {
					if (results == null) 
						results = new HashMap<String, List<String>>();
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
	 * Returns null when there is no locale or the expression kind has no localization, and the
	 * caller then keeps the raw value.
	 */
	private String localize(String value, String expr) throws TVCException {
		if (locale == null)
			return null;
		
		String localized = null;
		String lowExpr = expr.toLowerCase();
		if ("type".equals(lowExpr) || lowExpr.endsWith(".type")) {
			localized = AEFUtils.getLocalizedTypeName(value, locale);
		} else if ("current".equals(lowExpr) || lowExpr.endsWith(".current")) {
			// The policy is read through the same cache and may cost its own select if it was not
			// prefetched.
			String policy = getSelectValue("policy");
			localized = AEFUtils.getLocalizedStateName(policy, value, locale);
		} else if ("policy".equals(lowExpr) || lowExpr.endsWith(".policy")) {
			localized = AEFUtils.getLocalizedPolicyName(value, locale);
		} else if ("originated".equals(lowExpr) || "modified".equals(lowExpr) || lowExpr.endsWith(".originated") || lowExpr.endsWith(".modified")) {
			localized = DateUtils.formatForDisplay(value, locale);
		} else if (lowExpr.indexOf("attribute[") != -1) {
			// Example: for "attribute[Weight]" start is 10 and end is 16, giving "Weight"; the
			// name is cut from expr, so its original case is kept.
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
			logger.debug("The value '" + value + "' retrieved with select statement '" + expr + "' was localized into the value '" + localized + "' for the locale '" + locale + "'");
		}
		return localized;
	}
	
	/**
	 * Synchronized because getSelectValues fills results lazily. Any exception is logged and
	 * turned into a null result.
	 */
	public synchronized String resolve(String expression) {
		if (logger.isDebugEnabled())
			logger.debug("Resolving: " + expression);
		String expr = MAPPINGS.get(expression);
		if (expr == null)
			expr = SelectExpressionSource.getInstance().resolve(expression);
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
