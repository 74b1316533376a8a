/*
 * Offers the organizations listed by OrganizationUtils as key-value options and ignores the
 * request arguments.
 */
package com.lantato.tvc.core.gui.autocomplete.impl;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.aef.types.OrganizationUtils;
import com.lantato.tvc.core.util.KeyValue;

import java.util.Iterator;
import java.util.Map;

public class OrganizationHandler extends KeyValueHandler{

	@Override
	protected Iterator<KeyValue> getValues(Map<String, Object> args) throws TVCException {
		return OrganizationUtils.getOrganizations().iterator();
	}
}
