/*
 * Reads a role's hidden flag and the names of its persons from the database with one MQL print,
 * and keeps the read-only result in a cache keyed by name. Both getInstance and getRoleNames go
 * through that shared cache, and a cache miss is built by the private newInstance.
 */
package com.lantato.tvc.core.db.model;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.util.AdminObjectCache;
import com.lantato.tvc.log4j.Logger;

import java.util.Collections;
import java.util.List;
import java.util.Vector;

public class RoleInfo extends InfoBase {
	
	private static final Logger logger = Logger.getLogger(RoleInfo.class);

	private static final String HIDDEN = "hidden";
	private static final String PERSONS = "person"; // N.B. Singular not plural ...
	
	private static final String[] SELECTS = { HIDDEN, PERSONS };
	/**
	 * The anonymous subclass sends lookups the cache cannot answer to newInstance, which queries
	 * the database.
	 */
	private static final AdminObjectCache<RoleInfo> CACHE = new AdminObjectCache<RoleInfo>("role") {
		
		@Override
		protected RoleInfo newInstance(String name) throws TVCException {
			return RoleInfo.newInstance(name);
		}
	};
	public static RoleInfo getInstance(String name) throws TVCException {
		return CACHE.get(name);
	}
	
	private static RoleInfo newInstance(String name) throws TVCException {
		if (logger.isDebugEnabled())
			logger.debug("Querying database for information on role '" + name + "'");
		MQLPrint print = new MQLPrint("role", name, SELECTS);
		Boolean hidden = print.getBooleanValue(HIDDEN);
		// An empty Vector is passed as the default container, and the result is wrapped
		// unmodifiable so getPersons can return it directly.
		List<String> persons = Collections.unmodifiableList(print.getValues(PERSONS, new Vector<String>()));
		return new RoleInfo(name, hidden, persons);
	}
	
	private final boolean hidden;
	private final List<String> persons;

	private RoleInfo(String name, boolean hidden, List<String> persons) {
		super(name);
		this.persons = persons;
		this.hidden = hidden;
	}
	
	@Override
	public boolean isHidden() {
		return hidden;
	}
	
	public List<String> getPersons() {
		return persons;
	}
	
	/**
	 * Adds the hidden flag and the person names, inside braces, to the base class string.
	 */
	@Override
	String paramString() {
		StringBuilder sb = new StringBuilder();
		sb	.append(super.paramString())
			.append(", hidden=")
			.append(hidden)
			.append(", persons={");
		appendList(persons,sb);
		sb.append("}");
		return sb.toString();
	}

	/**
	 * Retrieves a list of all role names in the database.
	 * 
	 * @return List of all roles
	 * @throws TVCException If any error occurred
	 */
	public static List<String> getRoleNames() throws TVCException {
		return CACHE.getAllNames();
	}

}
