/*
 * Describes which of the level, relid, oid and direction fields a result line carries, and parses
 * a raw line into a ParsedLine.
 */
package com.lantato.tvc.core.db.inquiry;

public interface Format {
	
	String FORMAT_DIR    = "DIRECTION";
	String FORMAT_OID    = "OID";
	String FORMAT_RELID  = "RELID";
	String FORMAT_LEVEL  = "LEVEL";
	
	boolean hasLevel();
	boolean hasRelid();
	boolean hasOid();
	boolean hasDir();
	
	String getFormat();
	ParsedLine parse(String value);
	
	interface ParsedLine {
		String getLevel();
		String getRelid();
		String getOid();
		String getDir();
		boolean isValid();
	}
	
}
