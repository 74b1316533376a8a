package com.lantato.tvc.core.db;

import com.lantato.tvc.core.db.aef.naming.SymbolicName;

/**
 * Definitions of the symbolic names of vaults and other data model constants.
 * 
 */
public interface SchemaConstants {
	
	/**
	 * Pairs the symbolic name with the vault name it stands for.
	 */
	public static final SymbolicName vault_TVCAdminVault
		= new SymbolicName("vault_TVCAdministration", "TVC Administration");
	
	public static final SymbolicName vault_eServiceProduction
		= new SymbolicName("vault_eServiceProduction", "eService Production");
}
