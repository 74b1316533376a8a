/*
 * Symbolic names for the schema items that the object-generator lookup and creation code refer to.
 * Each SymbolicName pairs a symbolic key with a readable name, and callers use get() to obtain the
 * name they put into queries and attributes.
 */
package com.lantato.tvc.core.db.numgen.aef;

import com.lantato.tvc.core.db.aef.naming.SymbolicName;

public interface AEFSchemaConstants {
  /**
   * Vault the finder searches for object-generator records.
   */
  SymbolicName vault_eServiceAdministration          = new SymbolicName("vault_eServiceAdministration",         "eService Administration");

  /**
   * Type pattern the finder uses to select object-generator records.
   */
  SymbolicName type_ObjectGenerator                  = new SymbolicName("type_eServiceObjectGenerator",         "eService Object Generator");
  SymbolicName type_NumberGenerator                  = new SymbolicName("type_eServiceNumberGenerator",         "eService Number Generator");

  /**
   * Prefix through safety policy are read straight off the object-generator record. NextNumber is
   * read on the connected number generator and also serves as the superclass counter attribute.
   */
  SymbolicName attribute_NamePrefix                  = new SymbolicName("attribute_eServiceNamePrefix",         "eService Name Prefix");
  SymbolicName attribute_NameSuffix                  = new SymbolicName("attribute_eServiceNameSuffix",         "eService Name Suffix");
  SymbolicName attribute_NextNumber                  = new SymbolicName("attribute_eServiceNextNumber",         "eService Next Number");
  SymbolicName attribute_RetryDelay                  = new SymbolicName("attribute_eServiceRetryDelay",         "eService Retry Delay");
  SymbolicName attribute_RetryCount                  = new SymbolicName("attribute_eServiceRetryCount",         "eService Retry Count");
  SymbolicName attribute_SafetyVault                 = new SymbolicName("attribute_eServiceSafetyVault",        "eService Safety Vault");
  SymbolicName attribute_ProcessingTimeLimit         = new SymbolicName("attribute_eServiceProcessingTimeLimit","eService Processing Time Limit");
  SymbolicName attribute_SafetyPolicy                = new SymbolicName("attribute_eServiceSafetyPolicy",       "eService Safety Policy");

  /**
   * Relationship followed from an object generator to the object holding its next number.
   */
  SymbolicName relationship_NumberGenerator          = new SymbolicName("relationship_eServiceNumberGenerator", "eService Number Generator");
  /**
   * Each connection of this kind names an extra object to create with the main one. Its
   * ConnectRelation attribute gives the relationship used to link that extra object to the main
   * object.
   */
  SymbolicName relationship_AdditionalObject         = new SymbolicName("relationship_eServiceAdditionalObject","eService Additional Object");
  SymbolicName attribute_ConnectRelation             = new SymbolicName("attribute_eServiceConnectRelation",    "eService Connect Relation");
}
