/*
 * Extends the base create action so that, after the main object is created, one extra object is
 * made per CreateAdditional entry. Each extra object reuses the same number, wrapped in that
 * entry's generator prefix and suffix, and is connected to the main object. An extra object that
 * already exists is logged and skipped. A null list means only the main object is created.
 */
package com.lantato.tvc.core.db.numgen.aef;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.BusinessObjectRef;
import com.lantato.tvc.core.db.BusinessObjectUtils;
import com.lantato.tvc.core.db.aef.naming.Naming;
import com.lantato.tvc.core.db.model.PolicyInfo;
import com.lantato.tvc.core.db.numgen.CreateAction;
import com.lantato.tvc.core.db.numgen.NumberGenerator;
import com.lantato.tvc.log4j.Logger;

import java.util.List;

class ExtCreateAction extends CreateAction {
  private static final Logger logger = Logger.getLogger(ExtCreateAction.class);


  /**
   * Null when no additional objects are wanted; AEFNumberGenerator passes null instead of an empty
   * list.
   */
  private final List<CreateAdditional> createAdditionals;

  ExtCreateAction( final NumberGenerator  numberGenerator,
                   final String           type,
                   final String           revision,
                   final String           policy,
                   final String           vault,
                   final String           owner,
                   final String           organizationOwnership,
                   final String           projectOwnership,
                   final List<CreateAdditional> createAdditionals) throws TVCException {
    super(
        numberGenerator,
        type,
        revision,
        policy,
        vault,
        owner,
        organizationOwnership,
        projectOwnership
    );
    this.createAdditionals = createAdditionals;
  }

  @Override
  public BusinessObjectRef run() throws TVCException {
    // The main object is created first because its object id is needed for the connects. The
    // number it used is read afterwards through getUsedNumber.
    final BusinessObjectRef main = super.run();
    if(this.createAdditionals != null) {
      final String number = getUsedNumber();
      for (final CreateAdditional ca : this.createAdditionals) {
        final AEFNumberGenerator ng = ca.getNumberGenerator();
        final char[] pfx   = ng.getPrefix();
        final char[] sfx   = ng.getSuffix();
        // Capacity is preset from the three parts, with a null prefix or suffix counting as empty.
        // Example: prefix "DOC-", number "000123" and an empty suffix give "DOC-000123".
        final StringBuilder name  =
            new StringBuilder(number.length() + (pfx != null ? pfx.length : 0) + (sfx != null ? sfx.length : 0));
        if (pfx != null) {
          name.append(pfx);
        }
        name.append(number);
        if (sfx != null) {
          name.append(sfx);
        }

        final Naming naming = Naming.getInstance();
        // Type, policy and vault come from the additional entry's own generator, not from the main
        // action's arguments.
        final String type   = naming.getRealName(ng.getValidFor(), ng.getValidFor());
        final String policy = naming.getRealName(ng.getSafetyPolicy(), ng.getSafetyPolicy());
        final String vault  = naming.getRealName(ng.getSafetyVault(), ng.getSafetyVault());

        // The extra object gets the first revision in its policy's sequence.
        final String revision =
            PolicyInfo
            .getInstance(policy)
            .getFirstRevisionInSequence();

        // The check on type, name and revision stops a second object being created. An existing
        // object is not connected to the main one either.
        if(!BusinessObjectUtils.exists(type, name.toString(), revision)) {

          // Owner and organization and project ownership are copied from the main action.
          final String objectId =
            BusinessObjectUtils.create(
                type,
                name.toString(),
                revision,
                vault,
                policy,
                null,
                getOwner(),
                getOrganizationOwnership(),
                getProjectOwnership(),
                null
            );
          BusinessObjectUtils.connect(main.getObjectId(), objectId, ca.getRelationshipType());
        } else {
          logger.warn(
              String.format(
                  "Object %s, %s:%s does already exist... Will skip creating this!",
                  type, name, revision
              )
          );
        }
      }
    }
    return main;
  }
}
