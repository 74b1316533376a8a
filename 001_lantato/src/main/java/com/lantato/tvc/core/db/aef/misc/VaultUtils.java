/*
 * Resolves which vaults a search should cover, turning a vault spec (a pseudo-value or a
 * comma-separated list) into real vault names. getDefaultVaultSetting picks the spec from the
 * user's SearchDefaultVaults preference, then the system property, then ALL_VAULTS.
 * getVaults(String) turns that spec into a list, either by reading vault fields of the current
 * person's object through cached select statements or by filtering explicit names against the
 * vaults that exist. The two select lists are built from macros on first use, under the class
 * lock, and then reused.
 */
package com.lantato.tvc.core.db.aef.misc;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.BusinessObjectUtils;
import com.lantato.tvc.core.db.MQLUtils;
import com.lantato.tvc.core.db.aef.macro.SelectExpressionMacroResolver;
import com.lantato.tvc.core.db.aef.naming.Naming;
import com.lantato.tvc.core.db.aef.properties.SystemProperties;
import com.lantato.tvc.core.db.aef.types.Person;
import com.lantato.tvc.core.db.transaction.TxManager;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.log4j.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import matrix.db.BusinessObject;
import matrix.db.BusinessObjectWithSelect;
import matrix.db.Vault;
import matrix.util.StringList;

public class VaultUtils {

	private static final Logger logger = Logger.getLogger(VaultUtils.class);

	/**
	 * Pseudo-vault to define all vaults
	 */
	public static final String STR_ALL = "ALL_VAULTS";

	/**
	 * Pseudo-value for user property SearchDefaultVaults
	 */
	public static final String STR_LOCAL = "LOCAL_VAULTS";

	/**
	 * Pseudo-value for user property SearchDefaultVaults
	 */
	public static final String STR_DEFAULT = "DEFAULT_VAULT";

	/**
	 * Prefix of an explicit, comma separated vault selection
	 */
	public static final String STR_SELECTED = "SELECTED:";

	public static final String DEFAULT_SEARCH_VAULT_SYSTEM_PROPERTY = "emxFramework.DefaultSearchVaults";

	/**
	 * Built lazily by getSelectAllVaultStmts and getSelectLocalVaultStmts and then shared by all
	 * callers; nothing in this class resets them.
	 */
	private static StringList selectAllVaultStmts = null;
	private static StringList selectLocalVaultStmts = null;

	private VaultUtils() {

	}

	/**
	 * Returns the raw spec string, not vault names. The person property wins, then the system
	 * property, and if neither gives a value the result is STR_ALL. A preference that exists but
	 * holds null falls through to the system property.
	 */
	public static String getDefaultVaultSetting() throws TVCException {
		UserPreferences prefs = UserPreferences.getInstance();

		String vault = null;

		/*
		 * Get the value from the person property, if available. Otherwise default to system property
		 */

		if (prefs.hasPreference("property_SearchDefaultVaults")) {
			/*
			 * Person property
			 */
			vault = (String) prefs.getPreference("property_SearchDefaultVaults");
			if (logger.isDebugEnabled()) {
				logger.debug("Got default vault setting from person property [vault=" + vault + "]");
			}
		}

		if (vault == null) {

			SystemProperties systemProps = SystemProperties.getSystemProperties();
			vault = systemProps.getProperty(DEFAULT_SEARCH_VAULT_SYSTEM_PROPERTY);

			if (logger.isDebugEnabled()) {
				logger.debug("Got default vault setting from system setting [vault=" + vault + "]");
			}
		}

		if (vault == null) {
			vault = STR_ALL;

			if (logger.isDebugEnabled()) {
				logger.debug("Could not find a default vault setting  using the default value (" + STR_ALL + ")");
			}
		}

		return vault;
	}

	/**
	 * Get the default vault to use for searching.
	 * 
	 * @throws TVCException
	 */
	public static List<String> getDefaultVaults() throws TVCException {
		String spec = getDefaultVaultSetting();
		// For DEFAULT_VAULT the result is only the vault of the current transaction context, so
		// the list is empty when the context has no vault.
		if (spec == null || spec.equals(STR_DEFAULT)) {
			List<String> l = new ArrayList<String>(1);
			Vault v = TxManager.getLocalTxContext().getContext().getVault();
			if (v != null) {
				l.add(v.getName());
			}

			return l;
		} else {
			// Any other spec goes to getVaults. This cannot loop back here, because getVaults only
			// calls getDefaultVaults for DEFAULT_VAULT, and that case is answered above.
			return getVaults(getDefaultVaultSetting());
		}
	}

	public static List<String> getVaults(String vaultSpec) throws TVCException {
		List<String> retval = null;

		// A null spec is treated like ALL_VAULTS.
		if (vaultSpec == null || vaultSpec.equals(STR_ALL)) {
			retval = getAllVaults();
		} else if (vaultSpec.equals(STR_LOCAL)) {
			retval = getLocalVaults();
		} else if (vaultSpec.equals(STR_DEFAULT)) {
			retval = getDefaultVaults();
		} else {
			// Explicit list: each entry is translated with Naming.getRealName, given the raw name
			// as its second argument. It is kept only if it is among the existing vault names. For
			// example, "SELECTED:A,B" drops the prefix, splits into A and B, and silently omits
			// whichever does not exist; duplicates are not removed.
			String[] existingVaults = com.lantato.tvc.core.db.VaultUtils.getVaultNames();
			if (vaultSpec.startsWith(STR_SELECTED)) {
				vaultSpec = vaultSpec.substring(STR_SELECTED.length());
			}

			String[] vaultNames = StringUtils.split(vaultSpec, ",");

			Naming naming = Naming.getInstance();
			retval = new ArrayList<String>();
			for (int i = 0; vaultNames != null && i < vaultNames.length; i++) {
				String name = naming.getRealName(vaultNames[i], vaultNames[i]);
				if (StringUtils.contains(existingVaults, name)) {
					retval.add(name);
				}
			}
		}

		// The logged vaultSpec is the value after the SELECTED: prefix was stripped.
		if (logger.isDebugEnabled()) {
			logger.debug("Vaults retreived are '" + retval.toString() + "' [vaultSpec=" + vaultSpec + "]");
		}

		return retval;
	}

	/**
	 * Get the local vaults of the current tx context user.
	 * 
	 * @throws TVCException
	 */
	public static List<String> getLocalVaults() throws TVCException {
		return getVaults(getSelectLocalVaultStmts());
	}

	/**
	 * Get all the local vaults of the current tx context user.
	 * <p>
	 * </p>
	 * This method will use the collaboration partner relationship to get also the vaults of employees this use has made as collaboration partner
	 * 
	 * @throws TVCException
	 */
	public static List<String> getAllVaults() throws TVCException {
		return getVaults(getSelectAllVaultStmts());
	}

	/**
	 * Selects the given expressions on the current person's business object. Every returned value
	 * is split on the delimiter string ",~", and each piece is resolved through Naming. Names are
	 * added in first-seen order without duplicates, so a vault that is both the employer's vault
	 * and one of its secondary vaults appears once. Pieces whose resolution throws are skipped.
	 */
	private static List<String> getVaults(StringList selectStmts) throws TVCException {
		List<String> vaultNames = new ArrayList<String>();
		Naming naming = Naming.getInstance();

		BusinessObject bo = BusinessObjectUtils.newBusinessObject(Person.getPersonObjectID());
		BusinessObjectWithSelect bows = BusinessObjectUtils.select(bo, selectStmts);

		List<?> keys = bows.getSelectKeys();
		for (int i = 0; i < keys.size(); i++) {
			String key = (String) keys.get(i);
			List<?> values = bows.getSelectDataList(key);
			for (int j = 0; j < values.size(); j++) {
				String value = (String) values.get(j);
				String[] names = StringUtils.split(value, ",~");
				for (String rawName : names) {
					try {
						String name = naming.getRealName(rawName, rawName);
						if (!vaultNames.contains(name)) {
							vaultNames.add(name);
						}
					} catch (TVCException e) {
						// names that cannot be resolved are skipped
					}
				}
			}
		}

		return vaultNames;
	}

	/**
	 * Runs one MQL query per name and stores the raw dump output as the description. Repeated
	 * names collapse into one key, and the HashMap keeps no order.
	 */
	public static Map<String, String> getVaultDescriptions(List<String> vaultNames) throws TVCException {
		Map<String, String> vaultDescriptions = new HashMap<String, String>();

		for (int i = 0; i < vaultNames.size(); i++) {
			String value = (String) vaultNames.get(i);
			vaultDescriptions.put(value, MQLUtils.mql("escape pri vault \"" + MQLUtils.escapeString(value) + "\" select description dump"));
		}

		return vaultDescriptions;
	}

	private static StringList getSelectLocalVaultStmts() throws TVCException {

		if (selectLocalVaultStmts == null) {
			synchronized (VaultUtils.class) {
				// Checked again inside the class lock so that threads that passed the first check
				// together build the list only once.
				if (selectLocalVaultStmts == null) {
					List<String> macros = new ArrayList<String>(2);

					/*
					 * Use macros to select local vault
					 */
					macros.add("$<to[relationship_Employee].from.vault>");
					// Local vaults are the vault and the secondary vaults of the organization the
					// person is an employee of.
					macros.add("$<to[relationship_Employee].from.attribute[attribute_SecondaryVaults]>");

					selectLocalVaultStmts = resolveMacros(macros);
				}
			}
		}

		return selectLocalVaultStmts;

	}

	private static StringList getSelectAllVaultStmts() throws TVCException {

		if (selectAllVaultStmts == null) {
			synchronized (VaultUtils.class) {
				if (selectAllVaultStmts == null) {
					List<String> macros = new ArrayList<String>(4);

					/*
					 * Use macros to select all vaults
					 */
					macros.add("$<to[relationship_Employee].from.vault>");
					macros.add("$<to[relationship_Employee].from.attribute[attribute_SecondaryVaults]>");
					// All vaults adds the same two selections for every organization that is a
					// collaboration partner of the employer.
					macros.add("$<to[relationship_Employee].from.to[relationship_CollaborationPartner].from.vault>");
					macros.add("$<to[relationship_Employee].from.to[relationship_CollaborationPartner].from.attribute[attribute_SecondaryVaults]>");

					selectAllVaultStmts = resolveMacros(macros);
				}
			}
		}

		return selectAllVaultStmts;
	}

	/**
	 * Each macro is parsed into a plain select expression, in the order given.
	 */
	private static StringList resolveMacros(List<String> macros) throws TVCException {
		StringList resolvedMacros = new StringList(4);
		/*
		 * Resolve all macros
		 */
		for (int i = 0; i < macros.size(); i++) {
			String macro = macros.get(i);
			resolvedMacros.addElement(SelectExpressionMacroResolver.parse(macro));
		}

		return resolvedMacros;
	}

}
