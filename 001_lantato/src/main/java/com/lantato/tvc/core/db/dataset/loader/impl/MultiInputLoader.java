/*
 * Collects input loaders in the order they are set and runs them one after another against the
 * same context. Subclasses get one result table per loader, in that same order.
 */
package com.lantato.tvc.core.db.dataset.loader.impl;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.dataset.loader.DataLoader;
import com.lantato.tvc.core.db.dataset.loader.DataLoaderContext;
import com.lantato.tvc.core.db.dataset.loader.DataLoaderWithInput;
import com.lantato.tvc.core.table.TableBean;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * <p>
 * Base class for loaders that take several input loaders.
 * </p>
 */
public abstract class MultiInputLoader implements DataLoaderWithInput {

	private final List<DataLoader> input = new LinkedList<DataLoader>();

	@Override
	public void setInput(DataLoader input) {
		// Each call appends rather than replaces, so repeated calls build up the input list and
		// the same loader can appear twice.
		this.input.add(input);
	}

	protected Iterator<DataLoader> getDataLoaders() {
		return this.input.iterator();
	}

	protected int getInputCount() {
		return this.input.size();
	}

	protected TableBean<?>[] getInput(DataLoaderContext ctx) throws TVCException {
		return loadAll(ctx, input);
	}

	/**
	 * An exception from any loader propagates at once and the later loaders are not run; an empty
	 * list gives an empty array.
	 */
	public static TableBean<?>[] loadAll(DataLoaderContext ctx, List<DataLoader> loaders) throws TVCException {
		int count = loaders.size();
		TableBean<?>[] tableBeans = new TableBean[count];
		for (int i = 0; i < count; i++) {
			tableBeans[i] = loaders.get(i).load(ctx);
		}
		return tableBeans;
	}

}
