/*
 * Lists the kinds of value a setting can hold.
 */
package com.lantato.tvc.core.db.aef.settings;

/**
 * Predefined datatypes for settings.
 */
public enum SettingType {
	INT,
	BOOL,
	REAL,
	STRING,
	CSV_STRING,
	EXPRESSION,
	PROGRAMNAME,
	PROGRAMMETHOD,
	CLASSNAME,
	ENUM
}
