/*
 * Supplies a loader's starting data. Without a parameter name, it returns the context's default
 * input unchanged. With one, it builds a flat table from the string array stored under that name
 * in the context's parameter map.
 */
package com.lantato.tvc.core.db.dataset.loader.impl;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.dataset.loader.DataLoader;
import com.lantato.tvc.core.db.dataset.loader.DataLoaderContext;
import com.lantato.tvc.core.table.FlatTableBean;
import com.lantato.tvc.core.table.TableBean;
import com.lantato.tvc.log4j.Logger;

public class Source implements DataLoader {

	private static final Logger logger = Logger.getLogger(Source.class);

	/**
	 * Null means the default input is used.
	 */
	private String useParameter;
	
	public void setUseParameter(String paramName){
		this.useParameter = paramName;
	}

	@Override
	public TableBean<?> load(DataLoaderContext ctx) throws TVCException {
		if(useParameter == null){
			if (logger.isDebugEnabled()) {
				logger.debug("Getting input from source...");
			}
			return ctx.getDefaultInput();
		}
		else{
			if (logger.isDebugEnabled()) {
				logger.debug("Getting input from source with object-id parameter passed as " + useParameter);
			}
			FlatTableBean tableBean = ctx.newFlatTableBean();
			// The cast expects a String[] under that key; a value of any other type throws
			// ClassCastException.
			String[] values = (String[])ctx.getParamMap().get(useParameter);
			// A missing or empty array gives an empty table, not null.
			if(values != null && values.length > 0){
				tableBean.setTableData(values);
			}
			if (logger.isDebugEnabled()) {
				logger.debug(String.format("Input loaded from param-map values [size=%d]",tableBean.getTableDataCount()));
			}
			return tableBean;
		}
	}

}
