/*
 * Organization subtype whose three-argument constructor supplies the configured department type
 * from AEFSchema. The other constructors take an explicit type or wrap an existing object id.
 */
package com.lantato.tvc.core.db.aef.types;

import com.lantato.tvc.core.TVCException;

public class Department extends Organization {

    public Department(String type, String name, String revision, String vault) throws TVCException {
        super(type, name, revision, vault);
    }

    public Department(String name, String revision, String vault) throws TVCException {
        super(AEFSchema.getDepartmentType(),name,revision,vault);
    }

	public Department(String objectId) {
		super(objectId);
	}

}
