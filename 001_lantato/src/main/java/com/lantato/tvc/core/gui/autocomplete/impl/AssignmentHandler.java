/*
 * Supplies user names as autocomplete candidates through the SchemaHandler base, which receives
 * the full user name list, the per-name UserInfo lookup and the set of names to leave out.
 */
package com.lantato.tvc.core.gui.autocomplete.impl;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.TVCSystem;
import com.lantato.tvc.core.db.model.UserInfo;
import com.lantato.tvc.core.gui.autocomplete.AutoCompleteContext;
import com.lantato.tvc.core.util.StringUtils;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

public class AssignmentHandler extends SchemaHandler<UserInfo>{

	/**
	 * Built once at class load from the comma-separated property
	 * tvc.core.autoComplete.excludedUsers, with the listed accounts as the default value.
	 */
	private static final Collection<FilterEntry> EXCLUDED_USERS = asFilterEntries(Arrays.asList(StringUtils.split(TVCSystem.getInstance().getProperty("tvc.core.autoComplete.excludedUsers", "creator,guest,TVC Shadow Agent,TVC Manager,TVC Wiki Administrator"), ",")));
	
	protected Collection<FilterEntry> getExcludedSchemas(){
		return EXCLUDED_USERS;
	}
	
	protected UserInfo getInstance(String name)throws TVCException{
		return UserInfo.getInstance(name);
	}
	
	protected Iterator<FilterEntry> getSchemaNames(AutoCompleteContext ctx) throws TVCException{
		return asFilterEntries(UserInfo.getUserNames()).iterator();
	}
	
}
