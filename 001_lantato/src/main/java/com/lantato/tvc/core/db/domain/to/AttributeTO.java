/*
 * Immutable transfer object for one attribute: its names, value, a numeric type code tested by the
 * isXxx methods, optional choices and a hidden flag. Ordering and equality go by localized name,
 * then value.
 */
package com.lantato.tvc.core.db.domain.to;

import java.io.Serializable;
import java.util.List;

public class AttributeTO implements Serializable, Comparable<AttributeTO> {
	
	private static final long serialVersionUID = 1L;
	
	private final String name;
	private final String localizedName;
	private final String symbolicName;
	private final int type;
	private final boolean hidden;
	private final String value;
	private final List<String> choices;
	
	
	public AttributeTO(String name, String localizedName, String symbolicName, String value, int type, List<String> choices, boolean hidden) {
		this.name = name;
		this.localizedName = localizedName;
		this.symbolicName = symbolicName;
		this.value = value;
		this.type = type;
		this.choices = choices;
		this.hidden = hidden;
	}
	
	public boolean isHidden() {
		return this.hidden;
	}
	
	public String getName() {
		return this.name;
	}
	
	public String getLocalizedName() {
		return this.localizedName;
	}
	
	public String getSymbolicName() {
		return this.symbolicName;
	}

	public String getValue() {
		return this.value;
	}
	
	public int getType() {
		return this.type;
	}
	
	/**
	 * Each isXxx test compares the type code with one fixed number; isNumber is true for either
	 * the real or the integer code.
	 */
	public boolean isBoolean() {
		return getType() == 1;
	}
	
	public boolean isDate() {
		return getType() == 2;
	}
	
	public boolean isNumber() {
		return isReal() || isInteger();
	}

	public boolean isReal() {
		return getType() == 8;
	}
	
	public boolean isInteger() {
		return getType() == 4;
	}
	
	public boolean isString() {
		return getType() == 16;
	}
	
	/**
	 * False for a null list as well as an empty one.
	 */
	public boolean getHasChoices() {
		return this.choices != null && !this.choices.isEmpty();
	}
	
	public List<String> getChoices() {
		return this.choices;
	}
	
	@Override
	public int hashCode() {
		return this.name.hashCode();
	}
	
	@Override
	public boolean equals(Object o) {
		return compareTo((AttributeTO)o) == 0;
	}

	/**
	 * A null argument returns -1; otherwise localized names decide and ties fall back to the
	 * values, so both fields must be non-null.
	 */
	@Override
	public int compareTo(AttributeTO a) {
		if(a == null) {
			return -1;
		}
		int i = localizedName.compareTo(a.localizedName);
		if(i == 0) {
			i = this.value.compareTo(a.value);
		}
		return i;
	}

	@Override
	public String toString() {
		return getValue();
	}
}
