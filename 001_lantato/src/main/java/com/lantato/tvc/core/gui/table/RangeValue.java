package com.lantato.tvc.core.gui.table;

/**
 * A range value ordered by its natural Comparable order, with the stored value kept apart from the
 * shown text.
 */
public interface RangeValue extends Comparable<RangeValue>
{
	/**
	 * Return the value of this range value.
	 * 
	 * @return The value.
	 */
	String getValue();

	/**
	 * Return the display value of this range value.
	 * 
	 * @return The display value.
	 */
	String getDisplayValue();
}
