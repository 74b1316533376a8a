/*
 * Runs all input loaders and merges their tables into one result. The result is a flat table when
 * forceFlat is set or every input is flat, and a structure otherwise. Each input is copied into
 * the result with TableUtils.loadInto, in loader order.
 */
package com.lantato.tvc.core.db.dataset.loader.impl;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.dataset.loader.DataLoaderContext;
import com.lantato.tvc.core.structure.StructureBean;
import com.lantato.tvc.core.table.FlatTableBean;
import com.lantato.tvc.core.table.TableBean;
import com.lantato.tvc.core.table.TableUtils;
import com.lantato.tvc.log4j.Logger;

/**
 * <p>
 * Combines the data of all inputs.
 * </p>
 */
public class Union extends MultiInputLoader {

	private static final Logger logger = Logger.getLogger(Union.class);

	/**
	 * Defaults to false, so structure inputs normally keep the result structural.
	 */
	private boolean forceFlat;

	/**
	 * <p>
	 * Force Flat is default false.
	 * </p>
	 * 
	 * 
	 * @param forceFlat
	 *            the forceFlat to set
	 */
	public void setForceFlat(boolean forceFlat) {
		this.forceFlat = forceFlat;
	}

	@Override
	public TableBean<?> load(DataLoaderContext ctx) throws TVCException {
		if (logger.isDebugEnabled()) {
			logger.debug("About to perform a union operation...");
		}
		return unionOf(ctx, getInput(ctx), this.forceFlat);
	}

	/**
	 * Null inputs count as neither flat nor structure.
	 */
	public static TableBean<?> unionOf(DataLoaderContext ctx, TableBean<?>[] tableBeans, boolean forceFlat) throws TVCException {
		int structureCount = 0;
		int flatCount = 0;
		for (TableBean<?> tableBean : tableBeans) {
			if (tableBean instanceof FlatTableBean) {
				flatCount++;
			} else if (tableBean instanceof StructureBean) {
				structureCount++;
			}
		}
		if (logger.isDebugEnabled()) {
			logger.debug(String.format("Loaded %d structures and %d lists of data", structureCount, flatCount));
		}
		TableBean<?> ret;
		// For example, two flat inputs give a flat result, while one flat and one structure give a
		// structure unless forceFlat is set. A null input among flat ones also gives a structure.
		// No inputs at all give an empty flat table, since 0 equals the length 0.
		if (forceFlat || (flatCount == tableBeans.length)) {
			ret = ctx.newFlatTableBean();
		} else {
			ret = ctx.newStructureBean();
		}

		for (TableBean<?> source : tableBeans) {
			TableUtils.loadInto(source, ret);
		}
		return ret;
	}
}
