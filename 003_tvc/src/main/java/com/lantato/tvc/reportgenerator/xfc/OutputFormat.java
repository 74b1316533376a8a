/*
 * Converter output formats, matched case-insensitively by constant name; parse returns the given
 * default, or null in the one-argument form, for null or unknown input.
 */
package com.lantato.tvc.reportgenerator.xfc;

public enum OutputFormat {
	RTF,
	WML,
	DOCX,
	ODT;
	
	public static OutputFormat parse(String s) { 
		return parse(s, null);
	}
	
	public static OutputFormat parse(String s, OutputFormat defaultFormat) {
		if(s!=null) {
			for(OutputFormat fmt : OutputFormat.values()) {
				if(fmt.toString().equalsIgnoreCase(s)) {
					return fmt;
				}
			}
		}
		return defaultFormat;
	}
}
