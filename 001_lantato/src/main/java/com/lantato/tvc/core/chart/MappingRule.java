/*
 * Predicate on a Value, plus a locale-dependent default group name.
 */
package com.lantato.tvc.core.chart;

import java.util.Locale;

public interface MappingRule
{
	public boolean match(Value value);
	
	public String getDefaultGroup(Locale locale);
}
