/*
 * Supplies user data for code running without an HTTP request, built either from an existing
 * Environment or from an object id, user, locale and base URL. Each constructor fetches the
 * Assignments instance and, when an object id is given, selects the object's type once through
 * BusinessObjectUtils. The getters afterwards only return this state. Resources resolve against
 * the base URL, and parameters come from an optional map.
 */
package com.lantato.tvc.core.util.userdata;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.Assignments;
import com.lantato.tvc.core.db.BusinessObjectUtils;
import com.lantato.tvc.core.db.aef.env.Environment;
import com.lantato.tvc.core.db.select.Statement;
import com.lantato.tvc.core.db.transaction.TxManager;
import com.lantato.tvc.core.table.TableBean;
import com.lantato.tvc.core.table.TableData;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class ClientUserData implements UserData {



	private final Assignments assignments;
	private final String objectId;
	private String objectType;
	private final String user;
	private final Environment env;
	private URL base;
	/**
	 * Taken at construction, so getCurrentDate returns the same instant for the life of this
	 * object.
	 */
	private final Date date = new Date();

	private final Map<String, String[]> paramMap;


	public ClientUserData(final Environment env) throws TVCException {
		
		this(env, null);
	}

	/**
	 * Here the user comes from the current transaction rather than from the environment. Base
	 * stays null, so getResource always yields null for instances built this way.
	 */
	public ClientUserData(final Environment env, final Map<String, String[]> paramMap) throws TVCException {

		// temporary registry (for lookups of objects etc)
		this.assignments = Assignments.getInstance();

		this.env = env;
		this.objectId = env.getObjectId();
		this.user = TxManager.getCurrentUser();
		// Without an object id the type stays null.
		if (this.objectId!=null) {
			this.objectType = BusinessObjectUtils.select(objectId, Statement.TYPE);
		}
		
		this.paramMap = paramMap;
	}

	
	/**
	 * Creates the user data from the given values, building a new
	 * {@link Environment} for the object id and locale.
	 * 
	 * @param objectId
	 * @param user
	 * @param locale
	 * @param base
	 * @throws TVCException
	 */
	public ClientUserData(final String objectId, final String user, final Locale locale, final URL base) throws TVCException {
		
		this(objectId, user, locale, base, null);
	}
	public ClientUserData(final String objectId, final String user, final Locale locale, final URL base, final Map<String, String[]> paramMap) throws TVCException {

		// temporary registry (for lookups of objects etc)
		this.assignments = Assignments.getInstance();

		// The new Environment receives only the object id and the locale; getLocale reads the
		// locale back from it.
		this.env = new Environment();
		this.env.setObjectId(objectId);
		this.env.setLocale(locale);

		
		this.objectId = objectId;
		this.user = user;
		this.base = base;
		if (this.objectId!=null) {
			this.objectType = BusinessObjectUtils.select(objectId, Statement.TYPE);
		}
		
		this.paramMap = paramMap;
	}
	
	@Override
	public String getUser() {

		return user;
	}
	@Override
	public Assignments getAssignments() {

		return assignments;
	}
	@Override
	public Locale getLocale() {

		return env.getLocale();
	}


	@Override
	public String[] getObjectIds() {
		
		// Always one element, so with no object id this is an array holding null, while
		// getObjectIdCount returns 0.
		return new String[] {
			objectId
		};
	}
	public Environment getEnv() {

		return env;
	}

	@Override
	public URL getResource(String path) throws MalformedURLException {

		// A leading '/' and then a fixed eight-character directory prefix are stripped so that new
		// URL(base, path) resolves relative to base; for example '/img/a.png' becomes 'img/a.png'.
		if (path.startsWith("/"))        path = path.substring(1);
		if (path.startsWith("ematrix/")) path = path.substring(8);
		if (base==null) return null;

		return new URL(base, path);
	}
	@Override
	public InputStream getResourceAsStream(final String path) {

		// Malformed URLs and read failures both end in a null return, the same result as having no
		// base.
		try
		{
			final URL url = getResource(path);
			if (url == null) return null;
			return url.openStream();

		} catch (final MalformedURLException e) {
		} catch (final IOException e) {
		}

		return null;
	}
	@Override
	public TableBean<? extends TableData> getTableBean() {

		// not sufficiently distinguishable to determine
		// which one in a given internal request
		// is the 'right one'
		return null;
	}


	@Override
	public Environment asEnv() {

		return this.env;
	}

	@Override
	public Date getCurrentDate() {
		
		return this.date;
	}

	@Override
	public HashMap<?, ?> getJpoArgumentMap(final Serializable optionalArgument) {

		return null;
	}

	@Override
	public String getObjectId() {
		
		return this.objectId;
	}

	@Override
	public int getObjectIdCount() {
		
		return this.objectId!=null?1:0;
	}

	@Override
	public String getObjectType() {

		return this.objectType;
	}

	@Override
	public String[] getObjectTypes() {
		
		// Mirrors getObjectIds: one element, which may be null.
		return new String[] {
			this.objectType
		};
	}

	@Override
	public Map<String, String[]> getParamMap() {
		
		// A null map is replaced by an empty one, so the parameter lookups below return their
		// defaults instead of failing.
		if (paramMap == null) {
			return Collections.emptyMap();
		}
		return this.paramMap;
	}

	@Override
	public String getParameter(final String key) {
		
		return getParameter(key, null);
	}
	@Override
	public String getParameter(final String key, final String defaultValue) {
		
		final String[] value = getParameters(key);
		if (value!=null && value.length>0) {
			return value[0];
		}
		
		return defaultValue;
	}

	@Override
	public String[] getParameters(final String key) {
		
		return getParameters(key, null);
	}
	@Override
	public String[] getParameters(final String key, final String[] defaultValue) {
		
		final Object o = getParamMap().get(key);
		// The instanceof test also covers a missing key, where get returns null and the default is
		// used.
		if (o instanceof String[]) {
			return (String[])o;
		}
		return defaultValue;
	}

	@Override
	public boolean hasObjectId() {
		
		return this.objectId!=null;
	}
}
