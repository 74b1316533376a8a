package com.lantato.tvc.core.db.dataset;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.aef.env.Environment;
import com.lantato.tvc.core.table.TableBean;

import java.util.Map;

/**
 * A DataSet represents a loader that loads information from a source into a FlatTableBean or StructureBean.
 * 
 * In order to create a data set one can use a {@link DataSetFactory}.
 */
public interface DataSet {

	/**
	 * Loads the data set source based on given parameters.
	 * @param env The environment to load the data set in.
	 * @param paramMap The parameter map for this data set, mapping each parameter name to its values.
	 * For example, a request with the query string <code>?category=typeA&amp;category=typeB</code>
	 * would correspond to the following parameter map:
	 * 
	 * <pre>
	 *  paramMap = {
	 *     "category": ["typeA", "typeB"]
	 *  }
	 * </pre>
	 * 
	 * @return the data set representing the results of the underlying source.
	 * @throws TVCException If there is a problem when reading the data set.
	 */	
	public abstract TableBean<?> load(Environment env, Map<String, String[]> paramMap) throws TVCException;
}
