package com.lantato.tvc.core.gui.table;

import com.lantato.tvc.core.util.StringUtils;

/**
 * This enumeration lists all possible sort types used when sorting columns.
 */
public enum SortType
{
	/**
	 * No sorting is applied, the values are just listed in the order returned
	 * but not prioritised.
	 */
	NATURAL,

	/**
	 * Implies that the column values are sorted in the alphabethical order
	 */
	ALPHA,

	/**
	 * Implies that the column values are sorted in the numeric order
	 */
	NUMERIC,

	/**
	 * Implies that the column values are sorted in date order
	 */
	DATE,

	/**
	 * Implies that java.util.Comparator is implemented for sorting both object
	 * ids and objects of type <code>BusinessObjectProxy</code> and
	 * <code>Column</code>.
	 */
	COMPARATOR,

	/**
	 * Similar to <code>COMPARATOR</code>. However this sort type passes only
	 * the cell values of type <code>String</code>.
	 */
	COMPARATOR_CELLVALUE,

	/**
	 * Implies that the default string sort is used
	 */
	STRING;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String toString()
	{
		// The lower-case name is what parse matches against, so "ALPHA", "alpha" and "Alpha" all
		// give ALPHA.
		return name().toLowerCase();
	}

	/**
	 * Parses the sort type.
	 * 
	 * @param s The sort type.
	 * @return The parsed sort type, or NATURAL if unknown or null.
	 */
	public static SortType parse(String s)
	{
		return parse(s, NATURAL);
	}

	/**
	 * Parses the sort type.
	 * 
	 * @param s The sort type.
	 * @param defaultValue The default value.
	 * @return The parsed sort type, or the default value if null or unknown.
	 */
	public static SortType parse(String s, SortType defaultValue)
	{
		// Null, empty or blank input never reaches the loop and yields the default. A name that
		// matches no constant, such as "foo", also falls through to the default.
		if (!StringUtils.isOnlyWhitespaceOrEmpty(s))
		{
			for (SortType value : values())
				if (value.toString().equalsIgnoreCase(s)) return value;
		}
		return defaultValue;
	}
}
