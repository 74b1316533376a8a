/*
 * Maps between symbolic names and real admin object names, using properties stored on a registry
 * admin object, usually a program. Static factories hand out one shared instance per admin type
 * and name, and the cache policy property chooses whether that instance is uncached, a SoftCache
 * or a StrongCache. The default instance comes from the first configured registration program that
 * exists in the database; if none exists, a FallBack is used that resolves nothing. Lookups call
 * getRealName or getSymbolicName. When enabled, prefix validation rejects names that cannot be
 * symbolic before any query runs. The cached variants fill both maps from a single property
 * listing and record misses, so repeated lookups skip the database until releaseCache runs.
 */
package com.lantato.tvc.core.db.aef.naming;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.TVCSystem;
import com.lantato.tvc.core.TVCSystemProperties;
import com.lantato.tvc.core.Tracer;
import com.lantato.tvc.core.db.MQLUtils;
import com.lantato.tvc.core.db.PropertyUtils;
import com.lantato.tvc.core.db.PropertyUtils.Property;
import com.lantato.tvc.core.db.transaction.TxAction;
import com.lantato.tvc.core.db.transaction.TxActionException;
import com.lantato.tvc.core.db.transaction.TxManager;
import com.lantato.tvc.core.util.ObjectCache;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.core.util.SystemProperty;
import com.lantato.tvc.log4j.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class Naming
{
	private static final Logger logger = Logger.getLogger(Naming.class);
	/**
	 * Keyed by adminType + "_" + name. Every read and write takes a lock on this map.
	 */
	private static final Map<String, Naming> INSTANCES = new HashMap<String, Naming>();
	/**
	 * Volatile so the double-checked lazy initialisation in getInstance() publishes a fully built
	 * instance to other threads.
	 */
	private static volatile Naming defaultInstance = null;

	public static final String ASSOCIATION = "association";
	public static final String ATTRIBUTE = "attribute";
	public static final String COMMAND = "command";
	public static final String FORMAT = "format";
	public static final String GROUP = "group";
	public static final String LATTICE = "lattice";
	public static final String MENU = "menu";
	public static final String PERSON = "person";
	public static final String PROGRAM = "program";
	public static final String POLICY = "policy";
	public static final String RELATIONSHIP = "relationship";
	public static final String ROLE = "role";
	public static final String STORE = "store";
	public static final String TYPE = "type";
	public static final String VAULT = "vault";
	public static final String WIZARD = "wizard";

	/**
	 * Matched with a case-sensitive startsWith, so "type_Part" passes while "Type_Part" and "Part"
	 * do not.
	 */
	private static final String[] VALID_SYMBOLIC_NAME_PREFIXES = new String[] {
		"command_",
		"relationship_",
		"table_",
		"form_",
		"menu_",
		"policy_",
		"attribute_",
		"program_",
		"portal_",
		"role_",
		"organization_",
		"association_",
		"channel_",
		"type_",
		"interface_",
		"inquiry_",
		"format_",
		"vault_",
		"person_",
		"dimension_",
		"index_",
		"group_",
		"store_",
		"WebForm_",
		"lList_",
		"package_",
		"rule_" };

	/**
	 * When true, isValid rejects names without a known prefix before any property lookup runs.
	 */
	private static final SystemProperty VALIDATE_SYMBOLIC_NAMES =
			new SystemProperty("tvc.core.db.aef.naming.validateSymbolicNames", TVCSystemProperties.VALIDATE_SYMBOLIC_NAMES_DEFAULT);

	/**
	 * The registry admin object whose properties hold the symbolic-to-real mappings. The
	 * constructor rejects null for both fields.
	 */
	protected String name = null;
	protected String adminType = null;

	protected Naming(String adminType, String name)
	{
		if (adminType == null) throw new IllegalArgumentException("adminType argument cannot be null");
		if (name == null) throw new IllegalArgumentException("name argument cannot be null");
		this.adminType = adminType;
		this.name = name;
	}

	public static String resolve(String symName) throws TVCException
	{
		return resolve(symName, null);//default value = null
	}

	/**
	 * Returns defaultValue when the name cannot be resolved, including when prefix validation
	 * rejects it or the default instance is a FallBack.
	 */
	public static String resolve(String symName, String defaultValue) throws TVCException
	{
		// When TxManager.available() is true, the lookup runs directly; otherwise it is wrapped in
		// ResolveAction and run through TxManager.doPrivileged.
		if (TxManager.available())
		{
			return getInstance().getRealName(symName, defaultValue);
		} else
		{
			try
			{
				return TxManager.doPrivileged(new ResolveAction(symName, defaultValue));
			} catch (TxActionException e)
			{
				// Unwraps the root cause so callers see the original TVCException or
				// RuntimeException. Only other checked causes reach them as the TxActionException.
				Exception x = e.getRoot();
				if (x instanceof TVCException)
					throw (TVCException) x;
				if (x instanceof RuntimeException)
					throw (RuntimeException) x;
				throw e;
			}
		}
	}

	/**
	 * Carries the arguments of resolve into doPrivileged and performs the same lookup as the
	 * direct branch.
	 */
	private static class ResolveAction implements TxAction<String>
	{
		private final String symName;
		private final String def;

		public ResolveAction(String symName, String defaultValue)
		{
			this.symName = symName;
			this.def = defaultValue;
		}

		@Override
		public String run() throws TVCException
		{
			return getInstance().getRealName(symName, def);
		}
	}

	/**
	 * Gets a Naming instance based on a registered program on the MX.
	 */
	public static Naming getInstance()
	{
		// Double-checked locking: the unlocked test keeps later calls lock-free, and the test
		// inside the lock stops two threads from both building the instance.
		if (defaultInstance == null)
		{
			synchronized (Naming.class)
			{
				if (defaultInstance == null)
				{
					TVCSystem sys = TVCSystem.getInstance();
					// The property holds a comma-separated list of candidate program names, tried
					// in the order given.
					String[] programs = StringUtils.split(
							sys.getProperty(
									"tvc.core.db.aef.naming.registrationProgram",
									"eServiceSchemaVariableMapping.tcl,TVC Version Info Tracker"
							),
							","
					);

					String[] existingPrograms;
					int i;
					try
					{
						// The listing is split on CR/LF into one name per entry. A failure here
						// aborts with a RuntimeException rather than falling back.
						existingPrograms = StringUtils.split(MQLUtils.mql("list program"), "\r\n");
						i = 0;
					} catch (TVCException e)
					{
						// Unable to list programs in db.
						throw new RuntimeException("Unable to list programs in the database");
					}
					// Stops at the first candidate that exists. For example, with "A,B" where only
					// B is listed, the default becomes getInstance(PROGRAM, "B"). Blank entries
					// are skipped.
					while (defaultInstance == null && i < programs.length)
					{
						if (StringUtils.isOnlyWhitespaceOrEmpty(programs[i]) == false)
						{
							boolean progNameExists = StringUtils.contains(existingPrograms, programs[i]);
							if (progNameExists)
							{
								// Goes through the cached factory, so the default is also stored
								// in INSTANCES and uses the configured cache policy.
								defaultInstance = getInstance(PROGRAM, programs[i]);
							}
						}
						i = i + 1;
					}
					if (defaultInstance == null)
					{
						// Could not get a Naming instance.
						logger.error("Could not create the naming instance!");
						// FallBack answers every lookup with null, so resolve(x, d) then returns
						// d. Because it is assigned here, the program search is not retried until
						// releaseAllInstances resets it.
						defaultInstance = new FallBack();
					}
				}
			}
		}
		return defaultInstance;
	}

	/**
	 * Gets a Naming instance based adminType and name arguments,
	 * returning a cached instance unless a matching one is not present.
	 */
	public static Naming getInstance(final String adminType, final String name)
	{
		// The key joins the two arguments exactly as given; no trimming or lower-casing is
		// applied, so "program"/"X" and "PROGRAM"/"X" get separate instances.
		final String namingID = adminType + "_" + name;
		synchronized (INSTANCES)
		{
			Naming instance = INSTANCES.get(namingID);
			if (instance == null)
			{
				TVCSystem sys = TVCSystem.getInstance();
				String policy = sys.getProperty(
						"tvc.core.db.aef.naming.cache",
						"STRONG"
				);

				// Policy comes from tvc.core.db.aef.naming.cache, default "STRONG". "RELOADING" is
				// treated as "SOFT".
				if ("RELOADING".equals(policy))
				{
					logger.warn("RELOADING cache has been deprecated. using SOFT cache instead.");
					instance = new SoftCache(adminType, name);
				} else if ("SOFT".equals(policy))
				{
					instance = new SoftCache(adminType, name);
				} else if ("STRONG".equals(policy))
				{
					instance = new StrongCache(adminType, name);
				} else
				{
					// Any other policy value gives a plain Naming that queries the database on
					// every lookup.
					instance = new Naming(adminType, name);
				}
				INSTANCES.put(namingID, instance);
			}
			return instance;
		}
	}

	/**
	 * Clears all cached Naming instances and calls releaseCache() on them.
	 */
	public static void releaseAllInstances()
	{
		// Holding the INSTANCES lock blocks the factory while caches are cleared. The next
		// getInstance() call then searches the registration programs again.
		synchronized (INSTANCES)
		{
			for (Iterator<Naming> i = INSTANCES.values().iterator(); i.hasNext();)
			{
				Naming n = i.next();
				n.releaseCache();
			}
			INSTANCES.clear();
			defaultInstance = null;
		}
	}

	public static boolean isValidSymbolicName(String symbolicName)
	{
		if (symbolicName == null) throw new IllegalArgumentException("symbolicName arg cannot be null");

		for (String prefix : VALID_SYMBOLIC_NAME_PREFIXES)
		{
			if (symbolicName.startsWith(prefix))
				return true;
		}
		return false;
	}

	/**
	 * Expands an abbreviation by returning the first constant, in the order checked below, that
	 * starts with the trimmed, lower-cased input. For example "rel" gives "relationship", and "p"
	 * gives "person" because PERSON is tested before PROGRAM and POLICY.
	 */
	private static String getLongAdminTypeName(String name)
	{
		if (name == null) return null;
		name = name.trim().toLowerCase();
		if (ASSOCIATION.startsWith(name))
			return ASSOCIATION;
		if (ATTRIBUTE.startsWith(name))
			return ATTRIBUTE;
		if (COMMAND.startsWith(name))
			return COMMAND;
		if (FORMAT.startsWith(name))
			return FORMAT;
		if (GROUP.startsWith(name))
			return GROUP;
		if (LATTICE.startsWith(name))
			return VAULT;
		if (MENU.startsWith(name))
			return MENU;
		if (PERSON.startsWith(name))
			return PERSON;
		if (PROGRAM.startsWith(name))
			return PROGRAM;
		if (POLICY.startsWith(name))
			return POLICY;
		if (RELATIONSHIP.startsWith(name))
			return RELATIONSHIP;
		if (ROLE.startsWith(name))
			return ROLE;
		if (STORE.startsWith(name))
			return STORE;
		if (TYPE.startsWith(name))
			return TYPE;
		if (VAULT.startsWith(name))
			return VAULT;
		if (WIZARD.startsWith(name))
			return WIZARD;
		// An unrecognised type is returned trimmed and lower-cased, not as null.
		return name;
	}

	/**
	 * Returns the name of a property on this registry object that points to the given admin
	 * object, or null when there is none.
	 */
	public String getSymbolicName(String adminType, String name) throws TVCException
	{
		if (adminType == null || name == null)
			throw new IllegalArgumentException("adminType and/or name argument is null");

		// Lists the properties on this registry object that point to the target object, after
		// expanding the target's admin type.
		Map<String, Property> props = PropertyUtils.listPropertiesOn( //
				this.adminType, this.name, // from this admin type and name
				getLongAdminTypeName(adminType), name /* to that admin type and name */);
		Property prop = null;
		// Takes the first property in the map's iteration order; if several symbolic names point
		// to the same object, which one is returned depends on that order.
		for (Iterator<Property> i = props.values().iterator(); i.hasNext() && (prop == null);)
		{
			prop = i.next();
		}
		if (prop == null)
			return null;
		else
			return prop.name;
	}

	public String getSymbolicName(String adminType, String name, String defaultValue) throws TVCException
	{
		String returnValue = getSymbolicName(adminType, name);
		if (returnValue == null)
			returnValue = defaultValue;
		return returnValue;
	}

	public String getSymbolicNameForAssociation(String name) throws TVCException
	{
		return getSymbolicName(ASSOCIATION, name);
	}

	public String getSymbolicNameForAttribute(String name) throws TVCException
	{
		return getSymbolicName(ATTRIBUTE, name);
	}

	public String getSymbolicNameForCommand(String name) throws TVCException
	{
		return getSymbolicName(COMMAND, name);
	}

	public String getSymbolicNameForFormat(String name) throws TVCException
	{
		return getSymbolicName(FORMAT, name);
	}

	public String getSymbolicNameForGroup(String name) throws TVCException
	{
		return getSymbolicName(GROUP, name);
	}

	public String getSymbolicNameForLattice(String name) throws TVCException
	{
		return getSymbolicName(LATTICE, name);
	}

	public String getSymbolicNameForVault(String name) throws TVCException
	{
		return getSymbolicName(VAULT, name);
	}

	public String getSymbolicNameForMenu(String name) throws TVCException
	{
		return getSymbolicName(MENU, name);
	}

	public String getSymbolicNameForPerson(String name) throws TVCException
	{
		return getSymbolicName(PERSON, name);
	}

	public String getSymbolicNameForPolicy(String name) throws TVCException
	{
		return getSymbolicName(POLICY, name);
	}

	public String getSymbolicNameForRelationship(String name) throws TVCException
	{
		return getSymbolicName(RELATIONSHIP, name);
	}

	public String getSymbolicNameForRole(String name) throws TVCException
	{
		return getSymbolicName(ROLE, name);
	}

	public String getSymbolicNameForStore(String name) throws TVCException
	{
		return getSymbolicName(STORE, name);
	}

	public String getSymbolicNameForType(String name) throws TVCException
	{
		return getSymbolicName(TYPE, name);
	}

	public String getSymbolicNameForWizard(String name) throws TVCException
	{
		return getSymbolicName(WIZARD, name);
	}

	/**
	 * Converts a Collection of symbolic names to a Collection of real names.
	 * Returns the source itself if it is null or empty.
	 * @param source the Collection to be converted
	 * @return A Collection of real names
	 * @throws TVCException
	 */
	public Collection<String> getRealNames(Collection<String> source) throws TVCException
	{
		// A null or empty input is returned as the same object, not as a copy.
		if (source == null || source.isEmpty()) return source;
		Collection<String> resolved = null;
		try
		{
			// Tries to keep the caller's collection type through its no-argument constructor.
			// Types without one, or that cannot be instantiated, fall back to an ArrayList.
			resolved = (Collection<String>) source.getClass().newInstance();
		} catch (Exception t)
		{
			resolved = new ArrayList<String>();
		}
		for (Iterator<String> itr = source.iterator(); itr.hasNext();)
		{
			String item = itr.next();
			// Passing the item as its own default keeps names that do not resolve unchanged in the
			// output.
			resolved.add(getRealName(item, item));
		}
		return resolved;
	}

	/**
	 * Converts an array of symbolic names to an array of real names
	 * @param symbolicNames A String array of symbolic names
	 * @return A String array of real names
	 * @throws TVCException
	 */
	public String[] getRealNames(String[] symbolicNames) throws TVCException
	{
		// Names that do not resolve keep their original value at the same index.
		if (symbolicNames == null || symbolicNames.length == 0) return symbolicNames;
		String[] retval = new String[symbolicNames.length];
		for (int i = 0; i < symbolicNames.length; i++)
		{
			retval[i] = getRealName(symbolicNames[i], symbolicNames[i]);
		}
		return retval;
	}

	/**
	 * Returns null without a query when isValid rejects the name; otherwise returns the property's
	 * trimmed "to" value, or null when that value is absent or blank.
	 */
	public String getRealName(String symbolicName) throws TVCException
	{
		if (!isValid(symbolicName))
			return null;

		// The symbolic name is the property name on this registry object, and the real name is
		// stored as the property's "to" value.
		Property prop = PropertyUtils.printPropertyOn(adminType, name, symbolicName);
		return (prop == null) ? null : StringUtils.trimToNull(prop.to);
	}

	public String getRealName(String symbolicName, String defaultValue) throws TVCException
	{
		String returnValue = getRealName(symbolicName);
		if (returnValue == null)
			returnValue = defaultValue;
		return returnValue;
	}

	public String[] splitAndResolve(String value, String delimiter)
	{
		// Returns null, not an empty array, for blank input or when no token survives.
		if (StringUtils.isOnlyWhitespaceOrEmpty(value))
			return null;

		String[] split = StringUtils.split(value, delimiter);
		List<String> items = new LinkedList<String>();
		for (String item : split)
		{
			// Tokens are trimmed and empty ones dropped, so "type_A,, type_B" gives two lookups.
			String token = item.trim();
			if (token.length() != 0)
			{
				try
				{
					items.add(getRealName(token, token));
				} catch (TVCException e)
				{
					// A token that fails with a TVCException is logged and left out of the result,
					// unlike unresolved tokens, which are kept as they are.
					logger.warn(
							String.format("Unable to resolve symbolic name '%s'", token),
							e
					);
				}
			}
		}
		return (items.isEmpty()) ? null : StringUtils.toStringArray(items);
	}

	public void releaseCache()
	{
		//the default implementation has no cache to release.
	}

	/**
	 * True only in the CacheBase subclasses; the base class and FallBack keep no cache.
	 */
	public boolean isCacheSupported()
	{
		return false;
	}

	/**
	 * Throws on null. It returns false only when validation is switched on and the name has no
	 * known prefix, which makes getRealName return null without querying.
	 */
	private static boolean isValid(String symbolicName)
	{
		if (symbolicName == null)
			throw new IllegalArgumentException("symbolicName argument cannot be null");

		//filter out names that cannot possibly be symbolic names
		if (VALIDATE_SYMBOLIC_NAMES.getBoolean() && !Naming.isValidSymbolicName(symbolicName))
		{
			//fail fast and let the next layer handle the real name
			if (Tracer.isTraceEnabled())
				logger.debug(String.format("The symbolic name (%s) didn't have a valid prefix. lookup aborted.", symbolicName));
			return false;
		}
		return true;
	}

	/**
	 * Keeps two maps from ObjectCache: symbolicMap maps "longAdminType_realName" to a symbolic
	 * name, and realMap maps a symbolic name to a real name. Both hold negative entries as well,
	 * so a miss is queried only once until releaseCache.
	 */
	private abstract static class CacheBase extends Naming
	{
		/**
		 * A sentinel compared by reference (==), so a stored string with the same contents is
		 * never mistaken for a recorded miss.
		 */
		private final static String UNDEFINED = new String();
		private final Map<String, String> symbolicMap;
		private final Map<String, String> realMap;
		/**
		 * Starts from the prefill property (default true) and becomes false if the bulk listing
		 * returns null. After that, lookups fall back to single queries.
		 */
		private boolean tryFillCache;

		private CacheBase(String adminType, String name, ObjectCache<String, String> symbolicCache, ObjectCache<String, String> realCache)
		{
			super(adminType, name);
			tryFillCache = TVCSystem.getInstance().getBooleanProperty(
					"tvc.core.db.aef.naming.cache.prefill",
					true
			);
			symbolicMap = symbolicCache.map();
			realMap = realCache.map();
		}

		private void tryFillCache()
		{
			// The unlocked check avoids locking once the map has entries; the check inside the
			// lock stops two threads from both listing properties.
			if (tryFillCache && symbolicMap.isEmpty())
			{
				synchronized (symbolicMap)
				{
					if (tryFillCache && symbolicMap.isEmpty())
					{
						// doPrivilegedNoThrow returns the map from the listing; a null result is
						// taken as a failed prefill.
						Map<String, Property> props = TxManager.doPrivilegedNoThrow(new TxAction<Map<String, Property>>()
						{

							@Override
							public Map<String, Property> run() throws Exception
							{
								return PropertyUtils.listPropertiesOn(adminType, name);
							}
						});

						if (props != null)
						{
							for (Map.Entry<String, Property> e : props.entrySet())
							{
								Property p = e.getValue();
								if (p.getTo() != null && p.getToAdminType() != null)
								{
									String toAdminType = p.getToAdminType();

									realMap.put(p.getName(), p.getTo());
									// For example, a property "type_MyPart" with to "My Part" and
									// toAdminType "type" gives realMap["type_MyPart"] = "My Part"
									// and symbolicMap["type_My Part"] = "type_MyPart". Only
									// properties with both a target and a target type are loaded.
									symbolicMap.put(String.format("%s_%s", getLongAdminTypeName(toAdminType), p.getTo()), p.getName());
								}
							}
						} else
						{
							// Turns prefill off for this instance; later misses are resolved one
							// by one through the superclass queries.
							tryFillCache = false;
						}
					}
				}
			}
		}

		@Override
		public String getSymbolicName(String adminType, String name) throws TVCException
		{
			if (adminType == null || name == null) throw new IllegalArgumentException("adminType and/or name argument cannot be null");
			tryFillCache();
			// Built the same way as the prefill keys, so an abbreviated admin type hits the same
			// entry.
			String nameID = getLongAdminTypeName(adminType) + "_" + name;
			String symbolic = symbolicMap.get(nameID);
			if (symbolic == null)
			{
				synchronized (symbolicMap)
				{
					symbolic = symbolicMap.get(nameID);
					if (symbolic == null)
					{
						// Resolve and store in cache
						if (!tryFillCache)
						{
							// Queries only when prefill is off. While prefill is on, the prefilled
							// map is taken as complete, and a miss is recorded as UNDEFINED
							// without a query.
							symbolic = super.getSymbolicName(adminType, name);
						}
						if (symbolic == null)
						{
							symbolic = UNDEFINED;
						}
						symbolicMap.put(nameID, symbolic);
					}
				}
			}
			// Turns the recorded miss back into null for callers.
			return ((symbolic == UNDEFINED) ? null : symbolic);
		}

		@Override
		public String getRealName(String symbolicName) throws TVCException
		{
			if (!Naming.isValid(symbolicName)) return null;
			tryFillCache();
			// Checks the map without a lock first; on a miss the map is read again under the lock
			// before the superclass query runs.
			String real = StringUtils.trimToNull(realMap.get(symbolicName));
			if (real == null)
			{
				synchronized (realMap)
				{
					real = realMap.get(symbolicName);
					if (real == null)
					{
						// Unlike getSymbolicName, a miss here is always queried, whatever the
						// prefill state, and the result, or UNDEFINED, is stored so the query is
						// not repeated.
						real = super.getRealName(symbolicName);
						if (real == null)
						{
							real = UNDEFINED;
						}
						realMap.put(symbolicName, real);
					}
				}
			}
			return ((real == UNDEFINED) ? null : real);
		}

		@Override
		public void releaseCache()
		{
			// Each map is cleared under its own lock, the same lock the lookups use. Once
			// symbolicMap is empty, the next lookup prefills again if prefill is still on.
			synchronized (symbolicMap)
			{
				symbolicMap.clear();
			}
			synchronized (realMap)
			{
				realMap.clear();
			}
		}

		@Override
		public boolean isCacheSupported()
		{
			return true;
		}
	}

	/**
	 * Differs from StrongCache only in the second argument passed to each ObjectCache.
	 */
	private final static class SoftCache extends CacheBase
	{
		private SoftCache(String adminType, String name)
		{
			super(adminType, name, new ObjectCache<String, String>("SymbolicNames", 1), new ObjectCache<String, String>("RealNames", 1));
		}
	}

	private final static class StrongCache extends CacheBase
	{
		private StrongCache(String adminType, String name)
		{
			super(adminType, name, new ObjectCache<String, String>("SymbolicNames", 2), new ObjectCache<String, String>("RealNames", 2));
		}
	}

	/**
	 * Used when no registration program exists. Every lookup returns null without touching the
	 * database, so callers get their default values.
	 */
	private final static class FallBack extends Naming
	{
		protected FallBack()
		{
			super("", "");
		}

		@Override
		public String getSymbolicName(String adminType, String name)
		{
			return null;
		}

		@Override
		public String getRealName(String symbolicName)
		{
			return null;
		}
	}
}
