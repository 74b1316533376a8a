package com.lantato.tvc.core.db.dataset;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.dataset.impl.DataSetFactoryImpl;

/**
 * Factory (singleton) for creating data set instances.
 */
public abstract class DataSetFactory {
	/**
	 * Created eagerly when the class initializes, so every caller of getInstance shares one
	 * DataSetFactoryImpl and its cache; there is no way to swap the implementation at runtime.
	 */
	private static final DataSetFactory FACTORY = new DataSetFactoryImpl();
	
	/**
	 * Obtains the singleton instance of this factory class.
	 */
	public static DataSetFactory getInstance() {
		return FACTORY;
	}
	
	/**
	 * Gets an instance of the specified data set.
	 * @param name Name of the data set (e.g as defined in the XML configuration)
	 * @return a data set with the name specified
	 * @throws TVCException If the data set with given name could not be loaded.
	 */
	public abstract DataSet get(String name) throws TVCException;
	
	/**
	 * Checks if a configured data set exists.
	 * @param name The name of the data set.
	 * @return true if a configured data set with this name exists.
	 */
	public abstract boolean exists(String name);
	
	
}
