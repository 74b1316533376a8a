package com.lantato.tvc.core.db.dataset.impl;

import com.lantato.tvc.commons.lang.StringUtils;
import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.TVCSystem;
import com.lantato.tvc.core.db.aef.env.Environment;
import com.lantato.tvc.core.db.dataset.DataSet;
import com.lantato.tvc.core.db.dataset.loader.DataLoader;
import com.lantato.tvc.core.db.dataset.loader.DataLoaderContext;
import com.lantato.tvc.core.db.dataset.loader.DataLoaderWithInput;
import com.lantato.tvc.core.db.dataset.loader.impl.DataLoaderContextImpl;
import com.lantato.tvc.core.table.TableBean;
import com.lantato.tvc.core.util.cache.loader.ResourceSource;
import com.lantato.tvc.log4j.Logger;

import java.util.Date;
import java.util.Map;

/**
 * Data set defined by a configuration file.
 * The configured data loader chain is used as input when the data set is loaded.
 */
public class DataSetImpl implements DataSet, DataLoaderWithInput, ResourceSource { 
	
	private static final Logger logger = Logger.getLogger(DataSetImpl.class);
	/**
	 * Read once when the class initializes; a later change to the property does not affect data
	 * sets created afterwards.
	 */
	private static final boolean DEFAULT_PARAMETERIZABLE = TVCSystem.getInstance().getBooleanProperty("tvc.core.dataSet.defaultParameterizable", true);
	private final String name;
	private final Date lastModified;
	private DataLoader dataLoader;
	private boolean parameterizable = DEFAULT_PARAMETERIZABLE;
	
	/**
	 * Constructs a new instance.
	 * @param name The name of the data set. This typically corresponds with the name of the configuration file.
	 * @param lastModified The last modification time of the configuration resource.
	 */
	public DataSetImpl(String name, Date lastModified) {
		this.name = name;
		this.lastModified = lastModified;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Date getResourceLastModified() {
		return lastModified;
	}
	
    /**
     * Returns whether this data set is parameterizable. The default is taken from the
     * property <code>tvc.core.dataSet.defaultParameterizable</code> and can be overridden
     * in the DataSet configuration file.
     * @return True if this data set can support parameters in the configuration file, false otherwise.
     */
    public boolean isParameterizable() {
		return this.parameterizable;
	}

    /**
     * Configuration method that is used to set the parameterizable flag of the data set.
     * @param parameterizable The value for the parameterizable flag
     */
    public void setParameterizable(boolean parameterizable) {
        this.parameterizable = parameterizable;
    }
		
	/**
	 * Calls the load method for the next loader in the flow. 
	 * @param paramMap The parameter map for this data set.
	 * @return the table retrieved from the configured loader, or the default input if no loader is configured.
	 * @throws TVCException If there is a problem when loading the data.
	 */
	@Override	
	public TableBean<?> load(Environment env, Map<String, String[]> paramMap) throws TVCException {
		long t0 = System.currentTimeMillis();
		if (logger.isDebugEnabled()) {
			logger.debug(String.format("%n%s%nAbout to load dataset '%s'%n%1$s", StringUtils.leftPad("", 80, '='), name));
		}
		// The parameterizable flag is captured per load, so loaders read it from the context
		// rather than from this data set.
		DataLoaderContext ctx = new DataLoaderContextImpl(env, paramMap, parameterizable);
		TableBean<?> ret;
		// With no configured loader the result is whatever default input the context supplies,
		// which may be null.
		if (dataLoader != null) {
			ret = dataLoader.load(ctx);
		} else {
			ret = ctx.getDefaultInput();
		}
		
		if (logger.isDebugEnabled()) {
			// The count is logged as -1 when the loader returned null.
			logger.debug(String.format("%n%s%nData set '%s' loaded in %d ms. Count: %d%n%1$s", StringUtils.leftPad("", 80, '='), name, System.currentTimeMillis()-t0, (ret != null) ? ret.getVisibleTableDataCount() : -1));
		}
		return ret;
	}

	@Override
	public TableBean<?> load(DataLoaderContext ctx) throws TVCException {
		// Loading happens through load(Environment, Map); as a DataLoader this object contributes
		// no data and always returns null.
		return null;
	}
	
	@Override	
	public void setInput(DataLoader dataLoader) {
		// Called by CreateDataLoaderRule when the first loader element is nested directly under
		// DataSet; a later sibling replaces the earlier one.
		this.dataLoader = dataLoader;
	}
}
