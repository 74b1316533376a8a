/*
 * Organization subtype whose three-argument constructor supplies the configured business-unit type
 * from AEFSchema. The other constructors take an explicit type or wrap an existing object id.
 */
package com.lantato.tvc.core.db.aef.types;

import com.lantato.tvc.core.TVCException;

public class BusinessUnit extends Organization {

    public BusinessUnit(String type, String name, String revision, String vault) throws TVCException {
        super(type, name, revision, vault);
    }

    public BusinessUnit(String name, String revision, String vault) throws TVCException {
        super(AEFSchema.getBusinessUnitType(),name,revision,vault);
    }

	public BusinessUnit(String objectId) {
		super(objectId);
	}
}
