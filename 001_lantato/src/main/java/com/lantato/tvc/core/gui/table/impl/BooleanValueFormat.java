/*
 * Turns a stored boolean string into "True" or "False" for both display and editing, or into a
 * Boolean through parseBool.
 */
package com.lantato.tvc.core.gui.table.impl;

public class BooleanValueFormat implements ValueFormat {
	
	private static final BooleanValueFormat INSTANCE = new BooleanValueFormat();
	
	public static BooleanValueFormat getInstance() {
		return INSTANCE;
	}
	

	

	public BooleanValueFormat() {
	}
	
	public String formatDisplayValue(String source) {
		return this.parseBoolString(source);
	}
	
	public String formatForEdit(String source) {
		return formatDisplayValue(source);
	}

	
	/**
	 * Only "true" in any case, after trimming, counts as true; null or any other text, such as
	 * "yes" or "1", becomes "False".
	 */
	public String parseBoolString(String source) {
		if (source != null && "true".equalsIgnoreCase(source.trim())) {
			return "True";
		} else {
			return "False";
		}
	}
	
	public Boolean parseBool(String source) {
		if (source != null && "true".equalsIgnoreCase(source.trim())) {
			return Boolean.TRUE;
		} else {
			return Boolean.FALSE;
		}
	}
	
}
