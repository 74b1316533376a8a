/*
 * Domain object for locations. Static lookups find a person's workplace and a company's
 * manufacturing sites, and get/set pairs handle the address, FTP and code attributes. Every schema
 * name comes from AEFSchema, so the relationships, types and attributes used follow its configured
 * properties. The no-argument lookups delegate to their parameterised forms, passing
 * Person.getInstance() or the employer from Company.getEmployerForPerson().
 */
package com.lantato.tvc.core.db.aef.types;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.domain.DomainObject;
import com.lantato.tvc.core.db.domain.ExpandConnection;
import com.lantato.tvc.core.db.select.StatementBuilder;
import com.lantato.tvc.core.util.StringUtils;

import java.util.List;

public class Location extends DomainObject {

	public static Location getWorkPlace() throws TVCException {
		// Looks up the workplace of whatever Person.getInstance() returns.
		return getWorkPlace(Person.getInstance());
	}

	public static Location getWorkPlace(Person person) throws TVCException {
		// Runs a select on the person's object id, built from the workplace relationship's to end
		// and its id. A blank answer means no workplace and returns null.
		final String locOID = 
				new DomainObject(person.getObjectId()).select(new StatementBuilder().from(AEFSchema.getWorkPlaceRel()).to().id().toStatement());
		if (StringUtils.isOnlyWhitespaceOrEmpty(locOID))
			return null;
		else
			return new Location(locOID);
	}

	public static Location[] getManufacturingLocations() throws TVCException {
		// Company.getEmployerForPerson() returns null when the person's employer select comes back
		// blank.
		return getManufacturingLocations(Company.getEmployerForPerson());
	}

	public static Location[] getManufacturingLocations(Company company) throws TVCException {
		// Expands one level from the company along the organization-location relationship to
		// Location-typed objects. It applies two where-clauses: current=='Active' and the
		// ManufacturingSite attribute equal to Yes.
		final List<ExpandConnection> rels = company.expand(
				AEFSchema.getLocationType(), AEFSchema.getOrganizationLocationRel(), false, true,
				"current=='Active'",
				"attribute["+AEFSchema.getManufacturingSiteAttribute()+"].value == 'Yes'",
				(short)1);
		// The result keeps the size and order of expand's list, so no matches give an empty array
		// rather than null.
		final Location[] loc = new Location[rels.size()];
		for(int i=0;i<rels.size();i++)
			loc[i] = (Location)rels.get(i).getTarget();
		return loc;
	}

    /**
     * Fills in the configured location type. Its arguments run name, revision, vault, while the
     * four-argument form puts type first.
     */
    public Location(String name, String revision, String vault) throws TVCException {
        super(AEFSchema.getLocationType(),name,revision,vault);
    }

    public Location(String type, String name, String revision, String vault) throws TVCException {
        super(type,name,revision,vault);
    }

	public Location(String objectId) {
		super(objectId);
	}

    /**
     * Each getter and setter pair reads or writes the attribute named by the matching AEFSchema
     * getter, so a property override renames the attribute used here.
     */
    public String getOriginator() throws TVCException {
    	return this.getAttributeValue(AEFSchema.getOriginatorAttribute());
    }

    public void setOriginator(String value) throws TVCException {
    	this.setAttributeValue(AEFSchema.getOriginatorAttribute(),value);
    }

    public String getAddress1() throws TVCException {
    	return this.getAttributeValue(AEFSchema.getAddress1Attribute());
    }

    public void setAddress1(String value) throws TVCException {
    	this.setAttributeValue(AEFSchema.getAddress1Attribute(),value);
    }

    public String getAddress2() throws TVCException {
    	return this.getAttributeValue(AEFSchema.getAddress2Attribute());
    }

    public void setAddress2(String value) throws TVCException {
    	this.setAttributeValue(AEFSchema.getAddress2Attribute(),value);
    }

    public String getCity() throws TVCException {
    	return this.getAttributeValue(AEFSchema.getCityAttribute());
    }

    public void setCity(String value) throws TVCException {
    	this.setAttributeValue(AEFSchema.getCityAttribute(),value);
    }

    public String getStateRegion() throws TVCException {
    	return this.getAttributeValue(AEFSchema.getStateRegionAttribute());
    }

    public void setStateRegion(String value) throws TVCException {
    	this.setAttributeValue(AEFSchema.getStateRegionAttribute(),value);
    }

    public String getPostalCode() throws TVCException {
    	return this.getAttributeValue(AEFSchema.getPostalCodeAttribute());
    }

    public void setPostalCode(String value) throws TVCException {
    	this.setAttributeValue(AEFSchema.getPostalCodeAttribute(),value);
    }

    public String getCountry() throws TVCException {
    	return this.getAttributeValue(AEFSchema.getCountryAttribute());
    }

    public void setCountry(String value) throws TVCException {
    	this.setAttributeValue(AEFSchema.getCountryAttribute(),value);
    }

    public String getFTPHost() throws TVCException {
    	return this.getAttributeValue(AEFSchema.getFTPHostAttribute());
    }

    public void setFTPHost(String value) throws TVCException {
    	this.setAttributeValue(AEFSchema.getFTPHostAttribute(),value);
    }

    public String getFTPDirectory() throws TVCException {
    	return this.getAttributeValue(AEFSchema.getFTPDirectoryAttribute());
    }

    public void setFTPDirectory(String value) throws TVCException {
    	this.setAttributeValue(AEFSchema.getFTPDirectoryAttribute(),value);
    }

    public String getLocationCode() throws TVCException {
    	return this.getAttributeValue(AEFSchema.getLocationCodeAttribute());
    }

    public void setLocationCode(String value) throws TVCException {
    	this.setAttributeValue(AEFSchema.getLocationCodeAttribute(),value);
    }

    public String getRegion() throws TVCException {
    	return this.getAttributeValue(AEFSchema.getRegionAttribute());
    }

    public void setRegion(String value) throws TVCException {
    	this.setAttributeValue(AEFSchema.getRegionAttribute(),value);
    }

    public String getPrimaryKey() throws TVCException {
    	return this.getAttributeValue(AEFSchema.getPrimaryKeyAttribute());
    }

    public void setPrimaryKey(String value) throws TVCException {
    	this.setAttributeValue(AEFSchema.getPrimaryKeyAttribute(),value);
    }

}
