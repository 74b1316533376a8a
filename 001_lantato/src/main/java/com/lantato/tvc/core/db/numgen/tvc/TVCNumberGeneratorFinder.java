/*
 * Finds active settings objects in the admin vault and turns each into a TVCNumberGenerator. It
 * supplies the select statements, type pattern, vault pattern and where clause, and reads the four
 * attribute values of each match to build the generator.
 */
package com.lantato.tvc.core.db.numgen.tvc;

import com.lantato.tvc.core.db.SchemaConstants;
import com.lantato.tvc.core.db.numgen.NumberGeneratorFinder;
import com.lantato.tvc.core.db.select.Statement;

import java.util.List;
import java.util.Map;

public class TVCNumberGeneratorFinder extends NumberGeneratorFinder<TVCNumberGenerator> {

  /**
   * createNumberGenerator reads these by index: 0 number, 1 digits, 2 prefix, 3 suffix, so the
   * order must stay fixed.
   */
  private static final Statement[] STATEMENTS = new Statement[] {

      attribute(TVCSchemaConstants.attribute_TVCNumber),
      attribute(TVCSchemaConstants.attribute_TVCDigits),
      attribute(TVCSchemaConstants.attribute_TVCPrefix),
      attribute(TVCSchemaConstants.attribute_TVCSuffix)

  };

  @Override
  protected Statement[] getStatements() {
    return STATEMENTS;
  }

  @Override
  protected String getTypePattern() {
    return TVCSchemaConstants.type_TVCNumberGeneratorSettings.get();
  }

  @Override
  protected String getVaultPattern() {
    return SchemaConstants.vault_TVCAdminVault.get();
  }

  @Override
  protected String getWhereClause() {
    // Only settings objects whose current state is Active are matched.
    return "current == 'Active'";
  }

  @Override
  protected TVCNumberGenerator[] toArray(final List<TVCNumberGenerator> ret) {
    return ret.toArray(new TVCNumberGenerator[ret.size()]);
  }

  @Override
  protected TVCNumberGenerator createNumberGenerator(String validFor, String id, String name, Map<Statement, String[]> values) {
    // The digit count goes through toInt with 6 as its default. Prefix and suffix are turned into
    // char arrays for the superclass.
    return new TVCNumberGenerator(
        validFor,
        id,
        name,
        get(values, STATEMENTS[0]),
        toInt(get(values, STATEMENTS[1]), 6),
        get(values, STATEMENTS[2]).toCharArray(),
        get(values, STATEMENTS[3]).toCharArray()
    );
  }
}
