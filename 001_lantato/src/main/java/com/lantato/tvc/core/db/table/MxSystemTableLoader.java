package com.lantato.tvc.core.db.table;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.aef.env.Environment;
import com.lantato.tvc.core.db.util.AdminObjectCache;
import com.lantato.tvc.core.gui.table.Table;
import com.lantato.tvc.core.gui.table.impl.TableFactoryImpl;
import com.lantato.tvc.core.util.i18n.MultilingualText;
import com.lantato.tvc.log4j.Logger;

import java.util.List;
import java.util.Locale;

/**
 * An implementation for loading tables that are natively defined in the database.
 *
 *
 */
public class MxSystemTableLoader implements TableFactoryImpl.Loader{

	private static final Logger logger = Logger.getLogger(MxSystemTableLoader.class);
	//All the tables
	private final AdminObjectCache<MxTableDef> cache = new AdminObjectCache<MxTableDef>("table")
	{
		
		// Called by the cache for a name it does not hold yet.
		protected MxTableDef newInstance(String name) throws TVCException
		{
			// Loading here makes a missing or unparsable table fail inside the cache lookup, not
			// later when the table is rendered.
			MxTableDef def = new MxTableDef(name);
			//Make sure this object is loaded
			def.ensureLoaded();
			return def;
		}
		
	};
	
	/**
	 * Empty constructor
	 */
	public MxSystemTableLoader()
	{
		super();
	}
	
	
	@Override
	public boolean canLoadTable(Object resource)
	{
		// Only table names given as String are handled; any other resource is left for other
		// loaders.
		if(!(resource instanceof String))
		{
			//It is not the type we are looking for!
			return false;
		}
		try
		{
			return this.exists((String)resource);
		}catch(TVCException te)
		{
			// A database error is logged and reported as "cannot load", so the caller can fall
			// through to other loaders instead of failing.
			logger.error("Unable to get system tables from the database",te);
			return false;
		}
	}

	@Override
	public String getDisplayName(Object resource, Locale locale) throws TVCException
	{
		// Assumes canLoadTable accepted the resource; a non-String resource fails here with a
		// ClassCastException.
		MxTableDef def =  this.cache.get((String)resource);
		MultilingualText text = def.getDisplayName();
		if(text != null)
		{
			String localized = text.getText(locale);
			if(localized != null)
			{
				// If no localized label exists for the locale, the method falls back to the raw
				// table name.
				return localized;
			}
		}
		//Fall back to the table name
		return def.getName();
	}

	/**
	 * Load the system table
	 */
	@Override
	public Table loadTable(Object resource, Environment env) throws TVCException
	{

		// The cached definition is shared, but each call builds a new Table for the given
		// environment.
		MxTableDef def =  this.cache.get((String)resource);
		return def.createTable(env);
	}
	
	/**
	 * Check if it is a system table
	 * 
	 * @param name the table name
	 * @return true if found else false
	 * 
	 * @throws TVCException something went wrong with the database transaction
	 */
	protected boolean exists(String name) throws TVCException
	{
		return this.cache.exists(name);
	}
	
	@Override
	public List<String> getAvailableTableNames()
			throws TVCException
	{
		return this.cache.getAllNames();
	}

}
