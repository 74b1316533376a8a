/*
 * Gives every caller one shared ADKCompatImpl, created when the class initializes.
 */
package com.lantato.tvc.core.db.compat;

public class ADKCompatFactory {

	private static ADKCompat compat;
	static {
		compat = new ADKCompatImpl();
	}
	
	private ADKCompatFactory() {}
	
	public static ADKCompat getADKCompat() {
		return compat;
	}
}
