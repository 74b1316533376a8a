/*
 * Number generator backed by a settings object of its own schema type in the admin vault. Retry
 * delay and count are class-wide and read once from system properties. allocAndCreate runs a plain
 * CreateAction, only replacing a blank type with the valid-for type, and never creates additional
 * objects. The static create method makes a settings object when the schema is present and the
 * object does not exist yet. It returns true only when it created one. Schema presence is checked
 * lazily on first need and cached for the life of the class.
 */
package com.lantato.tvc.core.db.numgen.tvc;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.TVCSystem;
import com.lantato.tvc.core.TVCSystemProperties;
import com.lantato.tvc.core.db.BusinessObjectRef;
import com.lantato.tvc.core.db.BusinessObjectUtils;
import com.lantato.tvc.core.db.SchemaConstants;
import com.lantato.tvc.core.db.VaultUtils;
import com.lantato.tvc.core.db.aef.naming.SymbolicName;
import com.lantato.tvc.core.db.model.AttributeInfo;
import com.lantato.tvc.core.db.model.PolicyInfo;
import com.lantato.tvc.core.db.model.TypeInfo;
import com.lantato.tvc.core.db.numgen.CreateAction;
import com.lantato.tvc.core.db.numgen.NumberGenerator;
import com.lantato.tvc.core.db.transaction.TxAction;
import com.lantato.tvc.core.db.transaction.TxManager;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.log4j.Logger;

import matrix.db.Attribute;
import matrix.db.AttributeList;
import matrix.db.AttributeType;
import matrix.db.BusinessObject;

public class TVCNumberGenerator extends NumberGenerator {
  private static final Logger logger = Logger.getLogger(TVCNumberGenerator.class);

  /**
   * Read once during class initialization, so later property changes do not reach already loaded
   * code. The defaults come from TVCSystemProperties.
   */
  private static final int RETRY_DELAY =
      TVCSystem
      .getInstance()
      .getIntegerProperty(
          "tvc.core.numbergenerator.retryDelay",
          TVCSystemProperties.NUMBER_GENERATOR_RETRY_DELAY_DEFAULT
      );

  private static final int MAXIMUM_RETRY_COUNT =
      TVCSystem
      .getInstance()
      .getIntegerProperty(
          "tvc.core.numbergenerator.retryCount",
          TVCSystemProperties.NUMBER_GENERATOR_MAXIMUM_RETRY_COUNT_DEFAULT
      );

  /**
   * Three states: null means not checked yet, otherwise Boolean.TRUE or Boolean.FALSE holds the
   * cached result.
   */
  private static Boolean schemaInstalled;

  /**
   * The outer null test skips the lock once a result is cached. The inner test inside the class
   * lock keeps two threads from both running the lookup.
   */
  private static boolean isSchemaInstalled() {
    if(schemaInstalled == null) {
      synchronized (TVCNumberGenerator.class) {
        if(schemaInstalled == null) {
          boolean ok = false;
          try {
            // Every item must exist: the admin vault, four attributes, the settings policy and the
            // settings type. The && chain stops at the first missing one.
            ok = TxManager.doPrivileged(new TxAction<Boolean>() {
              @Override
              public Boolean run() throws Exception {
                return
                    VaultUtils.exists(SchemaConstants.vault_TVCAdminVault.get()) &&
                    AttributeInfo.exists(TVCSchemaConstants.attribute_TVCDigits.get()) &&
                    AttributeInfo.exists(TVCSchemaConstants.attribute_TVCNumber.get()) &&
                    AttributeInfo.exists(TVCSchemaConstants.attribute_TVCPrefix.get()) &&
                    AttributeInfo.exists(TVCSchemaConstants.attribute_TVCSuffix.get()) &&
                    PolicyInfo.exists(TVCSchemaConstants.policy_TVCNumberGeneratorSettings.get()) &&
                    TypeInfo.exists(TVCSchemaConstants.type_TVCNumberGeneratorSettings.get());
              }
            });
          } catch (Exception e) {

          }
          // If the lookup throws, ok stays false, so the schema is cached as absent and not
          // checked again.
          schemaInstalled = ok ? Boolean.TRUE : Boolean.FALSE;
        }
      }
    }
    // Comparing by reference works here because only the Boolean.TRUE and Boolean.FALSE constants
    // are ever stored.
    return schemaInstalled == Boolean.TRUE;
  }

  TVCNumberGenerator( final String validFor,
                      final String objectId,
                      final String name,
                      final String number,
                      final int numberOfDigits,
                      final char[] prefix,
                      final char[] suffix)
  {
    // The superclass gets false, false and the TVC number attribute as its counter attribute, and
    // the settings object's id as its id.
    super(
        validFor,
        false,
        false,
        TVCSchemaConstants.attribute_TVCNumber.get(),
        objectId,
        name,
        number,
        numberOfDigits,
        prefix,
        suffix
    );
  }


  /**
   * Same value for every instance, taken from the class-wide property.
   */
  @Override
  protected int getMaxRetryCount() {
    return MAXIMUM_RETRY_COUNT;
  }

  @Override
  protected long getRetryDelay() {
    return RETRY_DELAY;
  }

  @Override
  public BusinessObjectRef allocAndCreate(final String type,
                                          final String revision,
                                          final String policy,
                                          final String vault,
                                          final String owner,
                                          final String organizationOwnership,
                                          final String projectOwnership,
                                          final boolean createAdditional,
                                          final boolean asSuperUser) throws TVCException
  {
    // Unlike the object-generator variant, policy and vault are passed through without fallbacks,
    // and createAdditional is not used.
    final CreateAction action =
        new CreateAction(
            this,
            StringUtils.isBlank(type) ? getValidFor() : type,
            revision,
            policy,
            vault,
            owner,
            organizationOwnership,
            projectOwnership
        );
    return asSuperUser ? TxManager.getLocalTxContext().doPrivileged(action) : action.run();
  }

  /**
   * Returns false without creating anything when the schema is missing or the settings object
   * already exists.
   */
  public static boolean create(final String forType,
                               final String numberGeneratorName,
                               final String prefix,
                               final String suffix,
                               final int numberOfDigits) throws TVCException {
    if(!isSchemaInstalled()) {
      if(logger.isDebugEnabled()) {
        logger.debug(
            String.format(
                "Unable to create number generator %s as the schema isn't installed", numberGeneratorName
            )
        );
      }
      return false;
    }
    return TxManager.doPrivileged(new TxAction<Boolean>() {
      @Override
      public Boolean run() throws Exception {
        // The settings object is identified by the settings type, forType, the generator name and
        // the admin vault, and the existence check below uses exactly this identity.
        final BusinessObject bo =
            BusinessObjectUtils.newBusinessObject(
                TVCSchemaConstants.type_TVCNumberGeneratorSettings.get(),
                forType,
                numberGeneratorName,
                SchemaConstants.vault_TVCAdminVault.get()
            );

        if(!BusinessObjectUtils.exists(bo)) {
          if(logger.isDebugEnabled()) {
            logger.debug(
                "About to create new number generator (TVC) object [forType=" + forType +
                ", name=" + numberGeneratorName + ", prefix=" + prefix + ", suffix=" + suffix +
                ", nrOfDigits=" + numberOfDigits + "]");
          }
          // Sized for the four attributes; add leaves out any whose value is null.
          final AttributeList al = new AttributeList(4);

          // The counter starts at "0". The digit count is raised to at least 4, so 2 becomes "4"
          // and 6 stays "6".
          add(al, TVCSchemaConstants.attribute_TVCNumber, "0");
          add(al, TVCSchemaConstants.attribute_TVCDigits, Integer.toString(Math.max(4, numberOfDigits)));
          add(al, TVCSchemaConstants.attribute_TVCPrefix, prefix);
          add(al, TVCSchemaConstants.attribute_TVCSuffix, suffix);

          BusinessObjectUtils.create(
              bo,
              TVCSchemaConstants.policy_TVCNumberGeneratorSettings.get(),
              null,
              al
          );
          return true;
        } else {
          if(logger.isDebugEnabled()) {
            logger.debug(
                "Number generator already there (TVC) [forType=" + forType +
                ", name=" + numberGeneratorName + "]");
          }
        }
        return false;
      }
    });
  }

  /**
   * A null value is left out of the list instead of being stored as an attribute.
   */
  private static final void add(final AttributeList al, SymbolicName attribute, final String value) {
    if(value != null) {
      al.addElement(new Attribute(new AttributeType(attribute.get()), value));
    }
  }
}
