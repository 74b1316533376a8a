/*
 * Gathers what a request-driven operation needs from an HTTP request in one pass. This covers the
 * locale, parameter values, current user, creation time, the selected object ids with their types,
 * a request-based Environment and any table bean the request names in the session. The constructor
 * computes all of it and the getters only return it. The exception is getJpoArgumentMap, which
 * builds its map on the first call, caches it, and on later calls changes only the 'arguments'
 * entry.
 */
package com.lantato.tvc.core.util.userdata;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.TVCSystem;
import com.lantato.tvc.core.db.Assignments;
import com.lantato.tvc.core.db.BusinessObjectUtils;
import com.lantato.tvc.core.db.aef.env.Environment;
import com.lantato.tvc.core.db.aef.misc.MapListUtils;
import com.lantato.tvc.core.db.aef.misc.TableRowIdParam;
import com.lantato.tvc.core.db.select.Statement;
import com.lantato.tvc.core.db.transaction.TxManager;
import com.lantato.tvc.core.table.TableBean;
import com.lantato.tvc.core.table.TableData;
import com.lantato.tvc.core.util.RequestUtils;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.log4j.Logger;

import java.io.InputStream;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

/** {@link UserData} built from an HTTP request and the servlet context.
 *  The object ids are taken from the selected table rows, or else from
 *  the 'objectId' or 'parentOID' request parameters.
 */
public class RequestBasedUserData implements UserData {



	private static final Logger logger = Logger.getLogger(RequestBasedUserData.class);
	
	/**
	 * getJpoArgumentMap pairs these two arrays by index, treating objectTypes[i] as the type of
	 * objectIds[i].
	 */
	private String[] objectIds,
	                 objectTypes;
	
	private Locale locale;

	private final Assignments assignments;
	private final Map<String, String[]> requestMap;
	private final String currentUser;
	private final Date currentDate;
	private final Environment env;

	private final ServletContext servletCtx;

	/**
	 * Null until getJpoArgumentMap first runs; after that the same map is returned and modified by
	 * every later call.
	 */
	private HashMap<Object, Object> jpoArgMap;
	private TableBean<? extends TableData> table;




	public RequestBasedUserData(final HttpServletRequest request,
	                            final ServletContext servletCtx) throws TVCException {


		this.servletCtx = servletCtx;

		// both the request and the servlet context are required
		if (request==null || servletCtx==null) throw new NullPointerException();


		// temporary registry (for lookups of objects etc)
		this.assignments = Assignments.getInstance();


		this.locale = request.getLocale();
		// Falls back to the system-wide locale when the request supplies none.
		if (this.locale==null) this.locale = TVCSystem.getInstance().getLocale();


		this.requestMap = RequestUtils.toValuesMap(request);

		this.currentUser = TxManager.getCurrentUser();
		// the date this instance was created
		this.currentDate = new Date();

		final TableRowIdParam tableRowIdParam = new TableRowIdParam(request);
		// Selected table rows take precedence; the 'parentOID' parameter is read only when there
		// are no rows and no 'objectId' parameter.
		if (tableRowIdParam.getRowCount()>0) {
			objectIds = tableRowIdParam.getObjectId();
		}
		else {
			objectIds = RequestUtils.getParameterValues(request, "objectId");
			if (objectIds==null) objectIds = RequestUtils.getParameterValues(request, "parentOID");
		}
		// Duplicate ids are dropped, so an id selected twice is counted and typed only once.
		if (objectIds!=null) objectIds = StringUtils.getUniqueValues(objectIds);


		this.env = RequestUtils.newEnv(request);

		// An empty id array leaves objectTypes null and the environment without an object id.
		if (objectIds!=null && objectIds.length>0) {

			objectTypes = BusinessObjectUtils.select(objectIds, Statement.TYPE);

			final String firstObjectId = objectIds[0];
			// the environment only holds the first object id
			env.setObjectId(firstObjectId);

			if (logger.isDebugEnabled()) {
				logger.debug("Following objects were provided:\n\t" + StringUtils.concat(objectIds, "\n\t"));
			}
		}

		// lookup the table bean stored in the session (if it exists)
		final String name = request.getParameter("object");
		if (name!=null) {
			// getSession() creates a session if none exists; a missing attribute, or one that is
			// not a TableBean, leaves table null.
			final Object maybeTable = request.getSession().getAttribute(name);
			if (maybeTable instanceof TableBean) {
				this.table = (TableBean<? extends TableData>)maybeTable;
			}
		}
	}

	public ServletContext getServletContext() {

		return servletCtx;
	}
	@Override
	public Assignments getAssignments() {

		return assignments;
	}
	@Override
	public Map<String, String[]> getParamMap() {

		return requestMap;
	}
	@Override
	public Locale getLocale() {

		return locale;
	}
	@Override
	public String getObjectId() {

		// First of the deduplicated ids, or null when none were found.
		return this.objectIds!=null && this.objectIds.length>0 ? this.objectIds[0] : null;
	}
	/** Returns the unique object ids, taken from the selected table rows
	 *  or the 'objectId' / 'parentOID' parameters.
	 *
	 * @return values, or null
	 */
	@Override
	public String[] getObjectIds() {

		return this.objectIds;
	}
	@Override
	public String getObjectType() {

		return this.objectTypes!=null && this.objectTypes.length>0 ? this.objectTypes[0]: null;
	}
	@Override
	public String[] getObjectTypes() {

		return this.objectTypes;
	}
	@Override
	public boolean hasObjectId() {

		return getObjectIdCount()>0;
	}
	@Override
	public int getObjectIdCount() {

		return this.objectIds!=null?this.objectIds.length:0;
	}
	@Override
	public String getUser() {

		return this.currentUser;
	}
	@Override
	public Date getCurrentDate() {

		return currentDate;
	}
	@Override
	public Environment asEnv() {

		return env;
	}
	@Override
	public URL getResource(final String path) throws MalformedURLException {
		// Both resource methods delegate to the servlet context, so paths are relative to the web
		// application root rather than to a base URL.
		return servletCtx.getResource(path);
	}
	@Override
	public InputStream getResourceAsStream(final String path) {

		return servletCtx.getResourceAsStream(path);
	}
	@Override
	public HashMap<?, ?> getJpoArgumentMap(final Serializable customArgs) {

		if (this.jpoArgMap==null) {
			this.jpoArgMap = new HashMap<Object, Object>();

			// A shallow copy: adding keys to the passed map leaves requestMap untouched, but the
			// value arrays are shared.
			final Map<String, String[]> requestMap = new HashMap<String, String[]>();
			requestMap.putAll(getParamMap());
			jpoArgMap.put("requestMap", requestMap);

			String[] objectIds = getObjectIds();
			// When no ids were found, 'objectList' is stored as an empty list rather than left
			// out.
			if (objectIds==null) objectIds = StringUtils.EMPTY_STRING_ARRAY;

			String[] typeNames = getObjectTypes();
			if (typeNames==null) typeNames = StringUtils.EMPTY_STRING_ARRAY;

			final List<Map<Object, Object>> mapList = MapListUtils.newMapList();

			// Each entry carries the id and the type found at the same index.
			for (int i = 0; i < objectIds.length; i++) {
				final Map<Object, Object> map = new HashMap<Object, Object>();
				map.put("id", objectIds[i]);
				map.put("type", typeNames[i]);
				mapList.add(map);

			}

			jpoArgMap.put("objectList", mapList);

			jpoArgMap.put("currentUser", getUser());
			jpoArgMap.put("currentDate", getCurrentDate());

			if (customArgs!=null) {
				jpoArgMap.put("arguments", customArgs);
			}
		}
		else if (customArgs!=null) {
			// The 'arguments' entry always reflects the latest call: a call with X stores X, and a
			// following call with null removes it. Because every call returns the same instance,
			// this also changes any map returned earlier.
			jpoArgMap.put("arguments", customArgs);
		}
		else {
			jpoArgMap.remove("arguments");
		}

		return jpoArgMap;
	}

	@Override
	public String getParameter(final String key) {

		return getParameter(key, null);
	}
	@Override
	public String getParameter(final String key, final String defaultValue) {

		final String[] values = getParamMap().get(key);

		// An empty value array counts as absent here, while getParameters returns it as is.
		if (values==null || values.length<1) return defaultValue;
		return values[0];
	}
	@Override
	public String[] getParameters(final String key) {

		return getParameters(key, null);
	}
	@Override
	public String[] getParameters(final String key, final String[] defaultValue) {

		final String[] values = getParamMap().get(key);

		if (values==null) return defaultValue;
		return values;
	}
	@Override
	public TableBean<? extends TableData> getTableBean() {

		return this.table;
	}
}
