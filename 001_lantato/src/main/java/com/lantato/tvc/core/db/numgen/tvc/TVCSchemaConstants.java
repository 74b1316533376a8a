/*
 * Symbolic names for the settings type, its policy and its four attributes. isSchemaInstalled
 * requires all six, plus the admin vault, before create will make a settings object.
 */
package com.lantato.tvc.core.db.numgen.tvc;

import com.lantato.tvc.core.db.aef.naming.SymbolicName;

public interface TVCSchemaConstants {
  SymbolicName type_TVCNumberGeneratorSettings       = new SymbolicName("type_TVCNumberGeneratorSettings",  "TVC Number Generator Settings");

  /**
   * TVCNumber is the counter attribute, written as "0" when a settings object is created.
   * TVCDigits is stored as at least 4.
   */
  SymbolicName attribute_TVCNumber                   = new SymbolicName("attribute_TVCNumber",              "TVC Number");
  SymbolicName attribute_TVCDigits                   = new SymbolicName("attribute_TVCDigits",              "TVC Digits");
  SymbolicName attribute_TVCPrefix                   = new SymbolicName("attribute_TVCPrefix",              "TVC Prefix");
  SymbolicName attribute_TVCSuffix                   = new SymbolicName("attribute_TVCSuffix",              "TVC Suffix");

  SymbolicName policy_TVCNumberGeneratorSettings     = new SymbolicName("policy_TVCNumberGeneratorSettings","TVC Number Generator Settings");
}
