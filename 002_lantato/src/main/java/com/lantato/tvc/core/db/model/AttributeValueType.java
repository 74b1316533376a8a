/*
 * Maps an attribute's value-type keyword to a constant, returning a caller-given default (SINGLE
 * when none is given) for blank or unknown text.
 */
package com.lantato.tvc.core.db.model;

import com.lantato.tvc.core.util.StringUtils;

/**
 * Describes possible value types for an attribute.
 *
 */
public enum AttributeValueType {
	SINGLE("singleval"),
	MULTIPLE("multival"),
	RANGE("rangeval");
	
	private final String type;
	private AttributeValueType(String type) {
		this.type = type;
	}
	public static AttributeValueType parse(String text) {
		return parse(text, SINGLE);
	}
	public static AttributeValueType parse(String text, AttributeValueType defaultValue) {
		if(StringUtils.isNotBlank(text)) {
			for(AttributeValueType vt : values()) {
                // Matching is exact and case-sensitive, so "Multival" falls back to the default.
                if(vt.type.equals(text)) {
                	return vt;
                }
			}
		}
		return defaultValue;
	}
}
