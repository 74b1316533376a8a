/*
 * Returns a flat table holding the current user's person object id as its one object-id row, or an
 * empty table when no id is found for the user name.
 */
package com.lantato.tvc.core.db.dataset.loader.impl;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.aef.types.Person;
import com.lantato.tvc.core.db.dataset.loader.DataLoader;
import com.lantato.tvc.core.db.dataset.loader.DataLoaderContext;
import com.lantato.tvc.core.table.FlatTableBean;
import com.lantato.tvc.core.table.TableBean;
import com.lantato.tvc.log4j.Logger;

/**
 * <p>
 * Loads the id of the person object for the current user.
 * </p>
 */
public class PersonObject implements DataLoader {

	private static final Logger logger = Logger.getLogger(PersonObject.class);

	@Override
	public TableBean<?> load(DataLoaderContext ctx) throws TVCException {
		if (logger.isDebugEnabled()) {
			logger.debug("About to load id of person object for current user");
		}

		FlatTableBean flat = ctx.newFlatTableBean();
		String personId = Person.getPersonObjectID(ctx.getUserName());
		// A missing id leaves the table empty instead of adding a row with a null id.
		if (personId != null) {
			flat.addTableData(null, personId);
		}
		return flat;
	}
}
