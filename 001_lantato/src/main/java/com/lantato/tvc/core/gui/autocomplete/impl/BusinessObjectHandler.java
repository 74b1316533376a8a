/*
 * Answers an autocomplete request by querying business objects whose name, or another select
 * chosen by matchOn, matches the typed text, and reports each hit's id together with a display
 * string. The request arguments are turned into a Query: the type and vault lists go through
 * splitResolve, the where and matchOn arguments through parse, and the search type picks the
 * wildcard pattern. The select list always holds id plus either the display macro's selects or the
 * matchOn select, and the same choice later decides where each row's display string is read.
 */
package com.lantato.tvc.core.gui.autocomplete.impl;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.MQLUtils;
import com.lantato.tvc.core.db.Query;
import com.lantato.tvc.core.db.aef.macro.BusinessObjectMacroParserUtils;
import com.lantato.tvc.core.db.aef.macro.SelectExpressionMacroResolver;
import com.lantato.tvc.core.db.aef.naming.Naming;
import com.lantato.tvc.core.gui.autocomplete.AutoCompleteContext;
import com.lantato.tvc.core.gui.autocomplete.AutoCompleteHandler;
import com.lantato.tvc.core.gui.autocomplete.Result;
import com.lantato.tvc.core.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import matrix.db.BusinessObjectWithSelect;
import matrix.db.BusinessObjectWithSelectList;

public class BusinessObjectHandler extends AutoCompleteHandler{

	private static final String TYPE_ARG = "typePattern";
	private static final String NAME_ARG = "namePattern";
	private static final String REVISION_ARG = "revisionPattern";
	private static final String VAULT_ARG = "vaultPattern";
	private static final String WHERE_ARG = "whereClause";
	private static final String MATCH_ON_ARG = "matchOn";
	private static final String EXPAND_TYPE_ARG = "expandType";
	private static final String DISPLAY_MACRO_ARG = "displayMacro";
	private static final String SEARCH_TYPE_ARG = "searchType";
	
	/**
	 * A blank query, or one made only of ? and * characters, leaves searchTerm empty, so an empty
	 * Result is returned without running any query.
	 */
	public Result process(AutoCompleteContext ctx)throws TVCException{
		Result result = new Result(ctx);
		String searchTerm = ctx.getQuery();
		if(StringUtils.isOnlyWhitespaceOrEmpty(searchTerm)) {
			searchTerm = "";
		}else {
			searchTerm = searchTerm.replaceAll("[\\?\\*]", "");
		}
		if(searchTerm.length() > 0) {
			
			String type = splitResolve(ctx.getArg(TYPE_ARG));
			String name = ctx.getArg(NAME_ARG);
			String revision = ctx.getArg(REVISION_ARG);
			String vault = splitResolve(ctx.getArg(VAULT_ARG));
			String whereClause = parse(ctx.getArg(WHERE_ARG));
			String matchOn = parse(ctx.getArg(MATCH_ON_ARG));
			boolean expandType = StringUtils.isTrue(ctx.getArg(EXPAND_TYPE_ARG), true);
			String displayMacro = StringUtils.nullIfEmpty(ctx.getArg(DISPLAY_MACRO_ARG));
			
			String value = null;
			String operator = null;
			
			// Example: the term ab gives *ab* for contains, ab* for startswith and *ab for
			// endswith; any other or missing searchType falls through to the startswith pattern
			// below.
			String searchType = ctx.getArg(SEARCH_TYPE_ARG);
			if(searchType != null) {
				searchType = searchType.toLowerCase();
				if("contains".equals(searchType)) {
					value = "*" + searchTerm + "*";
					operator = "~~";
				}else if("startswith".equals(searchType)) {
					value = searchTerm + "*";
					operator = "~~";
				}else if("endswith".equals(searchType)) {
					value = "*" + searchTerm;
					operator = "~~";
				}
			}
			if(value == null) {
				value = searchTerm + "*";
				operator = "~~";
			}
			
			Query query = Query.newInstance();
			query.setTypePattern(type);
			query.setExpandType(expandType);
			// The pattern is used directly as the name pattern only when there is no matchOn and
			// the context is case-sensitive. Otherwise the name pattern comes from the namePattern
			// argument and the match moves into the where clause, e.g. name ~~ "ab*" followed by
			// && and the given clause.
			if(matchOn == null && ctx.isCaseSensitive()) {
				query.setNamePattern(value);
			}else {
				query.setNamePattern(name);
				if(matchOn == null) {
					matchOn = "name";
				}
				StringBuilder where = new StringBuilder();
                where.append(matchOn).append(" ").append(operator).append(" \"");
                where.append(MQLUtils.escapeString(value)).append("\"");
                if(whereClause != null) {
                	where.append(" && ")
                			.append(whereClause);
                }
                whereClause = where.toString();
			}
			
			query.setRevPattern(revision);
			query.setVaultPattern(vault);
			query.setWhere(whereClause);
			// A zero or negative limit is replaced by 500.
			if(ctx.getLimit() < 1) {
				query.setQueryLimit(500);
			}else {
				query.setQueryLimit(ctx.getLimit());
			}
			
			List<String> selects = new ArrayList<>();
			selects.add("id");
			
			String[] macroSelects;
			// When the macro yields selects, matchOn is cleared so display text comes from the
			// resolved macro; a macro with no selects is dropped, and display falls back to
			// matchOn or name.
			if(displayMacro != null) {
				macroSelects = BusinessObjectMacroParserUtils.resolveSelectStatements(displayMacro);
				if(macroSelects != null && macroSelects.length > 0){
					matchOn = null;
					for(String s : macroSelects) {
						selects.add(s);
					}
				}else {
					displayMacro = null;
				}
			}
			if(displayMacro == null && matchOn == null) {
				matchOn = "name";
			}
			if(matchOn != null) {
				selects.add(matchOn);
			}
			
			BusinessObjectWithSelectList queryResult = query.select(StringUtils.toStringArray(selects));
			// macroValues is indexed in step with queryResult, so entry i is the display text for
			// row i.
			String[] macroValues = displayMacro != null ? BusinessObjectMacroParserUtils.resolveMacros(queryResult, displayMacro) : null;
			for(int i = 0; i < queryResult.size(); i++) {
				BusinessObjectWithSelect bows = (BusinessObjectWithSelect)queryResult.get(i);
				String id = (String)bows.getSelectData("id");
				String display = null;
				if(matchOn != null) {
					display = (String)bows.getSelectData(matchOn);
				}else {
					display = macroValues[i];
				}
				result.filter(id, display);
			}
		}
		return result;
	}
	private String parse(String s)throws TVCException{
		if(StringUtils.isOnlyWhitespaceOrEmpty(s)) {
			return null;
		}else {
			return SelectExpressionMacroResolver.parse(s);
		}
	}
	
	/**
	 * Maps each comma-separated entry through Naming getRealName, passing the entry itself as the
	 * second argument, then rejoins the entries with commas; blank input gives null.
	 */
	private String splitResolve(String s)throws TVCException{
		if(StringUtils.isOnlyWhitespaceOrEmpty(s)) {
			return null;
		}else {
			String[] arr = StringUtils.split(s,",");
			for(int i = 0;i < arr.length;++i) {
				arr[i] = Naming.getInstance().getRealName(arr[i], arr[i]);
			}
			return StringUtils.concat(arr,",");
		}
	}
	
}
