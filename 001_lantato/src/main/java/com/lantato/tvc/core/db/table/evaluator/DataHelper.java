/*
 * Turns a raw select value into either a sortable Comparable or a display string, choosing the
 * conversion from an int type code. Codes 1, 2, 4 and 8 go through the boolean, date, integer and
 * real value formats, and code 0 passes the value through. Code 16 localizes the value according
 * to what the select expression points at, reading the row's other selected data where needed. Any
 * other code is rejected. Localization falls back to the raw value when no localized form is found
 * or an error occurs.
 */
package com.lantato.tvc.core.db.table.evaluator;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.SelectUtils;
import com.lantato.tvc.core.db.aef.AEFUtils;
import com.lantato.tvc.core.db.model.PersonInfo;
import com.lantato.tvc.core.gui.table.impl.BooleanValueFormat;
import com.lantato.tvc.core.gui.table.impl.DateValueFormat;
import com.lantato.tvc.core.gui.table.impl.IntValueFormat;
import com.lantato.tvc.core.gui.table.impl.RealValueFormat;
import com.lantato.tvc.core.util.StringUtils;

import java.text.ParseException;
import java.util.Date;
import java.util.Locale;

public abstract class DataHelper {

	/**
	 * The private constructor plus the abstract modifier keep this a holder of static methods
	 * only.
	 */
	private DataHelper() {
	}

	public static Comparable<?> getSortValue(Locale locale, int dataType, String value, boolean bus, String expression, SelectedData sd) {
		switch (dataType) {
			case 0:
				return value;
			case 1:
				return BooleanValueFormat.getInstance().parseBool(value);
			case 2:
				// Blank or unparsable dates do not throw; they sort as new Date(0), the epoch
				// start.
				if (!StringUtils.isOnlyWhitespaceOrEmpty(value)) {
					try {
						return DateValueFormat.getInstance(locale).parseDate(value);
					} catch (ParseException e) {
						// use default value below
					}
				}
				return new Date(0);
			case 4:
				// Numbers are returned as Long or Double, so sort keys compare numerically rather
				// than as text.
				return IntValueFormat.getInstance().parseInteger(value).longValue();
			case 8:
				return RealValueFormat.getInstance().parseReal(value).doubleValue();
			case 16:
				return localize(bus, value, expression, sd, locale);
			default:
				throw new IllegalArgumentException("unknown type: " + dataType);
		}
	}

	public static String getValue(Locale locale, int dataType, String value, boolean bus, String expression, SelectedData sd) {
		switch (dataType) {
			case 0:
				return value;
			case 1:
				return BooleanValueFormat.getInstance().formatDisplayValue(value);
			case 2:
				// Blank dates are returned unformatted instead of being handed to the date format.
				if (StringUtils.isOnlyWhitespaceOrEmpty(value)) {
					return value;
				}
				return DateValueFormat.getInstance(locale).formatDisplayValue(value);
			case 4:
				return IntValueFormat.getInstance().formatDisplayValue(value);
			case 8:
				return RealValueFormat.getInstance().formatDisplayValue(value);
			case 16:
				return localize(bus, value, expression, sd, locale);
			default:
				throw new IllegalArgumentException("unknown type: " + dataType);
		}
	}

	private static String localize(boolean bus, String value, String expr, SelectedData sd, Locale locale) {
		// An expression that names an attribute is localized as an attribute range value. Any
		// other expression is lowercased before getLocalizedValue, so the suffix checks there
		// ignore case.
		String attributeName = SelectUtils.parseAttributeName(expr);
		try {
			String localized = null;
			if (attributeName != null) {
				localized = AEFUtils.getLocalizedRangeName(attributeName, value, locale);
			} else {
				localized = getLocalizedValue(bus, expr.toLowerCase(), value, locale, sd);
			}
			// A null from the lookups falls back to the raw value.
			return (localized != null) ? localized : value;
		} catch (Exception e) {
			return value;
		}
	}

	/**
	 * Localizes a value depending on what the select expression points at.
	 * 
	 * @param bus whether the expression starts from a business object
	 * @return localized value
	 */
	private static String getLocalizedValue(boolean bus, String expr, String value, Locale locale, SelectedData sd) {

		String attributeName = SelectUtils.parseAttributeName(expr);
		if (attributeName != null) {
			return AEFUtils.getLocalizedRangeName(attributeName, value, locale);
		}
		// For owner-like expressions a known person name is shown as that person's full name,
		// while unknown names and lookup errors keep the raw value.
		if (expr.endsWith("owner") || expr.endsWith("altowner1") || expr.endsWith("altowner2")) {
			try {
				if (PersonInfo.exists(value)) {
					PersonInfo personInfo = PersonInfo.getInstance(value);
					return personInfo.getFullname();
				}
				return value;
			} catch (TVCException e) {
				return value;
			}
		}
		else if (expr.endsWith("current")) {
			// Example: "to.current" drops its last seven characters, "current", to give
			// "to.policy". That select is read from the same row, and the state is localized
			// within that policy. If the policy was not selected, control falls through to the
			// generic path.
			String policyStmt = expr.substring(0, expr.length() - 7) + "policy";
			String policy = sd.getSelectValue(policyStmt);
			if (policy != null) {
				return AEFUtils.getLocalizedStateName(policy, value, locale);
			}
		}
		else if (expr.endsWith("policy")) {
			return AEFUtils.getLocalizedPolicyName(value, locale);
		}
		else if (expr.endsWith("vault")) {
			return AEFUtils.getLocalizedVaultName(value, locale);
		}
		else if (expr.endsWith("kindof")) {
			return AEFUtils.getLocalizedTypeName(value, locale);
		}
		// Expressions matching none of the suffixes above, and a "current" with no selected
		// policy, end up here.
		return getLocalizedValueImpl(bus, expr, value, locale);
	}

	private static String getLocalizedValueImpl(boolean bus, String expr, String value, Locale locale) {
		// "type" is localized as a type name when the position is a business object and as a
		// relationship name otherwise.
		if (expr.startsWith("type")) {
			if (bus) {
				return AEFUtils.getLocalizedTypeName(value, locale);
			} else {
				return AEFUtils.getLocalizedRelationshipName(value, locale);
			}
		}
		// Each dot step switches between business object and relationship. For example, "to.type"
		// with bus false becomes "type" with bus true and returns a type name. An expression that
		// never reaches "type" gives null, which localize turns into the raw value.
		int i = expr.indexOf(".");
		if (i != -1) {
			return getLocalizedValueImpl(!bus, expr.substring(i + 1), value, locale);
		}
		return null;
	}

}
