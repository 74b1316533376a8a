package com.lantato.tvc.core.db.model;

/**
 * The type codes are distinct single bits, so they can be combined and tested as masks;
 * TYPE_UNKNOWN is zero and matches no bit.
 */
public interface AttributeConstants {

	/** Attribute type unknown */
	public static final int TYPE_UNKNOWN = 0;
	
	/** Attribute type boolean */
	public static final int TYPE_BOOL = 1; // 2^0
	
	/** Attribute type dateTime */
	public static final int TYPE_DATETIME = 1 << 1;
	
	/** Attribute type integer */
	public static final int TYPE_INT = 1 << 2;
	
	/** Attribute type real */
	public static final int TYPE_REAL = 1 << 3;
	
	/** Attribute type string */
	public static final int TYPE_STRING = 1 << 4;
	
	/** "unknown" */
	public static final String STR_UNKNOWN = "unknown";
	/** "boolean" */
	public static final String STR_BOOL = "boolean";
	/** "timestamp" */
	public static final String STR_DATETIME = "timestamp";
	/** "integer" */
	public static final String STR_INT = "integer";
	/** "real" */
	public static final String STR_REAL = "real";
	/** "string" */
	public static final String STR_STRING = "string";
	
}
