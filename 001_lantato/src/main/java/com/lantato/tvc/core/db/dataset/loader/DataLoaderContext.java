package com.lantato.tvc.core.db.dataset.loader;

import com.lantato.tvc.core.db.aef.env.Environment;
import com.lantato.tvc.core.structure.CompositeStructureBean;
import com.lantato.tvc.core.structure.ConfigurableStructureBean;
import com.lantato.tvc.core.table.FlatTableBean;
import com.lantato.tvc.core.table.TableBean;
import com.lantato.tvc.core.util.text.ValueLookup;

import java.util.Map;

/**
 * Represents a context that is used for building up the dataset that will be used.
 */
public interface DataLoaderContext extends ValueLookup {

	/**
	 * Constructs a new flat table using the context.
	 * @return a new instance of flat table that is compatible with other results of the context.
	 */
	public abstract FlatTableBean newFlatTableBean();

	/**
	 * Constructs a new composite structure bean using the context.
	 * @return a new instance of composite structure bean that is compatible with other results of the context.
	 */
	public abstract CompositeStructureBean newStructureBean();

	/**
	 * Constructs a new configurable structure bean using the context.
	 * @return a new instance of configurable structure bean that is compatible with other results of the context.
	 */
	public abstract ConfigurableStructureBean newConfigurableStructureBean();

	/**
	 * Gets the environment the data set is loaded in.
	 */
	public abstract Environment getEnv();
		
	/**
	 * Gets the first value for a specific parameter name.
	 * @param name Name of parameter to obtain the value for.
	 * @return The value of the parameter.
	 */
	public abstract String getParamValue(String name);

	/**
	 * Obtains the parameter values for a specific parameter name.
	 * @param name Name of parameter to obtain the values for.
	 * @return The parameter values.
	 */
	public abstract String[] getParamValues(String name);

	/*
	 * Obtain the parameter map for this data set.
	 */
	public abstract Map<String, String[]> getParamMap();

	/**
	 * Gets the default data set that will be used by loaders that use an input.
	 * @return The default table if any.
	 */
	public abstract TableBean<?> getDefaultInput();

	/**
	 * Lets loaders and value lookups get at the current user without going through the
	 * environment.
	 */
	public String getUserName();
	
	/**
	 * Mirrors the parameterizable flag of the owning data set, which comes from the DataSet
	 * element or the system default.
	 */
	public boolean isParameterizationSupported();
	
}
