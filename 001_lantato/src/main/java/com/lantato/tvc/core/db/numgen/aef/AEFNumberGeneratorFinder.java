/*
 * Reads object-generator records and turns each into an AEFNumberGenerator. It supplies the select
 * statements, type pattern and vault pattern that NumberGeneratorFinder works with. It then builds
 * one generator from the values the statements returned for a single record. A record with no
 * connected number generator is logged as an error and yields null. A blank next number is
 * replaced by a six-digit start value. Additional-object relationships and target ids are paired
 * by position.
 */
package com.lantato.tvc.core.db.numgen.aef;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.aef.naming.Naming;
import com.lantato.tvc.core.db.numgen.NumberGeneratorFinder;
import com.lantato.tvc.core.db.select.Statement;
import com.lantato.tvc.core.db.select.StatementBuilder;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.log4j.Logger;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class AEFNumberGeneratorFinder extends NumberGeneratorFinder<AEFNumberGenerator> {
  private static final Logger logger = Logger.getLogger(AEFNumberGeneratorFinder.class);

  /**
   * createNumberGenerator reads these by index: 0 prefix, 1 suffix, 2 retry delay, 3 retry count,
   * 4 safety vault, 6 safety policy, 7 next number across the number-generator relationship, 8
   * that object's id, 9 the connect-relation attribute on additional-object connections, 10 the
   * ids at their far end. Inserting or reordering entries shifts every index after it.
   */
  private static final Statement[] STATEMENTS = new Statement[] {

      attribute(AEFSchemaConstants.attribute_NamePrefix),
      attribute(AEFSchemaConstants.attribute_NameSuffix),
      attribute(AEFSchemaConstants.attribute_RetryDelay),
      attribute(AEFSchemaConstants.attribute_RetryCount),
      attribute(AEFSchemaConstants.attribute_SafetyVault),
      attribute(AEFSchemaConstants.attribute_ProcessingTimeLimit),
      attribute(AEFSchemaConstants.attribute_SafetyPolicy),
      new StatementBuilder()
        .from(AEFSchemaConstants.relationship_NumberGenerator)
        .to()
        .attribute(AEFSchemaConstants.attribute_NextNumber)
        .toStatement(),
      new StatementBuilder()
        .from(AEFSchemaConstants.relationship_NumberGenerator)
        .to()
        .id()
        .toStatement(),
      new StatementBuilder()
        .from(AEFSchemaConstants.relationship_AdditionalObject)
        .attribute(AEFSchemaConstants.attribute_ConnectRelation)
        .toStatement(),
      new StatementBuilder()
        .from(AEFSchemaConstants.relationship_AdditionalObject)
        .to()
        .id()
        .toStatement()

  };

  @Override
  protected Statement[] getStatements() {
    return STATEMENTS;
  }

  @Override
  protected String getTypePattern() {
    return AEFSchemaConstants.type_ObjectGenerator.get();
  }

  @Override
  protected String getVaultPattern() {
    return AEFSchemaConstants.vault_eServiceAdministration.get();
  }

  @Override
  protected AEFNumberGenerator[] toArray(final List<AEFNumberGenerator> ret) {
    return ret.toArray(new AEFNumberGenerator[ret.size()]);
  }

  @Override
  protected AEFNumberGenerator createNumberGenerator(
      String validFor,
      String id,
      String name,
      Map<Statement, String[]> values) throws TVCException {
    // A blank or whitespace-only id means no counter object is connected, so no generator is built
    // for this record.
    final String numberGeneratorId = get(values, STATEMENTS[8]);
    if(StringUtils.isOnlyWhitespaceOrEmpty(numberGeneratorId)) {
      logger.error(
          String.format(
              "Object generator %s%s has no number generator connected! (id=%s). This one will be ignored!",
              validFor, StringUtils.isBlank(name) ? "" : (" " + name), id
          )
      );
      return null;
    }

    // Example: an empty next number becomes "000001", and its length, 6, later becomes
    // numberOfDigits.
    String nextNumber  = get(values, STATEMENTS[7]);
    if(StringUtils.isBlank(nextNumber)) {
      nextNumber = "000001";
      if(logger.isInfoEnabled()) {
        logger.info(
            String.format(
                "Number generator %s had empty value for next-number. " +
                "Adjusting to %s", numberGeneratorId, nextNumber
            )
        );
      }
    }

    final List<CreateAdditional> createAdditionals = new LinkedList<>();
    // The raw arrays are read here because a record can have several additional-object
    // connections, one value per connection.
    final String [] rels              = values.get(STATEMENTS[9]);
    final String [] objectGeneratorIds = values.get(STATEMENTS[10]);
    // Both arrays must be present and of equal length to pair them by index. Otherwise the list
    // stays empty, and allocAndCreate then passes null.
    if(rels != null &&
       objectGeneratorIds != null &&
       rels.length == objectGeneratorIds.length) {
      for(int i = 0; i < rels.length; i++) {
        final String    rel = Naming.resolve(rels[i], rels[i]);
        final CreateAdditional ca  =
            new CreateAdditional(objectGeneratorIds[i], rel, true);
        createAdditionals.add(ca);
      }
    }

    // The digit count comes from the next number's length, so "000123" gives 6. toInt gets 300 as
    // the retry-delay default and 10 as the retry-count default. Index 6 (policy) precedes index 4
    // (vault) to match the constructor's parameter order.
    return new AEFNumberGenerator(
        validFor,
        id,
        numberGeneratorId,
        name,
        nextNumber,
        nextNumber.length(),
        get(values, STATEMENTS[0]).toCharArray(),
        get(values, STATEMENTS[1]).toCharArray(),
        toInt(get(values, STATEMENTS[2]), 300),
        toInt(get(values, STATEMENTS[3]), 10),
        get(values, STATEMENTS[6]),
        get(values, STATEMENTS[4]),
        createAdditionals
    );
  }
}
