/*
 * Holds shared schema names as interface constants: two state name strings and a set of
 * SymbolicName values for types, attributes and relationships. Each SymbolicName is built from two
 * strings. The first is a prefixed key (type_, attribute_ or relationship_) that is identical to
 * the field's own name, and the second is a spaced, readable label. Fields of an interface are
 * implicitly public, static and final, so callers read them through the interface name or by
 * implementing it, and every caller sees the same instances. There is no logic and no mutable
 * state here.
 */
package com.lantato.tvc.core.db.aef.types;

import com.lantato.tvc.core.db.aef.naming.SymbolicName;

/**
 * Every entry below follows one pattern: the field name equals the first constructor argument.
 * Adding entries the same way keeps that one-to-one match between constant and key.
 */
public interface SchemaConstants
{
	/**
	 * These two are compile-time String constants, so Java copies their values into each class
	 * that uses them. After changing a value, recompile those classes too, or they keep the old
	 * text.
	 */
	public static final String STATE_ACTIVE   = "state_Active";
	public static final String STATE_INACTIVE = "state_Inactive"; 

	/**
	 * Unlike the state strings, these SymbolicName fields are objects, created once when the
	 * interface is initialized on first use of such a field and then shared by every caller.
	 */
	public static final SymbolicName type_BusinessUnit       = new SymbolicName("type_BusinessUnit", "Business Unit");
	public static final SymbolicName type_Company            = new SymbolicName("type_Company", "Company");
	public static final SymbolicName type_Organization       = new SymbolicName("type_Organization", "Organization");
	public static final SymbolicName type_Department         = new SymbolicName("type_Department", "Department");
	public static final SymbolicName type_Person             = new SymbolicName("type_Person", "Person");
	/**
	 * This entry is grouped among the type entries, but its key and field name carry the
	 * attribute_ prefix.
	 */
	public static final SymbolicName attribute_ManufacturingSite = new SymbolicName("attribute_ManufacturingSite", "Manufacturing Site");
	public static final SymbolicName type_Location           = new SymbolicName("type_Location", "Location");
	/**
	 * The relationship_ entries start here. Each label is its key without the prefix, split into
	 * separate words.
	 */
	public static final SymbolicName relationship_OrganizationLocation = new SymbolicName("relationship_OrganizationLocation", "Organization Location");
	public static final SymbolicName relationship_Member     = new SymbolicName("relationship_Member", "Member");
	public static final SymbolicName relationship_WorkPlace  = new SymbolicName("relationship_WorkPlace", "Work Place");
	public static final SymbolicName relationship_Employee   = new SymbolicName("relationship_Employee", "Employee");
	public static final SymbolicName attribute_SecondaryVaults = new SymbolicName("attribute_SecondaryVaults", "Secondary Vaults");
	public static final SymbolicName attribute_LastName      = new SymbolicName("attribute_LastName", "Last Name");
	public static final SymbolicName attribute_FirstName     = new SymbolicName("attribute_FirstName", "First Name");
	public static final SymbolicName attribute_MiddleName    = new SymbolicName("attribute_MiddleName", "Middle Name");
	public static final SymbolicName attribute_WorkPhoneNumber = new SymbolicName("attribute_WorkPhoneNumber", "Work Phone Number");
	public static final SymbolicName attribute_HomePhoneNumber = new SymbolicName("attribute_HomePhoneNumber", "Home Phone Number");
	public static final SymbolicName attribute_PagerNumber   = new SymbolicName("attribute_PagerNumber", "Pager Number");
	public static final SymbolicName attribute_EmailAddress  = new SymbolicName("attribute_EmailAddress", "Email Address");
	public static final SymbolicName attribute_FaxNumber     = new SymbolicName("attribute_FaxNumber", "Fax Number");
	public static final SymbolicName attribute_WebSite       = new SymbolicName("attribute_WebSite", "Web Site");
	public static final SymbolicName attribute_Address       = new SymbolicName("attribute_Address", "Address");
	public static final SymbolicName attribute_City          = new SymbolicName("attribute_City", "City");
	public static final SymbolicName attribute_StateRegion   = new SymbolicName("attribute_StateRegion", "State Region");
	public static final SymbolicName attribute_Country       = new SymbolicName("attribute_Country", "Country");
	public static final SymbolicName attribute_PostalCode    = new SymbolicName("attribute_PostalCode", "Postal Code");
	public static final SymbolicName attribute_Preferences   = new SymbolicName("attribute_Preferences", "Preferences");
	public static final SymbolicName attribute_HostMeetings  = new SymbolicName("attribute_HostMeetings", "Host Meetings");
	public static final SymbolicName attribute_MeetingUsername = new SymbolicName("attribute_MeetingUsername", "Meeting Username");
	public static final SymbolicName attribute_MeetingPassword = new SymbolicName("attribute_MeetingPassword", "Meeting Password");
	public static final SymbolicName attribute_MeetingKey    = new SymbolicName("attribute_MeetingKey", "Meeting Key");
	public static final SymbolicName attribute_SubscriptionLevel = new SymbolicName("attribute_SubscriptionLevel", "Subscription Level");
	public static final SymbolicName attribute_LoginType     = new SymbolicName("attribute_LoginType", "Login Type");
	public static final SymbolicName attribute_LastLoginDate = new SymbolicName("attribute_LastLoginDate", "Last Login Date");
	public static final SymbolicName attribute_IconMail      = new SymbolicName("attribute_IconMail", "Icon Mail");
	public static final SymbolicName attribute_JTViewerType  = new SymbolicName("attribute_JTViewerType", "JT Viewer Type");
	public static final SymbolicName attribute_AbsenceDelegate = new SymbolicName("attribute_AbsenceDelegate", "Absence Delegate");
	public static final SymbolicName attribute_AbsenceEndDate = new SymbolicName("attribute_AbsenceEndDate", "Absence End Date");
	public static final SymbolicName attribute_AbsenceStartDate = new SymbolicName("attribute_AbsenceStartDate", "Absence Start Date");
	public static final SymbolicName attribute_FileStoreSymbolicName = new SymbolicName("attribute_FileStoreSymbolicName", "File Store Symbolic Name");
	/**
	 * Unlike the title-case labels around it, this label is all upper case, while the key itself
	 * still follows the usual form.
	 */
	public static final SymbolicName attribute_Originator    = new SymbolicName("attribute_Originator", "ORIGINATOR");
	public static final SymbolicName attribute_Address1      = new SymbolicName("attribute_Address1", "Address 1");
	public static final SymbolicName attribute_Address2      = new SymbolicName("attribute_Address2", "Address 2");
	public static final SymbolicName attribute_FTPHost       = new SymbolicName("attribute_FTPHost", "FTP Host");
	public static final SymbolicName attribute_FTPDirectory  = new SymbolicName("attribute_FTPDirectory", "FTP Directory");
	public static final SymbolicName attribute_LocationCode  = new SymbolicName("attribute_LocationCode", "Location Code");
	public static final SymbolicName attribute_Region        = new SymbolicName("attribute_Region", "Region");
	public static final SymbolicName attribute_PrimaryKey    = new SymbolicName("attribute_PrimaryKey", "Primary Key");
	public static final SymbolicName attribute_CageCode      = new SymbolicName("attribute_CageCode", "Cage Code");
	/**
	 * Acronyms in keys, such as DUNS here and FTP above, stay upper case in the labels as well.
	 */
	public static final SymbolicName attribute_DUNSNumber    = new SymbolicName("attribute_DUNSNumber", "DUNS Number");
	public static final SymbolicName attribute_OrganizationName = new SymbolicName("attribute_OrganizationName", "Organization Name");
	public static final SymbolicName attribute_OrganizationPhoneNumber = new SymbolicName("attribute_OrganizationPhoneNumber", "Organization Phone Number");
	public static final SymbolicName attribute_OrganizationFaxNumber = new SymbolicName("attribute_OrganizationFaxNumber", "Organization Fax Number");
	public static final SymbolicName attribute_OrganizationID = new SymbolicName("attribute_OrganizationID", "Organization ID");
	public static final SymbolicName attribute_Division      = new SymbolicName("attribute_Division", "Division");
	/**
	 * Here the label writes the ending as "Id" while the key keeps "ID"; compare
	 * attribute_OrganizationID, whose label keeps "ID".
	 */
	public static final SymbolicName attribute_MeetingSiteID = new SymbolicName("attribute_MeetingSiteID", "Meeting Site Id");
	public static final SymbolicName attribute_MeetingSiteName = new SymbolicName("attribute_MeetingSiteName", "Meeting Site Name");
	public static final SymbolicName attribute_DefaultPolicy = new SymbolicName("attribute_DefaultPolicy", "Default Policy");
	/**
	 * This is the last entry. The interface declares no methods, so implementing it only brings
	 * these names into scope without qualification.
	 */
	public static final SymbolicName attribute_FileSite      = new SymbolicName("attribute_FileSite", "File Site");
}
