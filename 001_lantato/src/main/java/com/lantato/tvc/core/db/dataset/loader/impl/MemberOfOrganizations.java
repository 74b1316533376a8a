/*
 * Loads the ids of the organizations linked to the current user's person object and returns them
 * as a flat table. The person id comes from the context's user name, and a single select statement
 * is run on that object. Every value of every select key that has data becomes a row with that
 * value as the object id and no relationship id.
 */
package com.lantato.tvc.core.db.dataset.loader.impl;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.BusinessObjectUtils;
import com.lantato.tvc.core.db.aef.macro.ParsedStatement;
import com.lantato.tvc.core.db.aef.types.Person;
import com.lantato.tvc.core.db.dataset.loader.DataLoader;
import com.lantato.tvc.core.db.dataset.loader.DataLoaderContext;
import com.lantato.tvc.core.table.FlatTableBean;
import com.lantato.tvc.core.table.TableBean;
import com.lantato.tvc.log4j.Logger;

import java.util.Iterator;

import matrix.db.BusinessObjectWithSelect;
import matrix.util.StringList;

/**
 * <p>
 * Loads the organizations which the current user is a member of.
 * </p>
 */
public class MemberOfOrganizations implements DataLoader {

	private static final Logger logger = Logger.getLogger(CompanyObject.class);

	/**
	 * Parsed once for the class; its statement text is the only select expression passed to the
	 * select call in load.
	 */
	private static final ParsedStatement ORGANIZATIONS_FOR_PERSON = new ParsedStatement(
	                "$<to[relationship_Member].from[type_Organization].id>");

	@Override
	public TableBean<?> load(DataLoaderContext ctx) throws TVCException {
		if (logger.isDebugEnabled()) {
			logger.debug("About to load the organizations, which the current user is a member of.");
		}
		String personID = Person.getPersonObjectID(ctx.getUserName());
		BusinessObjectWithSelect bows = BusinessObjectUtils.select(BusinessObjectUtils.newBusinessObject(personID),
		                new StringList(ORGANIZATIONS_FOR_PERSON.get().getStatement()));
		Iterator<?> keys = bows.getSelectKeys().iterator();
		FlatTableBean ret = ctx.newFlatTableBean();
		while (keys.hasNext()) {
			String key = (String) keys.next();
			// A key without data gives null and adds no rows.
			StringList sl = bows.getSelectDataList(key);
			if (sl != null) {
				Iterator<?> itr = sl.iterator();
				while (itr.hasNext()) {
					// The first argument is the relationship id and the second the object id, so
					// each organization id becomes a row without a connection.
					ret.addTableData(null, (String) itr.next());
				}
			}
		}

		if (logger.isDebugEnabled()) {
			logger.debug(String.format("Loaded %d organization(s)", ret.getVisibleTableDataCount()));
		}

		return ret;
	}
}
