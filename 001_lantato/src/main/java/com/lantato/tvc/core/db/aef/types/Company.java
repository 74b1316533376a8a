/*
 * Organization subtype for companies that also finds a person's employer. The employer lookups
 * chain from a Person, an object id or the default person id down to a single select on the
 * person's object. A non-blank id is wrapped in a new Company, and a blank result becomes null at
 * every level.
 */
package com.lantato.tvc.core.db.aef.types;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.BusinessObjectUtils;
import com.lantato.tvc.core.util.StringUtils;

public class Company extends Organization {

	public static Company getEmployerForPerson() throws TVCException {
		String companyOID = getEmployerObjectIDForPerson();
		if (companyOID == null)
			return null;
		return new Company(companyOID);
	}

	public static Company getEmployerForPerson(Person person) throws TVCException {
		String companyOID = getEmployerObjectIDForPerson(person);
		if (companyOID == null)
			return null;
		return new Company(companyOID);
	}

	public static Company getEmployerForPerson(String personObjectId) throws TVCException {
		String companyOID = getEmployerObjectIDForPerson(personObjectId);
		if (companyOID == null)
			return null;
		return new Company(companyOID);
	}

	public static String getEmployerObjectIDForPerson() throws TVCException {
		return getEmployerObjectIDForPerson(Person.getPersonObjectID());
	}

	public static String getEmployerObjectIDForPerson(Person person) throws TVCException {
		return getEmployerObjectIDForPerson(person.getObjectId());
	}

	public static String getEmployerObjectIDForPerson(String personObjectId) throws TVCException {
		// Selects the id at the from end of the employee relationship that points to the person;
		// if that relationship resolves to Employee, the expression is to[Employee].from.id. Empty
		// or whitespace-only output counts as no employer.
		final String id = BusinessObjectUtils.select(personObjectId, "to["+AEFSchema.getEmployeeRel()+"].from.id");
		if (StringUtils.isOnlyWhitespaceOrEmpty(id))
			return null;
		return id;
	}

    public Company(String type, String name, String revision, String vault) throws TVCException {
        super(type, name, revision, vault);
    }

    public Company(String name, String revision, String vault) throws TVCException {
        super(AEFSchema.getCompanyType(),name,revision,vault);
    }

	public Company(String objectId) {
		super(objectId);
	}

    /**
     * Secondary vaults are read and written as a single attribute string.
     */
    public String getSecondaryVaults() throws TVCException {
    	return this.getAttributeValue(AEFSchema.getSecondaryVaultsAttribute());
    }

    public void setSecondaryVaults(String value) throws TVCException {
    	this.setAttributeValue(AEFSchema.getSecondaryVaultsAttribute(),value);
    }

}
