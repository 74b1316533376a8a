/*
 * A person business object is held here as a read-only snapshot, together with static lookups
 * around it. The factories turn a user name into an object id with a cached MQL query, then load
 * selects the name and all attribute values and copies each known attribute into a field. A second
 * static cache maps a design responsibility preference such as "{T}{N}{R}" to the id and name of
 * the object it names. Unresolvable values are cached under a marker so they are not parsed again.
 * Both caches are static and shared across threads, and access to them is synchronized on the
 * cache object.
 */
package com.lantato.tvc.core.db.aef.types;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.BusinessObjectUtils;
import com.lantato.tvc.core.db.DateUtils;
import com.lantato.tvc.core.db.MQLUtils;
import com.lantato.tvc.core.db.aef.misc.UserPreferences;
import com.lantato.tvc.core.db.transaction.TxManager;
import com.lantato.tvc.core.util.ObjectCache;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.log4j.Level;
import com.lantato.tvc.log4j.Logger;

import java.util.Date;
import java.util.Iterator;

import matrix.db.BusinessObjectWithSelect;
import matrix.util.StringList;

/**
 * The only way to create a Person is through the static factories, and there are no setters, so
 * the fields change only when load runs.
 */
public class Person {

	private static final Logger logger = Logger.getLogger(Person.class);

	/**
	 * Constants for comparing with getJtViewerType(); load stores the raw attribute value without
	 * checking it against these.
	 */
	public static final String JT_VIEWER_TYPE_VISVIEW = "VisView";

	public static final String JT_VIEWER_TYPE_NONE = "None";

	public static final String JT_VIEWER_TYPE_EVIS = "eVis";

	/**
	 * Constants for comparing with getLoginType(); load stores the raw value unchecked.
	 */
	public static final String LOGIN_TYPE_STANDARD = "Standard";

	public static final String LOGIN_TYPE_SECURE_ID = "Secure ID";

	/**
	 * Returns null when no person object exists for the name, because the id lookup yields a null
	 * id in that case; a null name throws IllegalArgumentException.
	 */
	public static Person getInstance(final String name) throws TVCException {
		return newInstance(getPersonObjectID(name));
	}

	/**
	 * Resolves the user of the current transaction context, then loads that person.
	 */
	public static Person getInstance() throws TVCException {
		return newInstance(getPersonObjectID());
	}

	/**
	 * A null id short-circuits to null so callers can tell "no such person" apart from a load
	 * failure, which throws.
	 */
	private static Person newInstance(final String objectId) throws TVCException {
		if (objectId == null) {
			return null;
		}

		Person person = new Person();
		person.load(objectId);
		return person;
	}

	/**
	 * Maps a user name to a person object id; entries are written even when the id is null, so a
	 * name with no person object is kept with a null id.
	 */
	private static final ObjectCache<String, String> PERSON_OBJECT_ID_CACHE = new ObjectCache<String, String>("aefPersonObjectID");

	/**
	 * Preference value -> [objectId, name]
	 */
	private static final ObjectCache<String, String[]> RDO = new ObjectCache<String, String[]>("aefPersonRDO");

	/**
	 * Assigned only as the last step of load, so it stays null after reset until every select key
	 * has been processed.
	 */
	private String objectId;

	private String name;

	private String lastName;

	private String firstName;

	private String middleName;

	private String workPhoneNumber;

	private String homePhoneNumber;

	private String pagerNumber;

	private String emailAddress;

	private String faxNumber;

	private String webSite;

	private String address;

	private String city;

	private String stateRegion;

	private String country;

	private String postalCode;

	private String preferences;

	/**
	 * True only when the stored value equals "yes" ignoring case; any other value, including
	 * empty, gives false.
	 */
	private boolean hostMeetings;

	private String meetingUsername;

	private String meetingPassword;

	private String meetingKey;

	private String subscriptionLevel;

	private String loginType;

	/**
	 * Null when the attribute is blank; otherwise the result of DateUtils.parse.
	 */
	private Date lastLoginDate;

	/**
	 * Set from the literal "true" ignoring case, unlike hostMeetings, which tests "yes".
	 */
	private boolean iconMail;

	private String jtViewerType;

	private String absenceDelegate;

	private Date absenceEndDate;

	private Date absenceStartDate;

	private String fileStoreSymbolicName;

	/**
	 * Returns the default design responsibility object of the current user.
	 * 
	 * @return A <code>String</code> array of length 2, where index 0 is the object id
	 *         and index 1 is the object name, or <code>null</code> if none is
	 *         configured or it could not be resolved.
	 * @throws TVCException
	 *             Throws if failed to resolve object id
	 */
	public static String[] getPersonDefaultDesignResponsibility() throws TVCException {
		// A null name makes the overload fall back to the current transaction user.
		return getPersonDefaultDesignResponsibility(null);
	}

	/**
	 * Returns the default design responsibility object of a person.
	 * 
	 * @param name
	 *            The name of the person (null or blank name means the current user)
	 * @return A <code>String</code> array of length 2, where index 0 is the object id
	 *         and index 1 is the object name, or <code>null</code> if none is
	 *         configured or it could not be resolved.
	 * @throws TVCException
	 *             Throws if failed to resolve object id
	 */
	public static String[] getPersonDefaultDesignResponsibility(String name) throws TVCException {
		// Both null and whitespace-only names become the transaction user, so the preference is
		// always read for a real user.
		if (StringUtils.isOnlyWhitespaceOrEmpty(name)) {
			name = TxManager.getLocalTxContext().getUser();
		}

		// Get the preference data from the person's property object
		UserPreferences up = UserPreferences.getInstance(name, true);
		// A blank preference returns null at once and never touches the cache.
		String value = up.getPreference("preference_DesignResponsibility");
		if (StringUtils.isOnlyWhitespaceOrEmpty(value)) {
			return null;
		}

		// Check if the value is in the cache
		String[] ret = RDO.get(value);
		// The comparison is by identity: only the shared marker array means "known unresolvable",
		// so a genuine empty result could not be mistaken for it.
		if (ret == StringUtils.EMPTY_STRING_ARRAY) {
			return null;
		}
		if (ret == null) {
			// Double-checked locking: the first read is unsynchronized for speed, and the recheck
			// inside the lock keeps two threads from parsing and resolving the same value twice.
			synchronized (RDO) {
				// Recheck, another thread may have added the value meanwhile
				ret = RDO.get(value);
				if (ret == null) {
					ret = parseDesignResponsibilityPreference(value);
					if (ret == null) {
						// Cache a marker for unresolvable values so they are not
						// parsed again
						ret = StringUtils.EMPTY_STRING_ARRAY;
					}
					// Set the result
					RDO.set(value, ret);
				}
			}
		}

		// Converts the marker back to null on the fast path and after a fresh insert alike, so
		// callers never see the marker.
		return ret == StringUtils.EMPTY_STRING_ARRAY ? null : ret;
	}

	/**
	 * Reads brace groups in order; for "{Part}{X-1}{A}" the first '}' at index 5 closes the group
	 * that began at index 1, giving type "Part", then name "X-1" and revision "A". Text outside
	 * braces and any fourth or later group is ignored.
	 */
	private static String[] parseDesignResponsibilityPreference(final String value) {

		String type = null;
		String name = null;
		String rev = null;

		char[] ch = value.toCharArray();
		int len = ch.length;

		int k = 0;
		int l = 0;
		for (int i = 0; i < len; i++) {
			if (ch[i] == '{') {
				// Mark the index
				k = i + 1;
			} else if (ch[i] == '}') {

				// Takes the text from just after the most recent '{' up to this '}'; a '}' with no
				// earlier '{' takes text from index 0.
				String s = new String(ch, k, i - k);

				switch (l) {
					case 0:
						type = s;
						break;
					case 1:
						name = s;
						break;
					case 2:
						rev = s;
						break;
				}

				l++;
			}
		}

		// Fewer than three closed groups leaves at least one part null, and the value is rejected
		// after a warning.
		if (type == null || name == null || rev == null) {
			if (logger.isEnabledFor(Level.WARN)) {
				logger.warn("Unable to parse string: '" + value
					+ "' (doesn't conform to the format: {T}{N}{R})");
			}
			return null;
		}

		try {

			// A null vault is passed to the object id lookup.
			String id = BusinessObjectUtils.getObjectId(type, name, rev, null);

			if (logger.isDebugEnabled()) {
				logger.debug("Parsed RDO from input string: '" + value
					+ "' [type=" + type
					+ ", name=" + name
					+ ", rev=" + rev
					+ ", objectId=" + id
					+ "]");
			}

			// A missing object gives null here, which the caller caches as the unresolvable
			// marker.
			if (id == null) {
				return null;
			}

			// Only the id and the name are returned; the type and revision are dropped.
			return new String[] {
				id,
				name,
			};

		} catch (TVCException t) {
			// The lookup failure is logged at debug level only and treated like an unresolvable
			// value, so it too is cached and not retried.
			logger.debug("Unable to get object id"
				+ " [type=" + type
				+ ", name=" + name
				+ ", rev=" + rev
				+ "]",
				t);
			return null;
		}
	}

	public static String getPersonObjectTypeName() {
		return AEFSchema.getPersonType();
	}

	/**
	 * Returns the object id of the person object associated with current user.
	 * 
	 * @return The object id of the business object that this person object
	 *         maps to.
	 * @throws TVCException
	 *             Throws if business object query fails
	 */
	public static String getPersonObjectID() throws TVCException {
		// The user comes from the transaction context bound to the current thread.
		String user = TxManager.getLocalTxContext().getUser();
		return getPersonObjectID(user);
	}

	public static String getPersonObjectID(final String name) throws TVCException {
		// A null name is rejected before the cache is touched.
		if (name == null) {
			throw new IllegalArgumentException("name argument may not be null");
		}

		// The whole check-query-store sequence runs under one lock, so each name is queried at
		// most once, but lookups for different names also wait on each other.
		synchronized (PERSON_OBJECT_ID_CACHE) {
			if (!PERSON_OBJECT_ID_CACHE.containsKey(name)) {
				String id = null;
				// The name is escaped for MQL; the revision wildcard with limit 1 returns one
				// match even if several revisions exist, and "dump |" prints the selected id as
				// the last '|'-separated field.
				String ret = MQLUtils.mql("escape temporary query businessobject \""
					+ getPersonObjectTypeName()
					+ "\" \""
					+ MQLUtils.escapeString(name)
					+ "\" *"
					+ " limit 1"
					+ " select id dump |");
				if (StringUtils.isOnlyWhitespaceOrEmpty(ret)) {
					logger.warn("No person businessobject for: " + name);
				} else {
					// The id is taken after the last '|'; for output "Person|alice|A|1.2.3" this
					// gives "1.2.3".
					int i = ret.lastIndexOf('|');
					if (i == -1) {
						logger.warn("No person businessobject for: " + name);
					} else {
						id = ret.substring(i + 1);
					}
				}

				// Null is stored too, so a missing person is cached as a null id.
				PERSON_OBJECT_ID_CACHE.set(name, id);
			}

			return PERSON_OBJECT_ID_CACHE.get(name);
		}
	}

	public String getAbsenceDelegate() {
		return absenceDelegate;
	}

	public Date getAbsenceEndDate() {
		return absenceEndDate;
	}

	public Date getAbsenceStartDate() {
		return absenceStartDate;
	}

	public String getAddress() {
		return address;
	}

	public String getCity() {
		return city;
	}

	public String getCountry() {
		return country;
	}

	public String getEmailAddress() {
		return emailAddress;
	}

	public String getFaxNumber() {
		return faxNumber;
	}

	public String getFileStoreSymbolicName() {
		return fileStoreSymbolicName;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getHomePhoneNumber() {
		return homePhoneNumber;
	}

	/**
	 * False when the attribute was absent, blank or anything other than "yes".
	 */
	public boolean getHostMeetings() {
		return hostMeetings;
	}

	public boolean getIconMail() {
		return iconMail;
	}

	public String getJtViewerType() {
		return jtViewerType;
	}

	/**
	 * Null when the attribute was absent or blank.
	 */
	public Date getLastLoginDate() {
		return lastLoginDate;
	}

	public String getLastName() {
		return lastName;
	}

	public String getLoginType() {
		return loginType;
	}

	public String getMeetingKey() {
		return meetingKey;
	}

	/**
	 * Returned exactly as stored in the attribute; this class does no decoding.
	 */
	public String getMeetingPassword() {
		return meetingPassword;
	}

	public String getMeetingUsername() {
		return meetingUsername;
	}

	public String getMiddleName() {
		return middleName;
	}

	public String getName() {
		return name;
	}

	public String getObjectId() {
		return objectId;
	}

	public String getPagerNumber() {
		return pagerNumber;
	}

	public String getPostalCode() {
		return postalCode;
	}

	public String getPreferences() {
		return preferences;
	}

	public String getStateRegion() {
		return stateRegion;
	}

	public String getSubscriptionLevel() {
		return subscriptionLevel;
	}

	public String getWebSite() {
		return webSite;
	}

	public String getWorkPhoneNumber() {
		return workPhoneNumber;
	}

	/**
	 * Private so instances come only from newInstance, which always calls load before returning.
	 */
	private Person() {}

	/**
	 * Selecting "attribute.value" returns one key per attribute in the form "attribute[Name]", so
	 * the loop finds each attribute by parsing its key rather than by a fixed select list.
	 */
	protected void load(final String objectId) throws TVCException {
		StringList sl = new StringList();
		sl.add("name");
		sl.add("attribute.value");

		BusinessObjectWithSelect bows = BusinessObjectUtils.select(objectId, sl);
		// reset runs only after the select has returned, so a failing select leaves the previous
		// field values untouched.
		reset();

		Iterator<String> i = bows.getSelectKeys().iterator();
		while (i.hasNext()) {
			String key = i.next();
			String value = bows.getSelectData(key);

			// An attribute key whose name cannot be extracted is skipped with a debug message
			// instead of failing the load.
			if (key.startsWith("attribute[")) {
				String attr = parseToken(key);
				if (attr == null) {
					if (logger.isDebugEnabled()) {
						logger.debug("Not able to extract attribute name from select key: " + key);
					}
					continue;
				}

				if (attr.equals(AEFSchema.getLastNameAttribute())) {
					lastName = value;
				} else if (attr.equals(AEFSchema.getFirstNameAttribute())) {
					firstName = value;
				} else if (attr.equals(AEFSchema.getMiddleNameAttribute())) {
					middleName = value;
				} else if (attr.equals(AEFSchema.getWorkPhoneNumberAttribute())) {
					workPhoneNumber = value;
				} else if (attr.equals(AEFSchema.getHomePhoneNumberAttribute())) {
					homePhoneNumber = value;
				} else if (attr.equals(AEFSchema.getPagerNumberAttribute())) {
					pagerNumber = value;
				} else if (attr.equals(AEFSchema.getEmailAddressAttribute())) {
					emailAddress = value;
				} else if (attr.equals(AEFSchema.getFaxNumberAttribute())) {
					faxNumber = value;
				} else if (attr.equals(AEFSchema.getWebSiteAttribute())) {
					webSite = value;
				} else if (attr.equals(AEFSchema.getAddressAttribute())) {
					address = value;
				} else if (attr.equals(AEFSchema.getCityAttribute())) {
					city = value;
				} else if (attr.equals(AEFSchema.getStateRegionAttribute())) {
					stateRegion = value;
				} else if (attr.equals(AEFSchema.getCountryAttribute())) {
					country = value;
				} else if (attr.equals(AEFSchema.getPostalCodeAttribute())) {
					postalCode = value;
				} else if (attr.equals(AEFSchema.getPreferencesAttribute())) {
					preferences = value;
				} else if (attr.equals(AEFSchema.getHostMeetingsAttribute())) {
					// Booleans are derived from string values here; any value other than "yes"
					// gives false.
					hostMeetings = "yes".equalsIgnoreCase(value);
				} else if (attr.equals(AEFSchema.getMeetingUsernameAttribute())) {
					meetingUsername = value;
				} else if (attr.equals(AEFSchema.getMeetingPasswordAttribute())) {
					meetingPassword = value;
				} else if (attr.equals(AEFSchema.getMeetingKeyAttribute())) {
					meetingKey = value;
				} else if (attr.equals(AEFSchema.getSubscriptionLevelAttribute())) {
					subscriptionLevel = value;
				} else if (attr.equals(AEFSchema.getLoginTypeAttribute())) {
					loginType = value;
				} else if (attr.equals(AEFSchema.getLastLoginDateAttribute())) {
					lastLoginDate = parseDate(value);
				} else if (attr.equals(AEFSchema.getIconMailAttribute())) {
					iconMail = "true".equalsIgnoreCase(value);
				} else if (attr.equals(AEFSchema.getJTViewerTypeAttribute())) {
					jtViewerType = value;
				} else if (attr.equals(AEFSchema.getAbsenceDelegateAttribute())) {
					absenceDelegate = value;
				} else if (attr.equals(AEFSchema.getAbsenceEndDateAttribute())) {
					absenceEndDate = parseDate(value);
				} else if (attr.equals(AEFSchema.getAbsenceStartDateAttribute())) {
					absenceStartDate = parseDate(value);
				} else if (attr.equals(AEFSchema.getFileStoreSymbolicNameAttribute())) {
					fileStoreSymbolicName = value;
				} else {
					if (logger.isDebugEnabled()) {
						logger.debug("Unhandled attribute: " + attr);
					}
					continue;
				}

			} else if ("name".equals(key)) {
				name = value;
			} else {
				if (logger.isDebugEnabled()) {
					logger.debug("Unhandled select key: " + key);
				}
				continue;
			}

		}

		// Set after the loop so that a loaded object id always goes with a complete set of fields.
		this.objectId = objectId;
	}

	/**
	 * Clears every field to its unloaded value, with the two booleans back to false, so values
	 * from an earlier load cannot leak into attributes that are missing now.
	 */
	protected void reset() {
		objectId = null;
		name = null;
		lastName = null;
		firstName = null;
		middleName = null;
		workPhoneNumber = null;
		homePhoneNumber = null;
		pagerNumber = null;
		emailAddress = null;
		faxNumber = null;
		webSite = null;
		address = null;
		city = null;
		stateRegion = null;
		country = null;
		postalCode = null;
		preferences = null;
		hostMeetings = false;
		meetingUsername = null;
		meetingPassword = null;
		meetingKey = null;
		subscriptionLevel = null;
		loginType = null;
		lastLoginDate = null;
		iconMail = false;
		jtViewerType = null;
		absenceDelegate = null;
		absenceEndDate = null;
		absenceStartDate = null;
		fileStoreSymbolicName = null;
	}

	/**
	 * Returns the text between the first '[' and the next ']'; for "attribute[First Name]" this is
	 * "First Name", and a key missing either bracket gives null.
	 */
	private static String parseToken(final String selectKey) {
		int begin = selectKey.indexOf('[');
		if (begin == -1) {
			return null;
		}
		int end = selectKey.indexOf(']', begin + 1);
		if (end == -1) {
			return null;
		}
		return selectKey.substring(begin + 1, end);
	}

	/**
	 * Blank or whitespace-only input gives null instead of being passed to DateUtils.parse.
	 */
	private static Date parseDate(final String value) {
		if (StringUtils.isOnlyWhitespaceOrEmpty(value)) {
			return null;
		}

		return DateUtils.parse(value);
	}

}
