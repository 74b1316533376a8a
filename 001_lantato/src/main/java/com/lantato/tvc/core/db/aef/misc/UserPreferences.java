/*
 * Caches per-user string preferences taken from the properties on a person whose names begin with
 * "preference_" or "property_", one instance per user name in a shared ObjectCache. getInstance
 * creates an instance under a lock on the cache and loads it when reload is requested or it has
 * never loaded. setPreference writes through: keys registered in USE_MATRIX_ONE_API are first
 * tried through a reflective PersonUtil setter, others (and failed attempts) are stored directly
 * as a property in a privileged transaction, then the in-memory map is updated. The getters read
 * only the cached map.
 */
package com.lantato.tvc.core.db.aef.misc;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.PropertyUtils;
import com.lantato.tvc.core.db.transaction.TxContext;
import com.lantato.tvc.core.db.transaction.TxExecAction;
import com.lantato.tvc.core.db.transaction.TxManager;
import com.lantato.tvc.core.util.ObjectCache;
import com.lantato.tvc.core.util.reflect.StaticMethodCall;
import com.lantato.tvc.log4j.Logger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import matrix.db.Context;

/**
 * Cached preferences of a user, read from the "preference_" and "property_"
 * properties on the person.
 * 
 * Some preferences reuse the built-in MatrixOne method calls to store new
 * values when clients change a value in this cache. Otherwise, the user
 * property is directly updated.
 */
public class UserPreferences {

	/**
	 * Object kind passed to PropertyUtils both when listing and when setting properties, so reads
	 * and writes target the same person.
	 */
	private static final String PERSON = "person";

	public static final String COMMAND = "preference_Command";

	public static final String MENU = "preference_Menu";

	public static final String PAGINATION_RANGE = "preference_PaginationRange";

	public static final String PAGINATION_ON = "preference_PaginationOn";

	public static final String RECORD_SEPARATOR = "preference_RecordSeparator";

	public static final String FIELD_SEPARATOR = "preference_FieldSeparator";

	public static final String REMOVE_CARRIAGE_RETURNS = "preference_RemoveCarriageReturns";

	public static final String EXPORT_FORMAT = "preference_ExportFormat";

	public static final String SEARCH_DEFAULT_VAULTS = "property_SearchDefaultVaults";

	public static final String TABLE_LAYOUT = "property_TVCTableLayout";

	public static final String TABLE_HEADER_REPEAT_INTERVAL = "property_TVCTableHeaderRepeatInterval";

	public static final String STRUCTURE_GUI_LAYOUT = "property_TVCStructureGUILayout";

	public static final String STRUCTURE_NAVIGATION_BUTTON_POSITION = "property_TVCStructureNavButtonPos";

	public static final String DESIGN_RESPONSIBILITY = "preference_DesignResponsibility";

	public static final String OFFICE_INTEGRATION_ENABLED = "preference_TVCOfficeIntegrationEnabled";

	public static final String EXPORT_TO_ZIP_FILE = "preference_TVCExportToZipFile";

	public static final String DAYLIGHT_SAVING = "preference_DaylightSaving";

	public static final String TIME_ZONE = "preference_TimeZone";

	/** Inline notification property name. */
	public static final String NOTIFICATION_INLINE = "preference_NotificationInline";

	/** Web notification property name. */
	public static final String NOTIFICATION_WEB = "preference_NotificationWeb";

	private static final Logger logger = Logger.getLogger(UserPreferences.class);

	/**
	 * Shared by every getInstance call; entries are keyed by user name.
	 */
	private static final ObjectCache<String, UserPreferences> CACHE = new ObjectCache<String, UserPreferences>(
			"userPrefs", 2);

	/**
	 * Uses the current transaction's user and always reloads, so each call re-reads the person's
	 * properties.
	 */
	public static UserPreferences getInstance() throws TVCException {
		return getInstance(TxManager.getLocalTxContext().getUser(), true);
	}

	public static UserPreferences getInstance(final boolean reload)
			throws TVCException {
		return getInstance(TxManager.getLocalTxContext().getUser(), reload);
	}

	public static UserPreferences getInstance(final String userName,
			final boolean reload) throws TVCException {
		// The first lookup is unlocked; the second, under the CACHE lock, makes sure two threads
		// asking for the same new user store a single instance.
		UserPreferences prefs = CACHE.get(userName);
		if (prefs == null) {
			synchronized (CACHE) {
				prefs = CACHE.get(userName);
				if (prefs == null) {
					prefs = new UserPreferences(userName);
					CACHE.set(userName, prefs);
				}
			}
		}
		// A new instance starts with loaded false, so it is loaded here even when reload is false;
		// loading locks the instance, not CACHE.
		if (reload || !prefs.isLoaded()) {
			prefs.load();
		}
		return prefs;
	}

	private final String name;

	private boolean loaded = false;

	/**
	 * Holds only prefixed properties with non-null values; cleared and refilled on each load.
	 */
	private final Map<String, String> preferences;

	private UserPreferences(final String name) {
		this.name = name;
		this.preferences = new HashMap<String, String>();
	}

	private synchronized boolean isLoaded() {
		return loaded;
	}

	private synchronized void load() throws TVCException {
		// Clearing first drops entries for properties removed from the person since the last load.
		preferences.clear();
		if (logger.isDebugEnabled()) {
			logger.debug("Loading user preferences for \"" + name + "\"");
		}
		final Map<String, PropertyUtils.Property> props = PropertyUtils.listPropertiesOn(
				PERSON, name);
		for (Iterator<PropertyUtils.Property> i = props.values().iterator(); i.hasNext();) {
			final PropertyUtils.Property property = i.next();
			if ((property.name != null)
					&& (property.name.startsWith("preference_") || property.name
							.startsWith("property_"))) {
				// Null values are skipped, so hasPreference and a null from getPreference agree
				// that the key is absent.
				if (property.value == null) {
					continue;
				}
				preferences.put(property.name, property.value);
			}
		}
		// Set only after the loop completes; if listing the properties throws, a new instance
		// stays unloaded and the next getInstance tries again.
		loaded = true;
	}

	public final String getName() {
		return name;
	}

	public final void setPreference(final String preference, final String value)
			throws TVCException {
		// Falls back to a direct property write when no API setter is registered or available, the
		// user is not the current transaction user, or the setter throws; the cache is updated
		// only if no TVCException escapes.
		if (!setPreferenceUsingMatrixOneAPI(name, preference, value)) {
			setPreference(name, preference, value);
		}
		preferences.put(preference, value);
	}

	private static void setPreference(final String user,
			final String preference, final String value) throws TVCException {
		// The property write runs through TxManager.doPrivileged rather than directly on the
		// caller's context.
		TxManager.doPrivileged(new TxExecAction() {
			@Override
			public void exec() throws Exception {
				PropertyUtils.setPropertyOn(PERSON, user, preference, value);
			}
		});
		if (logger.isDebugEnabled()) {
			logger.debug("Stored user preference [user=" + user
					+ ", preference=" + preference + ", value=" + value + "]");
		}
	}

	/**
	 * Built once during class initialization; it stays empty when PersonUtil cannot be loaded, and
	 * then every setPreference uses the direct property write.
	 */
	private static final Map<String, StaticMethodCall> USE_MATRIX_ONE_API = initUseMatrixOneAPI();

	private static Map<String, StaticMethodCall> initUseMatrixOneAPI() {
		final Map<String, StaticMethodCall> m = new HashMap<String, StaticMethodCall>();
		Class<?> PersonUtil = null;
		try {
			PersonUtil = Class.forName("com.matrixone.apps.domain.util.PersonUtil");
		} catch (ClassNotFoundException e) {
			logger.debug(e, e);
		}
		if (PersonUtil != null) {
			// Each registered setter is looked up with a (Context, String) signature, matching the
			// call with the transaction context and the new value.
			final Class<?>[] params = new Class<?>[] { Context.class,
					String.class, };
			m.put(RECORD_SEPARATOR, new StaticMethodCall(PersonUtil,
					"setRecordSeparator", params));
			m.put(FIELD_SEPARATOR, new StaticMethodCall(PersonUtil,
					"setFieldSeparator", params));
			m.put(REMOVE_CARRIAGE_RETURNS, new StaticMethodCall(PersonUtil,
					"setRemoveCarriageReturns", params));
			m.put(EXPORT_FORMAT, new StaticMethodCall(PersonUtil,
					"setExportFormat", params));
		}
		return m;
	}

	private static boolean setPreferenceUsingMatrixOneAPI(final String user,
			final String preference, final String value) {
		StaticMethodCall method = USE_MATRIX_ONE_API.get(preference);
		if ((method == null) || !method.available()) {
			return false;
		}
		final TxContext txc = TxManager.getLocalTxContext();
		// The API setters receive only the current context, so they are used only when the target
		// user is that context's user; preferences of other users go through the property route.
		if (!txc.getUser().equals(user)) {
			return false;
		}
		try {
			method.call(txc.getContext(), value);
		} catch (Exception e) {
			logger.error(
					"Failed to store a user preference using MatrixOne APIs [user="
							+ user + ", preference=" + preference + ", value="
							+ value + "]", e);
			return false;
		}
		if (logger.isDebugEnabled()) {
			logger.debug("Stored user preference using MatrixOne API [user="
					+ user + ", preference=" + preference + ", value=" + value
					+ "]");
		}
		return true;
	}

	public final String getPreference(final String name) {
		return preferences.get(name);
	}

	public final String getPreference(final String name,
			final String defaultValue) {
		String value = getPreference(name);
		if (value == null) {
			value = defaultValue;
		}
		return value;
	}

	public Boolean getPreferenceAsBoolean(final String name) {
		String s = getPreference(name);
		if (s == null) {
			return null;
		}
		// Only the exact lowercase "true" gives TRUE; "TRUE", "yes" or "1" all give FALSE.
		if ("true".equals(s)) {
			return Boolean.TRUE;
		}
		return Boolean.FALSE;
	}

	public Boolean getPreferenceAsBoolean(final String name,
			final boolean defaultValue) {
		String s = getPreference(name);
		if (s == null) {
			// The primitive default is autoboxed, so this overload never returns null.
			return defaultValue;
		}
		if ("true".equals(s)) {
			return Boolean.TRUE;
		}
		return Boolean.FALSE;
	}

	public Integer getPreferenceAsInteger(final String name) {
		String s = getPreference(name);
		if (s == null) {
			return null;
		}
		try {
			// Trimming lets " 20 " parse to 20; unparsable text such as "abc" returns null, the
			// same as a missing preference.
			return Integer.valueOf(s.trim());
		} catch (NumberFormatException nfe) {
			return null;
		}
	}

	public final boolean hasPreference(final String name) {
		return preferences.containsKey(name);
	}

	@Override
	public int hashCode() {
		// XOR over the name, keys and values does not depend on iteration order, so instances that
		// are equal by name and map contents get the same hash.
		int hash = name.hashCode();
		String key;
		for (Iterator<String> i = preferences.keySet().iterator(); i.hasNext();) {
			key = i.next();
			hash ^= key.hashCode();
			hash ^= preferences.get(key).hashCode();
		}
		return hash;
	}

	@Override
	public boolean equals(final Object o) {
		if (o == this) {
			return true;
		}
		if (!(o instanceof UserPreferences)) {
			return false;
		}
		UserPreferences other = (UserPreferences) o;
		// Compares the user name and the full cached map; the loaded flag is not part of equality.
		if (name.equals(other.name)) {
			return preferences.equals(other.preferences);
		}
		return false;
	}

	@Override
	public String toString() {
		return getClass().getName() + " [name=" + name + ", preferences={"
				+ preferences + "}]";
	}

}
