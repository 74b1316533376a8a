/*
 * Maps type and relationship names to the Java classes that represent their objects and
 * connections. getInstance builds one shared instance from the properties file of each plugin that
 * supplies one, in the order TVCPluginManager returns them; a name keeps its first class, so
 * earlier plugins win. Lookups climb the derivation chain until a mapped name is found, falling
 * back to DomainObject or Connection.
 */
package com.lantato.tvc.core.db.domain;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.TVCPlugin;
import com.lantato.tvc.core.TVCPluginManager;
import com.lantato.tvc.core.db.aef.naming.Naming;
import com.lantato.tvc.core.db.model.RelationshipInfo;
import com.lantato.tvc.core.db.model.TypeInfo;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.log4j.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public final class Mappings
{
	public static Mappings getInstance()
	{
		// Double-checked locking: the volatile field lets the fast path skip the lock, and the
		// second check inside it stops two threads from both loading the plugin files.
		if (DEFAULT_INSTANCE == null)
		{
			synchronized (Mappings.class)
			{
				if (DEFAULT_INSTANCE == null)
				{
					Mappings m = new Mappings();
					TVCPlugin[] plugins = TVCPluginManager.getPlugins();
					for (TVCPlugin plugin : plugins)
					{
						URL url = plugin.getTypeMappingsURL();
						if (url != null)
							m.load(url);
					}
					// Published only after every plugin file is loaded, so other threads never see
					// a partly filled instance.
					DEFAULT_INSTANCE = m;
				}
			}
		}
		return DEFAULT_INSTANCE;
	}
	
	private final Map<String, Class<? extends DomainObject>> types = new HashMap<>();
	private final Map<String, Class<? extends Connection>> relationships = new HashMap<>();
	
	public int getRelationshipMappingCount()
	{
		return relationships.size();
	}
	
	public int getTypeMappingCount()
	{
		return types.size();
	}
	
	public Class<? extends Connection> getMapping(RelationshipInfo relationship) throws TVCException
	{
		RelationshipInfo current = relationship;
		// Example: relationship B derives from A and only A is mapped, so B misses, current
		// becomes A, and A's class is returned; with no mapping anywhere on the chain,
		// Connection.class is returned.
		while (current != null)
		{
			Class<? extends Connection> c = relationships.get(current.getName());
			if (c != null)
				return c;
			current = ((current.getDerivedName() != null) ? RelationshipInfo.getInstance(current.getDerivedName()) : null);
		}
		return Connection.class;
	}
	
	public Class<? extends DomainObject> getMapping(TypeInfo type) throws TVCException
	{
		TypeInfo current = type;
		while (current != null)
		{
			Class<? extends DomainObject> c = types.get(current.getName());
			if (c != null)
				return c;
			current = ((current.getDerivedName() != null) ? TypeInfo.getInstance(current.getDerivedName()) : null);
		}
		return DomainObject.class;
	}
	
	public void load(URL url)
	{
		if (logger.isDebugEnabled())
			logger.debug("Loading mappings from: " + url);
		try (InputStream is = url.openStream())
		{
			Properties props = new Properties();
			props.load(is);
			Naming naming = Naming.getInstance();
			String name;
			for (Object object : props.keySet())
			{
				String key = StringUtils.trimToNull(object.toString());
				if (key == null)
					continue;
				// The trimmed key is resolved through Naming, and the resolved name, not the raw
				// key, is what gets checked and stored.
				name = naming.getRealName(key, key);
				if (!(TypeInfo.exists(name) || RelationshipInfo.exists(name)))
				{
					logger.warn(String.format("%s is neither a type nor a relationship!", name));
					continue;
				}
				String value = StringUtils.trimToNull(props.getProperty(key));
				if (value == null)
				{
					logger.warn(String.format("Bad value for mapping '%s'", key));
					continue;
				}
				try
				{
					// The class kind decides which map gets the entry; a failure here, such as an
					// unknown class name, is logged and skips only this key.
					Class<?> clazz = Class.forName(value);
					if (DomainObject.class.isAssignableFrom(clazz))
					{
						load(types, name, clazz, DomainObject.class);
					}
					else if (Connection.class.isAssignableFrom(clazz))
					{
						load(relationships, name, clazz, Connection.class);
					}
					else
					{
						logger.warn(String.format("The class '%s' is neither a DomainObject nor a Connection, omitting key '%s'", value, key));
					}
				}
				catch (Exception e)
				{
					logger.error(String.format("Error loading class '%s' for key '%s'", value, key), e);
				}
			}
		}
		catch (IOException e)
		{
			// An I/O failure stops reading this file but keeps any entries already put in the
			// maps.
			logger.error("Error loading mapping: " + url, e);
		}
		catch (TVCException e)
		{
			logger.error("Error loading mapping: " + url, e);
		}
	}
	
	private <U> void load(Map<String, Class<? extends U>> cache, String key, Class<?> clazz, Class<U> ofType)
	{
		// First registration wins: a later class for the same name is logged and dropped, which is
		// what gives earlier plugins precedence.
		if (!cache.containsKey(key))
		{
			if (logger.isDebugEnabled())
				logger.debug(String.format("Loaded mapping for %s '%s' -> '%s'", ofType == DomainObject.class ? "type" : "relationship", key, clazz));
			cache.put(key, clazz.asSubclass(ofType));
		}
		else
		{
			logger.warn(String.format("A mapping for '%s' is already loaded. Omitting class '%s' (current is '%s')", key, clazz, cache.get(key)));
		}
	}
	
	private static final Logger logger = Logger.getLogger(Mappings.class);
	private static volatile Mappings DEFAULT_INSTANCE;
}
