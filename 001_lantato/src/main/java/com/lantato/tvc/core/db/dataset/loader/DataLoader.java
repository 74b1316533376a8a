package com.lantato.tvc.core.db.dataset.loader;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.table.TableBean;

/**
 * Represents a data loader that loads information from a source into a FlatTableBean or StructureBean.
 * If this data loader can retrieve data from a parent (input), the {@link DataLoaderWithInput} should be implemented instead.
 */

public interface DataLoader {
	
	/**
	 * Loads the data of this data set loader based on given parameters.
	 *
	 * @return the data set representing the results of the underlying source.
	 * @throws TVCException If there is a problem when reading the data set.
	 */	
	public abstract TableBean<?> load(DataLoaderContext ctx) throws TVCException;
}
