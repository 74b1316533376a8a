/*
 * Loads system-wide database settings once from the output of the MQL command "list system" and
 * exposes them as read-only values. The constructor parses lines of the form key=value, starting
 * from built-in defaults and overriding only the keys it recognises with values it can parse.
 * getInstance creates the single instance on first use inside TxManager.doPrivilegedNoThrow and
 * caches it for all later callers.
 */
package com.lantato.tvc.core.db;

import com.lantato.tvc.core.db.transaction.TxAction;
import com.lantato.tvc.core.db.transaction.TxManager;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.log4j.Logger;

/**
 * This class is lazy instantiated, meaning that the database will not be queried until the first user of this class arrives
 */
public class SystemSettings {

	private static final Logger logger = Logger.getLogger(SystemSettings.class);
	
	/**
	 * Cached singleton, assigned once by getInstance.
	 */
	private static SystemSettings instance;

	private final boolean history;
	private final boolean updateSetsOnVaultChange;
	private final char decimalSymbol;
	private final boolean tidyFiles;
	private final boolean privilegedBusinessAdmin;
	private final boolean emptyNameAllowed;
	private final boolean caseSensitive;
	private final boolean dbServerTimezoneFromDb;
	private final boolean persistentForeignIds;
	
	/**
	 * A failed MQL call leaves arr null, so the object is still built, with every setting at its
	 * default.
	 */
	private SystemSettings() {
		String[] arr = null;
		try {
			arr = StringUtils.split(MQLUtils.mql("list system"), "\r\n");
		} catch (Exception e) {
			logger.warn("Unable to load system settings from the database!", e);
		}
		boolean history = true;					// History
		boolean updateSetsOnVaultChange = true;	// change vault update sets setting
		char decimalSymbol = '.';				// DecimalSymbol
		boolean tidyFiles = false;				// TidyFiles
		boolean privilegedBusinessAdmin = true;	// privilegedBusinessAdmin
		boolean emptyNameAllowed = false;		// empty name allowed
		boolean caseSensitive = true;			// CaseSensitive
		boolean dbServerTimezoneFromDb = false;	// DbServerTimezoneFromDb
		boolean persistentForeignIds = true;	// PersistentForeignIds
		
		// Keys match case-insensitively after trimming, lines without '=' and unknown keys are
		// skipped, and a later line with the same key overrides an earlier one. For example, the
		// line "History = Off" gives key History and value Off, so history becomes false.
		if (arr != null) {
			for (String item : arr) {
				int index = item.indexOf('=');
				if (index != -1) {
					String key = item.substring(0, index).trim();
					String value = item.substring(index + 1).trim();
					if ("History".equalsIgnoreCase(key)) {
						history = toBoolean(value, history);
					} else if ("change vault update sets setting".equalsIgnoreCase(key)) {
						updateSetsOnVaultChange = toBoolean(value, updateSetsOnVaultChange);
					} else if ("DecimalSymbol".equalsIgnoreCase(key)) {
						// Only the first character counts, and it must be '.' or ','. A value of
						// ";" falls back to '.', while an empty value keeps the current symbol.
						decimalSymbol = validateDecimalSymbol(toChar(value, decimalSymbol));
					} else if ("TidyFiles".equalsIgnoreCase(key)) {
						tidyFiles = toBoolean(value, tidyFiles);
					} else if ("privilegedBusinessAdmin".equalsIgnoreCase(key)) {
						privilegedBusinessAdmin = toBoolean(value, privilegedBusinessAdmin);
					} else if ("empty name allowed".equalsIgnoreCase(key)) {
						emptyNameAllowed = toBoolean(value, emptyNameAllowed);
					} else if ("CaseSensitive".equalsIgnoreCase(key)) {
						caseSensitive = toBoolean(value, caseSensitive);
					} else if ("DbServerTimezoneFromDb".equalsIgnoreCase(key)) {
						dbServerTimezoneFromDb = toBoolean(value, dbServerTimezoneFromDb);
					} else if ("PersistentForeignIds".equalsIgnoreCase(key)) {
						persistentForeignIds = toBoolean(value, persistentForeignIds);
					}
				}
			}
		}
		
		// Locals are gathered first because each final field may be assigned only once, and that
		// can only happen after all lines are parsed.
		this.history = history;
		this.updateSetsOnVaultChange = updateSetsOnVaultChange;
		this.decimalSymbol = decimalSymbol;
		this.tidyFiles = tidyFiles;
		this.privilegedBusinessAdmin = privilegedBusinessAdmin;
		this.emptyNameAllowed = emptyNameAllowed;
		this.caseSensitive = caseSensitive;
		this.dbServerTimezoneFromDb = dbServerTimezoneFromDb;
		this.persistentForeignIds = persistentForeignIds;
		
		if (logger.isDebugEnabled()) {
			logger.debug(toString());
		}
	}
	
	public boolean isHistoryEnabled() {
		return history;
	}

	public boolean isUpdateSetsOnVaultChange() {
		return updateSetsOnVaultChange;
	}

	public char getDecimalSymbol() {
		return decimalSymbol;
	}
	
	public boolean isTidyFiles() {
		return tidyFiles;
	}
	
	public boolean isPrivilegedBusinessAdmin() {
		return privilegedBusinessAdmin;
	}
	
	public boolean isEmptyNameAllowed() {
		return emptyNameAllowed;
	}
	
	public boolean isCaseSensitive() {
		return caseSensitive;
	}
	
	public boolean isCaseInsensitive() {
		return !caseSensitive;
	}
	
	public boolean isDbServerTimezoneFromDb() {
		return dbServerTimezoneFromDb;
	}
	
	public boolean isPersistentForeignIds() {
		return persistentForeignIds;
	}

	private static char validateDecimalSymbol(char ch) {
		if (ch != '.' && ch != ',') {
			return '.';
		} else {
			return ch;
		}
	}

	private static char toChar(String value, char defaultValue) {
		if (value.length() > 0) {
			return value.charAt(0);
		}
		return defaultValue;
	}

	/**
	 * Accepts on/off and true/false, ignoring case; anything else, such as "yes", returns
	 * defaultValue. The constructor passes the setting's current value as the default, so an
	 * unreadable entry leaves that setting unchanged.
	 */
	private static boolean toBoolean(String value, boolean defaultValue) {
		if ("on".equalsIgnoreCase(value)) {
			return true;
		} else if ("off".equalsIgnoreCase(value)) {
			return false;
		} else if ("true".equalsIgnoreCase(value)) {
			return true;
		} else if ("false".equalsIgnoreCase(value)) {
			return false;
		}
		return defaultValue;
	}
	
	/**
	 * Lists each setting under the key spelling matched in the constructor, with booleans shown as
	 * On or Off.
	 */
	public String toString() {
		String prefix = "\n    ";
		return "SystemSettings={"
			+ prefix + "History=" + onoff(history) 
			+ prefix + "change vault update sets setting=" + onoff(updateSetsOnVaultChange)
			+ prefix + "DecimalSymbol=" + decimalSymbol
			+ prefix + "TidyFiles=" + onoff(tidyFiles)
			+ prefix + "privilegedBusinessAdmin=" + onoff(privilegedBusinessAdmin)
			+ prefix + "empty name allowed=" + onoff(emptyNameAllowed)
			+ prefix + "CaseSensitive=" + onoff(caseSensitive)
			+ prefix + "DbServerTimezoneFromDb=" + onoff(dbServerTimezoneFromDb)
			+ prefix + "PersistentForeignIds=" + onoff(persistentForeignIds)
			+ "\n}";
	}
	
	private static String onoff(boolean value) {
		return value ? "On" : "Off";
	}
	
	/**
	 * Double-checked creation: the second null test inside the lock stops a thread that waited on
	 * the lock from building a second instance.
	 */
	public static SystemSettings getInstance() {
		if (instance == null) {
			synchronized (SystemSettings.class) {
				if (instance == null) {
					instance = TxManager.doPrivilegedNoThrow(new TxAction<SystemSettings>() {
						public SystemSettings run() throws Exception {
							return new SystemSettings();
						}
					});
				}
			}
		}
		return instance;
	}
	
	
}
