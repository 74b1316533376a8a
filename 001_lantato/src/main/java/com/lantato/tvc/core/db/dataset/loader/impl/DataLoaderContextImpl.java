/*
 * Holds what data loaders need while loading (an environment, request parameters, the user name
 * and a parameterization flag) and builds the table and structure beans they fill. Each new bean
 * gets a fresh ConfigurableView and this context's environment. The default input is computed on
 * the first request by trying several parameter conventions in turn, and is then cached for the
 * life of the context.
 */
package com.lantato.tvc.core.db.dataset.loader.impl;

import com.lantato.tvc.core.db.aef.env.Environment;
import com.lantato.tvc.core.db.aef.misc.TableRowIdParam;
import com.lantato.tvc.core.db.dataset.loader.DataLoaderContext;
import com.lantato.tvc.core.db.transaction.TxManager;
import com.lantato.tvc.core.gui.view.impl.ConfigurableView;
import com.lantato.tvc.core.structure.CompositeStructureBean;
import com.lantato.tvc.core.structure.ConfigurableStructureBean;
import com.lantato.tvc.core.structure.DefaultStructureBean;
import com.lantato.tvc.core.table.DefaultFlatTableBean;
import com.lantato.tvc.core.table.FlatTableBean;
import com.lantato.tvc.core.table.TableBean;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.log4j.Logger;

import java.util.Collections;
import java.util.Map;

public class DataLoaderContextImpl implements DataLoaderContext {

	private static final Logger logger = Logger.getLogger(DataLoaderContextImpl.class);
	
	/**
	 * Never null after construction, because the constructor replaces a missing environment with a
	 * new one.
	 */
	private final Environment env;
	/**
	 * Read through getParamMap, which turns a null map into an empty one.
	 */
	private final Map<String, String[]> paramMap;
	
	/**
	 * Built lazily by getDefaultInput and reused on every later call.
	 */
	private TableBean<?> defaultInput;
	/**
	 * Captured from TxManager when the context is built, not when getUserName is called.
	 */
	private final String user;
	private final boolean parameterizable;
	
	/**
	 * Create a new DataLoaderContextImpl instance.
	 */
	public DataLoaderContextImpl() {
		this(null, null);
	}
	
	/**
	 * Create a new DataLoaderContextImpl instance.
	 * 
	 * @param env   the environment
	 */
	public DataLoaderContextImpl(Environment env) {
		this(env, null);
	}
	
	/**
	 * Create a new DataLoaderContextImpl instance.
	 * 
	 * @param paramMap   the parameters as a string-array-map.
	 */
	public DataLoaderContextImpl(Map<String, String[]> paramMap) {
		this(null, paramMap);
	}
	
	/**
	 * Create a new DataLoaderContextImpl instance.
	 * 
	 * @param env    the environment
	 * @param paramMap   the parameters as a string-array-map.
	 */
	public DataLoaderContextImpl(Environment env, Map<String, String[]> paramMap) {
		// Parameterization is off unless the three-argument constructor is used with true.
		this(env, paramMap, false);
	}
	
	/**
	 * Create a new DataLoaderContextImpl instance.
	 * 
	 * @param env    the environment
	 * @param paramMap   the parameters as a string-array-map.
	 * @param parameterizable  <code>true</code> to indicate that any parameterization can be made; otherwise, <code>false</code>
	 */
	public DataLoaderContextImpl(Environment env, Map<String, String[]> paramMap, boolean parameterizable) {
		// Only a created environment is seeded from the parameters; a passed-in environment is
		// used as is. Each parameter contributes its first value, names already present are kept,
		// and null or empty arrays are skipped, e.g. objectId=[a,b] puts objectId=a.
		if (env == null) {
			env = new Environment();
			env.setLocale(TxManager.getCurrentLocale());
			
			if (paramMap != null) {
				for (String name : paramMap.keySet()) {
					if (env.containsKey(name)) continue;
					String[] values = paramMap.get(name);
					if (values == null || values.length == 0) continue;
					env.put(name, values[0]);
				}
			}
		}
		
		// A missing or empty map is replaced by the environment's request map, so parameters can
		// come from either source.
		if (paramMap == null || paramMap.isEmpty()) {
			paramMap = env.getRequestMap();
		}
		
		this.env = env;
		this.paramMap = paramMap;
		this.user = TxManager.getCurrentUser();
		this.parameterizable = parameterizable;
	}
	
	@Override
	public Environment getEnv() {
		return env;
	}
	
	@Override
	public boolean isParameterizationSupported() {
		return parameterizable;
	}
	
	@Override
	public String getParamValue(String name) {
		String[] value = getParamValues(name);
		// Null for an absent name or an empty array; otherwise only the first of several values is
		// returned.
		if (value == null || value.length == 0) return null;
		return value[0];
	}
	
	@Override
	public String[] getParamValues(String name) {
		return getParamMap().get(name);
	}
	
	@Override
	public Map<String, String[]> getParamMap() {
		if (paramMap == null) return Collections.emptyMap();
		return paramMap;
	}
	
	@Override
	public String[] lookup(String key) {
		return getParamValues(key);
	}
	
	@Override
	public FlatTableBean newFlatTableBean() {
		return prepare(new DefaultFlatTableBean());
	}
	
	@Override
	public ConfigurableStructureBean newConfigurableStructureBean() {
		return prepare(new ConfigurableStructureBean());
	}
	
	@Override
	public CompositeStructureBean newStructureBean() {
		return prepare(new DefaultStructureBean());
	}
	
	@Override
	public String getUserName() {
		return user;
	}
	
	@Override
	public TableBean<?> getDefaultInput() {
		// Computed once, and later calls return the same bean even when nothing was found.
		if (defaultInput == null) {
			FlatTableBean tableBean = newFlatTableBean();
			Map<String, String[]> paramMap = getParamMap();
			
			// Initializers run in declaration order and the first that finds data wins, so
			// emxTableRowId beats objectId, which beats parentOID, which beats the environment's
			// object id; if none matches, the empty table is cached.
			for (DefaultInputInitializer initializer : DefaultInputInitializer.values()) {
				if (!initializer.init(tableBean, paramMap)) continue;
				if (logger.isDebugEnabled()) logger.debug(String.format("Default input loaded by %s [count=%d]", initializer.name(), tableBean.getTableDataCount()));
				break;
			}
			
			if (logger.isDebugEnabled() && !tableBean.hasTableData()) {
				logger.debug("NOTE: There is no default input available.");
			}
			
			this.defaultInput = tableBean;
		}
		return defaultInput;
	}
	
	private <T extends TableBean<?>> T prepare(T table) {
		// The ENV initializer reads the environment back from the bean, so it must be set here
		// before any initializer runs.
		table.setView(new ConfigurableView());
		table.setEnv(getEnv());
		return table;
	}
	
	private static enum DefaultInputInitializer {
		AEF {
			@Override
			protected boolean init(FlatTableBean tableBean, Map<String, String[]> paramMap) {
				// TableRowIdParam parses the row ids into parallel relationship and object id
				// arrays.
				String[] values = paramMap.get("emxTableRowId");
				if (values != null && values.length > 0) {
					TableRowIdParam trip = new TableRowIdParam(values);
					tableBean.setTableData(trip.getRelationshipId(), trip.getObjectId());
					return true;
				}
				return false;
			}
		},
		OBJECT_ID {
			@Override
			protected boolean init(FlatTableBean tableBean, Map<String, String[]> paramMap) {
				String[] oids = paramMap.get("objectId");
				if (oids != null && oids.length > 0) {
					String[] rids = paramMap.get("relId");
					// Relationship ids are paired only when the counts match, e.g. objectId=[a,b]
					// with relId=[r1] loads a and b without relationship ids.
					if (rids != null && rids.length == oids.length) {
						tableBean.setTableData(rids, oids);
					} else {
						tableBean.setTableData(oids);
					}
					return true;
				}
				return false;
			}
		},
		PARENT_OID {
			@Override
			protected boolean init(FlatTableBean tableBean, Map<String, String[]> paramMap) {
				String[] values = paramMap.get("parentOID");
				if (values != null && values.length > 0) {
					tableBean.setTableData(values);
					return true;
				}
				return false;
			}
		},
		ENV {
			@Override
			protected boolean init(FlatTableBean tableBean, Map<String, String[]> paramMap) {
				Environment env = tableBean.getEnv();
				// An empty object id counts as absent, and an empty relationship id becomes null,
				// giving a single row.
				String objectId = StringUtils.nullIfEmpty(env.getObjectId());
				if (objectId != null) {
					tableBean.addTableData(StringUtils.nullIfEmpty(env.getRelationshipId()), objectId);
					return true;
				}
				return false;
			}
		}
		;
		
		protected abstract boolean init(FlatTableBean tableBean, Map<String, String[]> paramMap);
	}
}
