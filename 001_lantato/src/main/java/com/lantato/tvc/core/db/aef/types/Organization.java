/*
 * Organization business objects are exposed through the inherited DomainObject accessors. The
 * constructors identify an object either by type, name, revision and vault or by an existing
 * object id. isActive and isInactive compare the object's current state with the state names its
 * policy gives for fixed symbolic keys. Each get/set pair passes an attribute name taken from
 * AEFSchema to the inherited getAttributeValue or setAttributeValue, so the schema decides which
 * attribute is read or written.
 */
package com.lantato.tvc.core.db.aef.types;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.domain.DomainObject;

/**
 * Adds no fields of its own; every value is read from or written to the underlying object through
 * the inherited methods.
 */
public class Organization extends DomainObject {

	/**
	 * Takes an explicit type so that objects of a type other than the AEFSchema organization type
	 * can be addressed through the same accessors.
	 */
	public Organization(String type, String name, String revision, String vault)
			throws TVCException {
		super(type, name, revision, vault);
	}
	
	/**
	 * Same as the four-argument form, with the type fixed to the organization type that AEFSchema
	 * reports.
	 */
	public Organization(String name, String revision, String vault)
			throws TVCException {
		super(AEFSchema.getOrganizationType(), name, revision, vault);
	}
	
	/**
	 * Unlike the other constructors, this one declares no TVCException, because it only forwards
	 * the id to the superclass.
	 */
	public Organization(String objectId) {
		super(objectId);
	}

	/**
	 * The symbolic key is turned into a real state name through the object's policy, so the check
	 * still holds if the policy names its states differently.
	 */
	public boolean isActive() throws TVCException {
		return getCurrent().equals(getPolicyInfo().getStateName("state_Active"));
	}

	/**
	 * Not the inverse of isActive: an object in any third state makes both methods return false.
	 */
	public boolean isInactive() throws TVCException {
		return getCurrent().equals(getPolicyInfo().getStateName("state_Inactive"));
	}

	/**
	 * Attribute values move as plain strings; no method here checks their format, so any
	 * validation happens below the inherited accessor.
	 */
	public String getOriginator() throws TVCException {
		return getAttributeValue(AEFSchema.getOriginatorAttribute());
	}

	public void setOriginator(String value) throws TVCException {
		setAttributeValue(AEFSchema.getOriginatorAttribute(), value);
	}

	public String getCageCode() throws TVCException {
		return getAttributeValue(AEFSchema.getCageCodeAttribute());
	}

	public void setCageCode(String value) throws TVCException {
		setAttributeValue(AEFSchema.getCageCodeAttribute(), value);
	}

	/**
	 * The DUNS number is read as a raw string with no normalisation, so leading zeros or
	 * separators come back exactly as stored.
	 */
	public String getDUNSNumber() throws TVCException {
		return getAttributeValue(AEFSchema.getDUNSNumberAttribute());
	}

	public void setDUNSNumber(String value) throws TVCException {
		setAttributeValue(AEFSchema.getDUNSNumberAttribute(), value);
	}

	public String getWebSite() throws TVCException {
		return getAttributeValue(AEFSchema.getWebSiteAttribute());
	}

	public void setWebSite(String value) throws TVCException {
		setAttributeValue(AEFSchema.getWebSiteAttribute(), value);
	}

	public String getOrganizationName() throws TVCException {
		return getAttributeValue(AEFSchema.getOrganizationNameAttribute());
	}

	public void setOrganizationName(String value) throws TVCException {
		setAttributeValue(AEFSchema.getOrganizationNameAttribute(), value);
	}

	public String getOrganizationPhoneNumber() throws TVCException {
		return getAttributeValue(AEFSchema.getOrganizationPhoneNumberAttribute());
	}

	public void setOrganizationPhoneNumber(String value) throws TVCException {
		setAttributeValue(AEFSchema.getOrganizationPhoneNumberAttribute(), value);
	}

	public String getOrganizationFaxNumber() throws TVCException {
		return getAttributeValue(AEFSchema.getOrganizationFaxNumberAttribute());
	}

	public void setOrganizationFaxNumber(String value) throws TVCException {
		setAttributeValue(AEFSchema.getOrganizationFaxNumberAttribute(), value);
	}

	public String getOrganizationID() throws TVCException {
		return getAttributeValue(AEFSchema.getOrganizationIDAttribute());
	}

	public void setOrganizationID(String value) throws TVCException {
		setAttributeValue(AEFSchema.getOrganizationIDAttribute(), value);
	}

	public String getAddress() throws TVCException {
		return getAttributeValue(AEFSchema.getAddressAttribute());
	}

	public void setAddress(String value) throws TVCException {
		setAttributeValue(AEFSchema.getAddressAttribute(), value);
	}

	public String getCity() throws TVCException {
		return getAttributeValue(AEFSchema.getCityAttribute());
	}

	public void setCity(String value) throws TVCException {
		setAttributeValue(AEFSchema.getCityAttribute(), value);
	}

	public String getStateRegion() throws TVCException {
		return getAttributeValue(AEFSchema.getStateRegionAttribute());
	}

	public void setStateRegion(String value) throws TVCException {
		setAttributeValue(AEFSchema.getStateRegionAttribute(), value);
	}

	public String getCountry() throws TVCException {
		return getAttributeValue(AEFSchema.getCountryAttribute());
	}

	public void setCountry(String value) throws TVCException {
		setAttributeValue(AEFSchema.getCountryAttribute(), value);
	}

	public String getPostalCode() throws TVCException {
		return getAttributeValue(AEFSchema.getPostalCodeAttribute());
	}

	public void setPostalCode(String value) throws TVCException {
		setAttributeValue(AEFSchema.getPostalCodeAttribute(), value);
	}

	public String getDivision() throws TVCException {
		return getAttributeValue(AEFSchema.getDivisionAttribute());
	}

	public void setDivision(String value) throws TVCException {
		setAttributeValue(AEFSchema.getDivisionAttribute(), value);
	}

	/**
	 * Like every other getter here, this reads the live attribute through getAttributeValue on
	 * each call rather than caching it in this class.
	 */
	public String getFTPHost() throws TVCException {
		return getAttributeValue(AEFSchema.getFTPHostAttribute());
	}

	public void setFTPHost(String value) throws TVCException {
		setAttributeValue(AEFSchema.getFTPHostAttribute(), value);
	}

	public String getFTPDirectory() throws TVCException {
		return getAttributeValue(AEFSchema.getFTPDirectoryAttribute());
	}

	public void setFTPDirectory(String value) throws TVCException {
		setAttributeValue(AEFSchema.getFTPDirectoryAttribute(), value);
	}

	public String getMeetingSiteID() throws TVCException {
		return getAttributeValue(AEFSchema.getMeetingSiteIDAttribute());
	}

	public void setMeetingSiteID(String value) throws TVCException {
		setAttributeValue(AEFSchema.getMeetingSiteIDAttribute(), value);
	}

	public String getMeetingSiteName() throws TVCException {
		return getAttributeValue(AEFSchema.getMeetingSiteNameAttribute());
	}

	public void setMeetingSiteName(String value) throws TVCException {
		setAttributeValue(AEFSchema.getMeetingSiteNameAttribute(), value);
	}

	/**
	 * This returns the attribute's stored string, not the policy that governs this object, which
	 * is read through getPolicyInfo.
	 */
	public String getDefaultPolicy() throws TVCException {
		return getAttributeValue(AEFSchema.getDefaultPolicyAttribute());
	}

	public void setDefaultPolicy(String value) throws TVCException {
		setAttributeValue(AEFSchema.getDefaultPolicyAttribute(), value);
	}

	public String getFileSite() throws TVCException {
		return getAttributeValue(AEFSchema.getFileSiteAttribute());
	}

	public void setFileSite(String value) throws TVCException {
		setAttributeValue(AEFSchema.getFileSiteAttribute(), value);
	}

	public String getFileStoreSymbolicName() throws TVCException {
		return getAttributeValue(AEFSchema.getFileStoreSymbolicNameAttribute());
	}

	public void setFileStoreSymbolicName(String value) throws TVCException {
		setAttributeValue(AEFSchema.getFileStoreSymbolicNameAttribute(), value);
	}

	/**
	 * Each setter is a single setAttributeValue call, so setting several attributes takes several
	 * separate calls.
	 */
	public String getPrimaryKey() throws TVCException {
		return getAttributeValue(AEFSchema.getPrimaryKeyAttribute());
	}

	public void setPrimaryKey(String value) throws TVCException {
		setAttributeValue(AEFSchema.getPrimaryKeyAttribute(), value);
	}
	
}
