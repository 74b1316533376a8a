/*
 * Maps logical AEF schema names for types, relationships and attributes to the names actually used
 * at runtime. Every public getter calls getSchema with a category, a logical name and a
 * SchemaConstants fallback. getSchema builds the property key
 * tvc.core.aef.schema.<category>.<name>, reads it from TVCSystem and resolves it through Naming.
 * It falls back to the SymbolicName when the property is missing or resolution throws. Results are
 * memoised in a shared static map, so the first call for a key fixes its answer from then on. The
 * other classes in this package use these getters to build type names, select expressions and
 * attribute accessors.
 */
package com.lantato.tvc.core.db.aef.types;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.TVCSystem;
import com.lantato.tvc.core.db.aef.naming.Naming;
import com.lantato.tvc.core.db.aef.naming.SymbolicName;

import java.util.HashMap;
import java.util.Map;

/**
 * Abstract and holding only static members, so callers use the getters directly and never need an
 * instance.
 */
public abstract class AEFSchema {

	/**
	 * Type getters use the type category. This one reads tvc.core.aef.schema.type.Person and
	 * returns the value of SchemaConstants.type_Person when that property is absent or fails to
	 * resolve.
	 */
	public static String getPersonType() {
		return getSchema("type","Person",SchemaConstants.type_Person);
	}

	public static String getDepartmentType() {
		return getSchema("type","Department",SchemaConstants.type_Department);
	}

	public static String getBusinessUnitType() {
		return getSchema("type","BusinessUnit",SchemaConstants.type_BusinessUnit);
	}

	public static String getCompanyType() {
		return getSchema("type","Company",SchemaConstants.type_Company);
	}

	public static String getOrganizationType() {
		return getSchema("type","Organization",SchemaConstants.type_Organization);
	}

	public static String getLocationType() {
		return getSchema("type","Location",SchemaConstants.type_Location);
	}

	/**
	 * Relationship getters use the relationship category, here the key
	 * tvc.core.aef.schema.relationship.OrganizationLocation. Location.getManufacturingLocations
	 * expands a company along this relationship.
	 */
	public static String getOrganizationLocationRel() {
		return getSchema("relationship","OrganizationLocation",SchemaConstants.relationship_OrganizationLocation);
	}

	public static String getWorkPlaceRel() {
		return getSchema("relationship","WorkPlace",SchemaConstants.relationship_WorkPlace);
	}

	/**
	 * Company uses this name to build the select to[<name>].from.id that finds a person's
	 * employer, so changing this property changes which relationship that lookup follows.
	 */
	public static String getEmployeeRel() {
		return getSchema("relationship","Employee",SchemaConstants.relationship_Employee);
	}

	/**
	 * Attribute getters use the attribute category. This name is embedded in Location's filter
	 * attribute[<name>].value == 'Yes'.
	 */
	public static String getManufacturingSiteAttribute() {
		return getSchema("attribute","ManufacturingSite",SchemaConstants.attribute_ManufacturingSite);
	}

	/**
	 * Backs Company's secondary-vaults getter and setter.
	 */
	public static String getSecondaryVaultsAttribute() {
		return getSchema("attribute","SecondaryVaults",SchemaConstants.attribute_SecondaryVaults);
	}

	public static String getLastNameAttribute() {
		return getSchema("attribute","LastName",SchemaConstants.attribute_LastName);
	}

	public static String getFirstNameAttribute() {
		return getSchema("attribute","FirstName",SchemaConstants.attribute_FirstName);
	}

	public static String getMiddleNameAttribute() {
		return getSchema("attribute","MiddleName",SchemaConstants.attribute_MiddleName);
	}

	public static String getWorkPhoneNumberAttribute() {
		return getSchema("attribute","WorkPhoneNumber",SchemaConstants.attribute_WorkPhoneNumber);
	}

	public static String getHomePhoneNumberAttribute() {
		return getSchema("attribute","HomePhoneNumber",SchemaConstants.attribute_HomePhoneNumber);
	}

	public static String getPagerNumberAttribute() {
		return getSchema("attribute","PagerNumber",SchemaConstants.attribute_PagerNumber);
	}

	public static String getEmailAddressAttribute() {
		return getSchema("attribute","EmailAddress",SchemaConstants.attribute_EmailAddress);
	}

	public static String getFaxNumberAttribute() {
		return getSchema("attribute","FaxNumber",SchemaConstants.attribute_FaxNumber);
	}

	public static String getWebSiteAttribute() {
		return getSchema("attribute","WebSite",SchemaConstants.attribute_WebSite);
	}

	public static String getAddressAttribute() {
		return getSchema("attribute","Address",SchemaConstants.attribute_Address);
	}

	public static String getCityAttribute() {
		return getSchema("attribute","City",SchemaConstants.attribute_City);
	}

	public static String getStateRegionAttribute() {
		return getSchema("attribute","StateRegion",SchemaConstants.attribute_StateRegion);
	}

	public static String getCountryAttribute() {
		return getSchema("attribute","Country",SchemaConstants.attribute_Country);
	}

	public static String getPostalCodeAttribute() {
		return getSchema("attribute","PostalCode",SchemaConstants.attribute_PostalCode);
	}

	public static String getPreferencesAttribute() {
		return getSchema("attribute","Preferences",SchemaConstants.attribute_Preferences);
	}

	public static String getHostMeetingsAttribute() {
		return getSchema("attribute","HostMeetings",SchemaConstants.attribute_HostMeetings);
	}

	public static String getMeetingUsernameAttribute() {
		return getSchema("attribute","MeetingUsername",SchemaConstants.attribute_MeetingUsername);
	}

	public static String getMeetingPasswordAttribute() {
		return getSchema("attribute","MeetingPassword",SchemaConstants.attribute_MeetingPassword);
	}

	public static String getMeetingKeyAttribute() {
		return getSchema("attribute","MeetingKey",SchemaConstants.attribute_MeetingKey);
	}

	public static String getSubscriptionLevelAttribute() {
		return getSchema("attribute","SubscriptionLevel",SchemaConstants.attribute_SubscriptionLevel);
	}

	public static String getLoginTypeAttribute() {
		return getSchema("attribute","LoginType",SchemaConstants.attribute_LoginType);
	}

	public static String getLastLoginDateAttribute() {
		return getSchema("attribute","LastLoginDate",SchemaConstants.attribute_LastLoginDate);
	}

	public static String getIconMailAttribute() {
		return getSchema("attribute","IconMail",SchemaConstants.attribute_IconMail);
	}

	public static String getJTViewerTypeAttribute() {
		return getSchema("attribute","JTViewerType",SchemaConstants.attribute_JTViewerType);
	}

	public static String getAbsenceDelegateAttribute() {
		return getSchema("attribute","AbsenceDelegate",SchemaConstants.attribute_AbsenceDelegate);
	}

	public static String getAbsenceEndDateAttribute() {
		return getSchema("attribute","AbsenceEndDate",SchemaConstants.attribute_AbsenceEndDate);
	}

	public static String getAbsenceStartDateAttribute() {
		return getSchema("attribute","AbsenceStartDate",SchemaConstants.attribute_AbsenceStartDate);
	}

	public static String getFileStoreSymbolicNameAttribute() {
		return getSchema("attribute","FileStoreSymbolicName",SchemaConstants.attribute_FileStoreSymbolicName);
	}

	/**
	 * Originator through PrimaryKey, together with City, StateRegion, Country and PostalCode
	 * above, name the attributes that Location's getters and setters read and write.
	 */
	public static String getOriginatorAttribute() {
		return getSchema("attribute","Originator",SchemaConstants.attribute_Originator);
	}

	public static String getAddress1Attribute() {
		return getSchema("attribute","Address1",SchemaConstants.attribute_Address1);
	}

	public static String getAddress2Attribute() {
		return getSchema("attribute","Address2",SchemaConstants.attribute_Address2);
	}

	public static String getFTPHostAttribute() {
		return getSchema("attribute","FTPHost",SchemaConstants.attribute_FTPHost);
	}

	public static String getFTPDirectoryAttribute() {
		return getSchema("attribute","FTPDirectory",SchemaConstants.attribute_FTPDirectory);
	}

	public static String getLocationCodeAttribute() {
		return getSchema("attribute","LocationCode",SchemaConstants.attribute_LocationCode);
	}

	public static String getRegionAttribute() {
		return getSchema("attribute","Region",SchemaConstants.attribute_Region);
	}

	public static String getPrimaryKeyAttribute() {
		return getSchema("attribute","PrimaryKey",SchemaConstants.attribute_PrimaryKey);
	}

	public static String getCageCodeAttribute() {
		return getSchema("attribute","CageCode",SchemaConstants.attribute_CageCode);
	}

	public static String getDUNSNumberAttribute() {
		return getSchema("attribute","DUNSNumber",SchemaConstants.attribute_DUNSNumber);
	}

	public static String getOrganizationNameAttribute() {
		return getSchema("attribute","OrganizationName",SchemaConstants.attribute_OrganizationName);
	}

	public static String getOrganizationPhoneNumberAttribute() {
		return getSchema("attribute","OrganizationPhoneNumber",SchemaConstants.attribute_OrganizationPhoneNumber);
	}

	public static String getOrganizationFaxNumberAttribute() {
		return getSchema("attribute","OrganizationFaxNumber",SchemaConstants.attribute_OrganizationFaxNumber);
	}

	public static String getOrganizationIDAttribute() {
		return getSchema("attribute","OrganizationID",SchemaConstants.attribute_OrganizationID);
	}

	public static String getDivisionAttribute() {
		return getSchema("attribute","Division",SchemaConstants.attribute_Division);
	}

	public static String getMeetingSiteIDAttribute() {
		return getSchema("attribute","MeetingSiteID",SchemaConstants.attribute_MeetingSiteID);
	}

	public static String getMeetingSiteNameAttribute() {
		return getSchema("attribute","MeetingSiteName",SchemaConstants.attribute_MeetingSiteName);
	}

	public static String getDefaultPolicyAttribute() {
		return getSchema("attribute","DefaultPolicy",SchemaConstants.attribute_DefaultPolicy);
	}

	/**
	 * Like every getter, the first call caches its answer. The cache is private and only ever
	 * added to, so a later change to the property is not seen.
	 */
	public static String getFileSiteAttribute() {
		return getSchema("attribute","FileSite",SchemaConstants.attribute_FileSite);
	}

	/**
	 * Shared by all getters; keys are full property names and values are resolved schema names. It
	 * is private and written only inside getSchema while holding its own monitor.
	 */
	private static final Map<String,String> CACHE = new HashMap<String,String>();

	/*
	 * Resolves the schema name from the system property, falling back to the
	 * given symbolic name, and caches the result.
	 */
	private static String getSchema(String type, String property, SymbolicName defaultValue) {
		String value;
		// The cache key and the property name are the same string; for example, category attribute
		// and name City give tvc.core.aef.schema.attribute.City.
		final String cacheKey = "tvc.core.aef.schema."+type+"."+property;
		// Fast path: a cache hit returns without taking the lock.
		value = CACHE.get(cacheKey);
		if (value == null) {
			// On a miss, lock the map and look again, so a value stored by another thread while
			// this one waited is reused instead of being computed a second time.
			synchronized(CACHE) {
				value = CACHE.get(cacheKey);
				if (value == null) {
					// Returns null when no override is configured, which skips resolution and goes
					// straight to the fallback.
					value = TVCSystem.getInstance().getProperty(cacheKey);
					if (value!=null) {
						try {
							value = Naming.resolve(value,value);
						} catch (TVCException e) {
							// A resolution failure is swallowed and treated like a missing
							// property, so an override that cannot be resolved yields the
							// SchemaConstants default.
							value = null;
						}
					}
					if (value == null)
						value = defaultValue.get();
					// If defaultValue.get() returns null, null is stored. HashMap.get then keeps
					// reporting a miss, and the next call repeats the whole lookup.
					CACHE.put(cacheKey,value);
				}
			}
		}
		return value;
	}
}
