/*
 * Builds number generators from object-generator records, each keeping its own retry delay and
 * count, a fallback safety policy and vault, and a list of additional objects to create alongside
 * the main one. allocAndCreate turns a request into an ExtCreateAction. Blank type, policy and
 * vault are filled from the generator's own settings, and the additional-object list is handed
 * over only when requested and non-empty. The action then runs directly, or through the local
 * transaction context's doPrivileged when asSuperUser is set. Equality and hashing add the object
 * generator id to the superclass identity.
 */
package com.lantato.tvc.core.db.numgen.aef;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.BusinessObjectRef;
import com.lantato.tvc.core.db.numgen.CreateAction;
import com.lantato.tvc.core.db.numgen.NumberGenerator;
import com.lantato.tvc.core.db.transaction.TxManager;
import com.lantato.tvc.core.util.StringUtils;

import java.util.List;

public class AEFNumberGenerator extends NumberGenerator {
  private final String objectGeneratorId;
  private final long retryDelay;
  private final int retryCount;
  private final String safetyPolicy;
  private final String safetyVault;
  private final List<CreateAdditional> createAdditionals;

  /**
   * The superclass gets true, true and the next-number attribute as its counter attribute, and
   * numberGeneratorId as its id. The finder passes the id of the object reached over the
   * number-generator relationship. objectGeneratorId is stored separately.
   */
  AEFNumberGenerator( final String validFor,
                      final String objectGeneratorId,
                      final String numberGeneratorId,
                      final String name,
                      final String number,
                      final int numberOfDigits,
                      final char[] prefix,
                      final char[] suffix,
                      final long retryDelay,
                      final int retryCount,
                      final String safetyPolicy,
                      final String safetyVault,
                      final List<CreateAdditional> createAdditionals ) {
    super(
        validFor,
        true,
        true,
        AEFSchemaConstants.attribute_NextNumber.get(),
        numberGeneratorId,
        name,
        number,
        numberOfDigits,
        prefix,
        suffix
    );
    this.objectGeneratorId = objectGeneratorId;
    this.retryDelay        = retryDelay;
    this.retryCount        = retryCount;
    this.safetyPolicy      = safetyPolicy;
    this.safetyVault       = safetyVault;
    this.createAdditionals = createAdditionals;
  }

  /**
   * Reports the object generator id, not the numberGeneratorId handed to the superclass.
   */
  @Override
  public String getId() { return objectGeneratorId; }

  public String getObjectGeneratorId() { return objectGeneratorId; }

  public int getRetryCount() { return retryCount; }

  /**
   * Retry count and delay are the per-record values the finder read, not system-wide settings.
   */
  @Override
  protected int getMaxRetryCount() {
    return this.retryCount;
  }

  @Override
  protected long getRetryDelay() {
    return this.retryDelay;
  }

  public String getSafetyPolicy() { return safetyPolicy; }

  public String getSafetyVault() { return safetyVault; }

  @Override
  public BusinessObjectRef allocAndCreate( final String type,
                                           final String revision,
                                           final String policy,
                                           final String vault,
                                           final String owner,
                                           final String organizationOwnership,
                                           final String projectOwnership,
                                           final boolean createAdditional,
                                           final boolean asSuperUser ) throws TVCException {
    // Example: type "" becomes getValidFor() and a null policy becomes the safety policy. A null
    // list, rather than an empty one, tells ExtCreateAction to skip additional objects.
    final CreateAction action =
        new ExtCreateAction(
            this,
            StringUtils.isBlank(type)     ? getValidFor()      : type,
            revision,
            StringUtils.isBlank(policy)   ? getSafetyPolicy()  : policy,
            StringUtils.isBlank(vault)    ? getSafetyVault()   : vault,
            owner,
            organizationOwnership,
            projectOwnership,
            createAdditional && !this.createAdditionals.isEmpty() ? this.createAdditionals : null
        );
    return asSuperUser ? TxManager.getLocalTxContext().doPrivileged(action) : action.run();
  }

  @Override
  public boolean equals(final Object o) {
      if (super.equals(o)) {
        // Beyond superclass equality, the object generator ids must also match. hashCode mixes the
        // same id in by XOR so equal instances hash alike.
        if(((AEFNumberGenerator) o).objectGeneratorId.equals(objectGeneratorId)) {
          return true;
        }
      }
      return false;
  }

  @Override
  public int hashCode() {
    return this.objectGeneratorId.hashCode() ^ super.hashCode();
  }
}
