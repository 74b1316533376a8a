/*
 * License kinds shown by their display names. fromString maps empty input to UNSPECIFIED, a
 * constant name in any case to that constant, and any other text to TRIAL.
 */
package com.lantato.ipp;

/**
 *	License type.
 */
public enum LicenseType {
	
	FULL("Full"),
	TRIAL("Trial"),
	DEVELOPMENT("Development"),
	// For licenses that doesn't specify license type use this
	UNSPECIFIED("Unspecified");
	
	private String displayValue;
	
	private LicenseType(String displayValue) {
		this.displayValue = displayValue;
	}

	@Override
	public String toString() {
		return displayValue;
	}
	
	public static LicenseType fromString(String s) {
		if (Util.isEmpty(s)) {
			return LicenseType.UNSPECIFIED;
		}
		try {
			return LicenseType.valueOf(s.toUpperCase());
		} catch (Throwable t) {
			return LicenseType.TRIAL;
		}
	}
}
