/*
 * Keeps a name-sorted map of attribute values for a business object or relationship. Each value
 * tracks whether it was changed locally and whether it needs reloading, and the whole set has a
 * stale flag that starts true. Typed getters parse the stored text and typed setters format into
 * it, so every value is held as a string. The package-level callbacks let the owning domain object
 * refill the map from select results, ask whether a reload or a save is needed, and collect
 * changed values into an AttributeList for writing back.
 */
package com.lantato.tvc.core.db.domain;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.DateUtils;
import com.lantato.tvc.core.db.NumberUtils;
import com.lantato.tvc.core.db.model.AttributeInfo;
import com.lantato.tvc.core.util.StringUtils;

import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import matrix.db.Attribute;
import matrix.db.AttributeList;
import matrix.db.AttributeType;
import matrix.db.BusinessObjectWithSelect;
import matrix.db.RelationshipWithSelect;
import matrix.util.StringList;

/**
 * Utility class for handling attributes.
 */
public class Attributes {

	/**
	 * A TreeMap keeps names in natural string order, so getNames, toString and toAttributeList all
	 * walk the attributes alphabetically.
	 */
	private final Map<String, Value> attributes = new TreeMap<String, Value>();

	/**
	 * True until a load finishes and again after setStale; while true, both isStale variants
	 * report stale for every name, even names already in the map.
	 */
	private boolean stale = true;

	public Attributes() {
		super();
	}

	public Attributes(String name, String value) {
		setValue(name, value);
	}

	public Attributes(Attributes template) {
		super();
		if (template != null) {
			// Copies through setValue, so each copied entry goes through the same path as a local
			// edit instead of sharing the template's Value objects.
			importFrom(template);
		}
	}

	public Attributes(Map<String, String> values) {
		Iterator<Map.Entry<String, String>> i = values.entrySet().iterator();
		while (i.hasNext()) {
			Map.Entry<String, String> entry = i.next();
			setValue(entry.getKey(), entry.getValue());
		}
	}

	public Attributes(BusinessObjectWithSelect bows) throws TVCException {
		load(bows);
	}

	public Attributes(RelationshipWithSelect rws) throws TVCException {
		load(rws);
	}

	public Iterator<String> getNames() {
		return attributes.keySet().iterator();
	}

	public boolean contains(String name) {
		return attributes.containsKey(name);
	}

	public AttributeInfo getAttributeInfo(String name) throws TVCException {
		return AttributeInfo.getInstance(name);
	}

	public String getValue(String attribute) {
		if (attribute == null)
			return null;
		Value value = attributes.get(attribute);
		if (value == null) {
			return null;
		}
		return value.getValue();
	}

	public String getValue(String attribute, String defaultValue) {
		String value = getValue(attribute);
		if (value == null) {
			return defaultValue;
		}
		return value;
	}

	public Date getDateValue(String attribute) {
		String val = getValue(attribute);
		// Blank text gives null without a parse attempt; parsing of any other text is left to
		// DateUtils.
		if (StringUtils.isOnlyWhitespaceOrEmpty(val)) {
			return null;
		} else {
			return DateUtils.parse(val);
		}
	}

	public Date getDateValue(String attribute, Date defaultValue) {
		Date value = getDateValue(attribute);
		if (value == null) {
			return defaultValue;
		}
		return value;
	}

	public Integer getIntegerValue(String attribute) {
		String val = getValue(attribute);
		if (StringUtils.isOnlyWhitespaceOrEmpty(val)) {
			return null;
		}
		try {
			// Surrounding whitespace is trimmed, so " 42 " gives 42, while "4.2" or "abc" fail to
			// parse and give null.
			return Integer.valueOf(val.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	public int getIntegerValue(String attribute, int defaultValue) {
		Integer value = getIntegerValue(attribute);
		if (value == null) {
			return defaultValue;
		}
		return value.intValue();
	}

	public Double getDoubleValue(String attribute) {
		String val = getValue(attribute);
		if (StringUtils.isOnlyWhitespaceOrEmpty(val)) {
			return null;
		}
		try {
			// A comma is read as the decimal separator: "3,5" becomes "3.5" and parses to 3.5,
			// whereas "1.234,5" becomes "1.234.5" and gives null.
			return new Double(val.trim().replace(',', '.'));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	public double getDoubleValue(String attribute, double defaultValue) {
		Double value = getDoubleValue(attribute);
		if (value == null) {
			return defaultValue;
		}
		return value.doubleValue();
	}

	public Boolean getBooleanValue(String attribute) {
		String val = getValue(attribute);
		if (val == null) {
			return null;
		}
		// Only "true" in any letter case maps to TRUE; an empty or any other string maps to FALSE,
		// and null comes back only for an absent attribute.
		return "true".equalsIgnoreCase(val) ? Boolean.TRUE : Boolean.FALSE;
	}

	public boolean getBooleanValue(String attribute, boolean defaultValue) {
		Boolean value = getBooleanValue(attribute);
		if (value == null) {
			return defaultValue;
		}
		return value.booleanValue();
	}

	public void setValue(String name, String value) {
		Value val = attributes.get(name);
		if (val == null) {
			val = new Value();
			attributes.put(name, val);
		}
		// Null is stored as an empty string, so afterwards getValue returns "", the date, integer
		// and double getters return null, and the boolean getter returns FALSE.
		val.setValue(value == null ? "" : value);
	}

	public void setDateValue(String name, Date value) {
		if (value == null) {
			setValue(name, "");
		} else {
			setValue(name, DateUtils.format(value));
		}
	}

	public void setIntegerValue(String name, Integer value) {
		if (value == null) {
			// A null integer is written as "0" rather than as an empty value, unlike the date
			// setter.
			setValue(name, "0");
		} else {
			setValue(name, value.toString());
		}
	}

	public void setDoubleValue(String name, Double value) {
		if (value == null) {
			// Null is written as the formatted zero, so it reads back as 0 rather than null.
			setValue(name, NumberUtils.formatDecimal(new Double(0)));
		} else {
			setValue(name, NumberUtils.formatDecimal(value));
		}
	}

	public void setBooleanValue(String name, Boolean value) {
		if (value == null) {
			value = Boolean.FALSE;
		}
		// Written in upper case; getBooleanValue compares case-insensitively, so the value reads
		// back correctly.
		setValue(name, value.booleanValue() ? "TRUE" : "FALSE");
	}

	public int getAttributeCount() {
		return attributes.keySet().size();
	}

	public String toString() {
		return attributes.toString();
	}

	/*
	 * -------------------------------------------------------------- DOMAIN
	 * CALLBACKS --------------------------------------------------------------
	 */

	AttributeList toAttributeList(boolean modified) {
		// With modified true, only locally changed values are included, which gives the change set
		// a save sends; with false, every value is listed.
		AttributeList list = new AttributeList();
		Iterator<String> i = getNames();
		while (i.hasNext()) {
			String name = i.next();
			Value val = attributes.get(name);
			if (modified && !val.isModified()) {
				continue;
			}
			list.add(new Attribute(new AttributeType(name), val.getValue()));
		}
		return list;
	}

	void importFrom(Attributes attributes) {
		Iterator<String> i = attributes.getNames();
		while (i.hasNext()) {
			String name = i.next();
			setValue(name, attributes.getValue(name));
		}
	}

	boolean isModified() {
		// Returns at the first modified value; an empty map counts as unmodified.
		Iterator<Value> i = attributes.values().iterator();
		while (i.hasNext()) {
			Value val = i.next();
			if (val.isModified()) {
				return true;
			}
		}
		return false;
	}

	boolean isStale(String name) {
		if (stale) {
			return true;
		}
		// Once the set is loaded, a name missing from the map is not stale, so callers do not
		// reload for an attribute the last select did not return.
		Value value = attributes.get(name);
		if (value != null && value.isStale()) {
			return true;
		}
		return false;
	}

	boolean isStale() {
		if (stale) {
			return true;
		}
		Iterator<Value> i = attributes.values().iterator();
		while (i.hasNext()) {
			Value value = i.next();
			if (value.isStale()) {
				return true;
			}
		}
		return false;
	}

	void setStale() {
		// Marks each existing value and the whole set, so the next isStale check forces a reload.
		Iterator<Value> i = attributes.values().iterator();
		while (i.hasNext()) {
			Value value = i.next();
			value.setStale();
		}
		stale = true;
	}

	void load(BusinessObjectWithSelect bows) throws TVCException {
		Iterator<?> i = bows.getSelectKeys().iterator();
		while (i.hasNext()) {
			String key = (String) i.next();
			// Select keys that do not name an attribute give null and are skipped.
			String attribute = Util.parseAttribute(key);
			if (attribute == null) {
				continue;
			}

			Value value = attributes.get(attribute);
			if (value == null) {
				value = new Value(bows.getSelectData(key));
				attributes.put(attribute, value);
			} else if (!value.isModified()) {
				value.valueUpdated(bows.getSelectData(key));
			}
		}
		// Cleared only after every key was read; an exception in the loop leaves the set stale.
		stale = false;
	}

	void load(RelationshipWithSelect rws) throws TVCException {
		Iterator<?> i = rws.getSelectKeys().iterator();
		while (i.hasNext()) {
			String key = (String) i.next();
			String attribute = Util.parseAttribute(key);
			if (attribute == null) {
				continue;
			}

			Value value = attributes.get(attribute);
			if (value == null) {
				value = new Value(rws.getSelectData(key));
				attributes.put(attribute, value);
			} else if (!value.isModified()) {
				value.valueUpdated(rws.getSelectData(key));
			}
		}
		stale = false;
	}

	/*
	 * -------------------------------------------------------------- DOMAIN
	 * STATIC --------------------------------------------------------------
	 */
	final static StringList SELECTS = new StringList("attribute.value");

	static String toString(AttributeList al) {
		StringBuilder s = new StringBuilder();
		// Null entries are skipped and a comma goes only between written entries, so two
		// attributes give "a=1,b=2".
		for (int i = 0; i < al.size(); i++) {
			Attribute a = (Attribute) al.get(i);
			if (a != null) {
				if (s.length() > 0) {
					s.append(",");
				}
				s.append(toString(a));
			}
		}
		return s.toString();
	}

	static String toString(Attribute a) {
		return a.getName() + "=" + a.getValue();
	}
}
