/*
 * Organization-type objects are listed as KeyValue pairs of object id and organization name. The
 * type-specific helpers pick a type from AEFSchema and fall through to the three-argument form.
 * That form builds a Query, selects the id and the organization name attribute, and wraps each
 * result row in a KeyValue.
 */
package com.lantato.tvc.core.db.aef.types;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.Query;
import com.lantato.tvc.core.db.select.Statement;
import com.lantato.tvc.core.db.select.StatementBuilder;
import com.lantato.tvc.core.util.KeyValue;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import matrix.db.BusinessObjectWithSelect;
import matrix.db.BusinessObjectWithSelectList;

/**
 * Declared abstract and holds only static methods, so it is never instantiated.
 */
public abstract class OrganizationUtils {

	public static List<KeyValue> getOrganizations() throws TVCException {
		return getOrganizations(AEFSchema.getOrganizationType());
	}

	public static List<KeyValue> getCompanies() throws TVCException {
		return getOrganizations(AEFSchema.getCompanyType());
	}

	public static List<KeyValue> getBusinessUnits() throws TVCException {
		return getOrganizations(AEFSchema.getBusinessUnitType());
	}

	public static List<KeyValue> getDepartments() throws TVCException {
		return getOrganizations(AEFSchema.getDepartmentType());
	}

	/**
	 * Defaults to no name filter and active objects only.
	 */
	public static List<KeyValue> getOrganizations(final String type) throws TVCException {
		return getOrganizations(type, null, true);
	}

	public static List<KeyValue> getOrganizations(final String type, final String namePattern, final boolean activeOnly) throws TVCException {

		Query q = Query.newInstance();
		q.setTypePattern(type);
		q.setExpandType(true);
		if (namePattern != null) {
			q.setNamePattern(namePattern);
		}
		if (activeOnly) {
			// The where clause compares the current state with the literal "Active", not with a
			// state name looked up from the policy.
			q.setWhere("current == Active");
		}

		Statement nameSelect = new StatementBuilder()
				.attribute(AEFSchema.getOrganizationNameAttribute())
				.toStatement();

		// The two selects here must match the keys read back in the loop below; the name key comes
		// from the same Statement object.
		BusinessObjectWithSelectList bowsl = q.select(new Statement[] {
			Statement.ID,
			nameSelect
		});

		// The list is sized to the result count, and rows are added in the order the query returns
		// them.
		List<KeyValue> ret = new ArrayList<KeyValue>(bowsl.size());
		Iterator<?> itr = bowsl.iterator();
		while (itr.hasNext()) {
			BusinessObjectWithSelect bows = (BusinessObjectWithSelect) itr.next();

			String id = bows.getSelectData(Statement.ID.getStatement());
			String name = bows.getSelectData(nameSelect.getStatement());

			// The key is the object id and the value is the organization name attribute, which may
			// be empty if the attribute is unset.
			ret.add(new KeyValue(id, name));
		}

		return ret;
	}

}
