package com.lantato.tvc.core.db.numgen.aef;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.numgen.NumberGenerators;

/**
 * An additional object to create together with the main object: the object generator that
 * names it and the relationship that connects it from the main object.
 */
class CreateAdditional {
  private final String objectGeneratorId;
  private final String relationshipType;

  /**
   * @param objectGeneratorId id of the object generator of the additional object
   * @param relationshipType  relationship connecting the main object to the additional object
   * @param fromMain          true when the additional object is connected from the main object,
   *                          the only direction that {@link ExtCreateAction} makes
   */
  CreateAdditional( final String  objectGeneratorId,
                    final String  relationshipType,
                    final boolean fromMain ) {
    // Both values are kept as given, without null checks.
    this.objectGeneratorId = objectGeneratorId;
    this.relationshipType  = relationshipType;
  }

  /**
   * Looks the generator up when the object is created, since it may not be loaded yet when this
   * entry is read.
   */
  AEFNumberGenerator getNumberGenerator() throws TVCException {
    // Looked up again by the generator's object id on every call.
    final AEFNumberGenerator ng = NumberGenerators.getAEFNumberGeneratorByObjectId(this.objectGeneratorId);
    if (ng == null) {
      throw new TVCException("No object generator with id " + this.objectGeneratorId);
    }
    return ng;
  }

  String getRelationshipType() { return relationshipType; }
}
