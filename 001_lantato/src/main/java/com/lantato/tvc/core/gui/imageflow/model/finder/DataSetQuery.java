/*
 * Supplies object ids by loading the named data set for the environment and reading the ids from
 * the resulting table.
 */
package com.lantato.tvc.core.gui.imageflow.model.finder;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.aef.env.Environment;
import com.lantato.tvc.core.db.dataset.DataSet;
import com.lantato.tvc.core.db.dataset.DataSetFactory;
import com.lantato.tvc.core.table.TableUtils;

public class DataSetQuery implements Query {

	// Fields

	private final String dataSet;

	// Constructor

	public DataSetQuery(final String dataSet) {
		this.dataSet = dataSet;
	}

	// Methods

	@Override
	public String[] getObjectIds(final Environment env) throws TVCException {
		final DataSetFactory factory = DataSetFactory.getInstance();
		// An unknown name, or a factory that yields no data set, gives null rather than an empty
		// array. ImageUtils treats null ids as having no images.
		if (factory.exists(dataSet)) {
			final DataSet ds = factory.get(dataSet);
			if (ds != null) {
				return TableUtils.getObjectIds(ds.load(env, null));
			}
		}
		return null;
	}

}
