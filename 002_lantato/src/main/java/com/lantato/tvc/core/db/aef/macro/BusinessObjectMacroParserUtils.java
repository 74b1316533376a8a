/*
 * Static helpers that expand macro strings against business objects, yielding one resolved string
 * per object. The String[] id overloads run in two passes: resolveSelectStatements first derives
 * the select statements the macro needs, then those are selected for every id and each returned
 * entry is resolved. All parsing goes through MacroParser, with a resolver added per entry and
 * cleared after each parse. Overloads without a Locale pass null.
 */
package com.lantato.tvc.core.db.aef.macro;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.BusinessObjectUtils;
import com.lantato.tvc.core.db.aef.macro.source.BusinessObjectSource;
import com.lantato.tvc.log4j.Logger;

import java.util.Locale;

import matrix.db.BusinessObjectWithSelect;
import matrix.db.BusinessObjectWithSelectList;
import matrix.util.StringList;

public final class BusinessObjectMacroParserUtils {

	private static final Logger logger = Logger.getLogger(BusinessObjectMacroParserUtils.class);
	
	private BusinessObjectMacroParserUtils() {} // disallow construction...
	
	/**
	 * A macro must start with "$<" and end with ">", or start with "${" and end with "}", because
	 * && binds tighter than ||; "$<x>" and "${x}" pass, "$<x}" and "" fail. A null macro throws
	 * NullPointerException.
	 */
	public static boolean isValidMacro(String macro) {
		return macro.startsWith("$<") && macro.endsWith(">") || macro.startsWith("${") && macro.endsWith("}");
	}
	
	public static String[] resolveMacros(BusinessObjectWithSelectList list, String macro) {
		return resolveMacros(list, macro, null);
	}
	
	public static String[] resolveMacros(BusinessObjectWithSelectList list, String macro, Locale locale) {
		// t0 stays 0 when debug is off, since it is only read inside the debug branch below.
		final long t0 = logger.isDebugEnabled() ? System.currentTimeMillis() : 0;
		
		// One result per entry, by index; an empty list gives an empty array.
		String[] retval = new String[list.size()];
		
		// A single MacroParser object is reused for all entries in the
		// BusinessObjectWithSelectList.
		
		MacroParser parser = new MacroParser();
		
		for (int i = 0; i < list.size(); i++) {
			
			// Register a resolver for the current entry; it is cleared again
			// after parsing.
			
			BusinessObjectWithSelect bows = (BusinessObjectWithSelect)list.get(i);
			parser.add(new BusinessObjectMacroResolver(bows, locale));
			
			retval[i] = parser.parse(macro);
			// Clearing keeps the resolver for entry i from being used when entry i+1 is parsed.
			parser.clear();
		}
		
		if (logger.isDebugEnabled()) {
			logger.debug("Time to resolve " + list.size() + " macro(s) [t=" + (System.currentTimeMillis() - t0) + "]");
		}
		
		return retval;
	}
	
	public static String resolveMacro(BusinessObjectWithSelect bows, String macro, Locale locale) {
		MacroParser parser = new MacroParser();
		parser.add(new BusinessObjectMacroResolver(bows, locale));
		return parser.parse(macro);
	}
	
	public static String[] resolveSelectStatements(String macro) {
		MacroParser parser = new MacroParser();
		// Parsing here does not resolve values; the parsed macros are collected and turned into
		// select statements.
		parser.add(SelectExpressionMacroResolver.getInstance());
		return BusinessObjectSource.macrosToSelectStatements(parser.getParsedMacros(macro));
	}

	public static String[] resolveMacros(String[] oidList, String macro) throws TVCException {
		return resolveMacros(oidList, macro, null);
	}
	
	public static String[] resolveMacros(String[] oidList, String macro, Locale locale) throws TVCException {
		String[] stmts = resolveSelectStatements(macro);
		// The StringList is sized to the number of statements, and their order is kept.
		StringList stringList = new StringList(stmts.length, 0);
		
		for (String stmt : stmts) {
			stringList.addElement(stmt);
		}
		
		return resolveMacros(BusinessObjectUtils.select(oidList, stringList), macro, locale);
	}
}
