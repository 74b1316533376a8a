package com.lantato.tvc.core.db.dataset.loader.impl;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.dataset.DataSet;
import com.lantato.tvc.core.db.dataset.DataSetFactory;
import com.lantato.tvc.core.db.dataset.loader.DataLoader;
import com.lantato.tvc.core.db.dataset.loader.DataLoaderContext;
import com.lantato.tvc.core.table.TableBean;

/**
 * Loads another data set by name, in the same environment and with the same parameters.
 */
public class DataSetRef implements DataLoader {

	private String name;

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * setName has to be called before load; until then the name is null.
	 */
	@Override
	public TableBean<?> load(DataLoaderContext ctx) throws TVCException {
		// DataSetFactory.get throws if no data set has this name.
		DataSet ds = DataSetFactory.getInstance().get(name);
		return ds.load(ctx.getEnv(), ctx.getParamMap());
	}
}
