/*
 * Matches a constant name case-insensitively; parse throws IllegalArgumentException for null or
 * unknown text.
 */
package com.lantato.tvc.core.db.domain;

public enum TriggerType {
	ACTION,
	CHECK,
	OVERRIDE;
	
	
	public static TriggerType parse(String s) {
		for(TriggerType invocation : values()) {
			if(invocation.name().equalsIgnoreCase(s)) {
				return invocation;
			}
		}
		throw new IllegalArgumentException(String.format("%s is not a recognized trigger type", s));
	}
}
