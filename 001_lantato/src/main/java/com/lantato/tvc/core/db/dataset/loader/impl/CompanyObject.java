/*
 * Loads the employer company of the user named by the loader context and returns it as a flat
 * table with at most one row, holding the company's object id and no relationship id; a user
 * without an employer yields an empty table.
 */
package com.lantato.tvc.core.db.dataset.loader.impl;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.aef.types.Company;
import com.lantato.tvc.core.db.aef.types.Person;
import com.lantato.tvc.core.db.dataset.loader.DataLoader;
import com.lantato.tvc.core.db.dataset.loader.DataLoaderContext;
import com.lantato.tvc.core.table.FlatTableBean;
import com.lantato.tvc.core.table.TableBean;
import com.lantato.tvc.log4j.Logger;

/**
 * Fetch company object related to current context user.
 *
 */
public class CompanyObject implements DataLoader {
	
	private static final Logger logger = Logger.getLogger(CompanyObject.class);
	
	@Override
	public TableBean<?> load(DataLoaderContext ctx) throws TVCException {
		if (logger.isDebugEnabled()) logger.debug("About to load company object for current user...");
		Company c = Company.getEmployerForPerson(Person.getInstance(ctx.getUserName()));
		FlatTableBean flat = ctx.newFlatTableBean();
		if (c != null) {
			// The first argument is the relationship id, left null because the company row is not
			// reached through a relationship.
			flat.addTableData(null, c.getObjectId());
		}
		return flat;
	}
}
