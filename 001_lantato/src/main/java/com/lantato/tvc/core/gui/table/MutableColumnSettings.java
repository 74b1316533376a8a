package com.lantato.tvc.core.gui.table;

/**
 * A read-write interface to the column settings.
 */
public interface MutableColumnSettings extends ColumnSettings
{
	/**
	 * Sets the named setting to the specified value. If the value is null, then
	 * the setting is removed.
	 * 
	 * @param name The name.
	 * @param value The value.
	 */
	public void setSetting(String name, String value);
}
