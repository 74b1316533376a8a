/*
 * Supplies group names as autocomplete candidates through SchemaHandler, using GroupInfo for both
 * the name list and the lookup.
 */
package com.lantato.tvc.core.gui.autocomplete.impl;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.TVCSystem;
import com.lantato.tvc.core.db.model.GroupInfo;
import com.lantato.tvc.core.gui.autocomplete.AutoCompleteContext;
import com.lantato.tvc.core.util.StringUtils;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

public class GroupHandler extends SchemaHandler<GroupInfo>{

	/**
	 * Exclusions come from the comma-separated property tvc.core.autoComplete.excludedGroups, read
	 * once at class load, with an empty string as the default.
	 */
	private static final Collection<FilterEntry> EXCLUDED_GROUPS = asFilterEntries(Arrays.asList(StringUtils.split(TVCSystem.getInstance().getProperty("tvc.core.autoComplete.excludedGroups", ""), ",")));
	
	protected Collection<FilterEntry> getExcludedSchemas(){
		return EXCLUDED_GROUPS;
	}
	
	protected GroupInfo getInstance(String name)throws TVCException{
		return GroupInfo.getInstance(name);
	}
	
	protected Iterator<FilterEntry> getSchemaNames(AutoCompleteContext ctx) throws TVCException{
		return asFilterEntries(GroupInfo.getGroupNames()).iterator();
	}
	
}
