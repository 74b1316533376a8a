package com.lantato.tvc.core.util.userdata;

import com.lantato.tvc.core.db.Assignments;
import com.lantato.tvc.core.db.aef.env.Environment;
import com.lantato.tvc.core.table.TableBean;
import com.lantato.tvc.core.table.TableData;

import java.io.InputStream;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Request data for one user and the objects the user acted on, with resource access relative to
 * the application.
 */
public interface UserData {



	public Assignments getAssignments();
	
	public String getUser();
	public Date getCurrentDate();
	public Locale getLocale();


	public boolean hasObjectId();
	public int getObjectIdCount();

	
	/** Returns the first of the object ids, or null if there is none.
	 *
	 * @return the first object id, or null
	 */
	public String  getObjectId();
	/**
	 * Implementations may return null, or an array holding null, when no object was given.
	 */
	public String[] getObjectIds();
	public String getObjectType();
	public String[] getObjectTypes();

	/** Returns the {@link Environment} this user data is based on.
	 *
	 * @return the environment
	 */
	public Environment asEnv();

	public URL getResource(String file) throws MalformedURLException;
	public InputStream getResourceAsStream(String file);


	/** For single read per param it can be better to use getParameter()
	 *
	 * @return the parameter map
	 */
	public Map<String, String[]> getParamMap();
	public String																 getParameter(final String key);
	public String																 getParameter(final String key, final String defaultValue);
	public String[]																getParameters(final String key);
	public String[]																getParameters(final String key, final String[] defaultValue);

	/** In Context of a web application,
	 *  tables may happen to have have been loaded into the current
	 *  session, if the resource has had this usecase - its value can
	 *  be retrieved here, in the least effort way
	 *
	 * @return a table bean, or null
	 */
	public TableBean<? extends TableData> getTableBean();

	/**
	 * Returns a map for JPO calls, or null where an implementation does not support it; the
	 * argument, when not null, is stored under "arguments".
	 */
	public HashMap<?, ?> getJpoArgumentMap(Serializable optionalArgument);
}
