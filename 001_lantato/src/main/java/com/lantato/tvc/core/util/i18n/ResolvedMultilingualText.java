package com.lantato.tvc.core.util.i18n;

/**
 * Subinterface for {@link MultilingualText}
 * that adds the ability to inspect its keys and
 * registered suites.
 * 
 * @see MultilingualText
 * 
 */
public interface ResolvedMultilingualText extends MultilingualText {
	
	/**
	 * 
	 * @return The lookup key for the resource, or <code>null</code> if unknown.
	 */
	public String getKey();
	
	/**
	 * 
	 * @return The string resource suite to which this
	 *         resource is associated, or <code>null</code>
	 *         if the type of resource does not support registered suites
	 *         or no suite is set.
	 */
	public String getRegisteredSuite();
	
}
