/*
 * Declares the symbolic names of the schema that the view loading code reads: the type and policy
 * of stored views, and the attributes holding each view's menus, filters, tables, role and modes.
 * Each constant pairs a symbolic key with a name, and callers use the value returned by get(), as
 * MxViewDef and MxViewLoader do. Constant names need not match their keys: the two table constants
 * use system-table keys.
 */
package com.lantato.tvc.core.db.view;

import com.lantato.tvc.core.db.aef.naming.SymbolicName;

public interface SchemaConstants extends com.lantato.tvc.core.db.SchemaConstants {
	
	// Context menu attribute
	public static final SymbolicName 
		attribute_TVCContextMenu = new SymbolicName("attribute_TVCContextMenu", "TVC Context Menu");
	
	// Toolbar
	public static final SymbolicName 
		attribute_TVCToolbar = new SymbolicName("attribute_TVCToolbar", "TVC Toolbar");
	
	// Filters
	
	public static final SymbolicName
		attribute_TVCAvailableFilterNames = new SymbolicName("attribute_TVCAvailableFilterNames", "TVC Available Filter Names"),
		attribute_TVCDefaultFilterNames	  = new SymbolicName("attribute_TVCDefaultFilterNames", "TVC Default Filter Names");
	
	// System table names
	
	public static final SymbolicName
		attribute_TVCAvailableTableNames = new SymbolicName("attribute_TVCAvailableSystemTableNames", "TVC Available System Table Names"),
		attribute_TVCDefaultTableName 	 = new SymbolicName("attribute_TVCDefaultSystemTableName", "TVC Default System Table Name");
	
	// Role to which this relates
	public static final SymbolicName
		attribute_TVCRoleName = new SymbolicName("attribute_TVCRoleName", "TVC Role Name");
	
	/**
	 * Read into the view's expand mode when a definition loads.
	 */
	public static final SymbolicName
		attribute_TVCExpandMode = new SymbolicName("attribute_TVCExpandMode", "TVC Expand Mode");
	
	/**
	 * Read into the view's display mode in the same load.
	 */
	public static final SymbolicName
		attribute_TVCDisplayMode = new SymbolicName("attribute_TVCDisplayMode", "TVC Display Mode");
	
	// Types
	public static final SymbolicName
		type_TVCView = new SymbolicName("type_TVCView", "TVC View");
	
	// Policies
	public static final SymbolicName
		policy_TVCView = new SymbolicName("policy_TVCView", "TVC View");
	
}
