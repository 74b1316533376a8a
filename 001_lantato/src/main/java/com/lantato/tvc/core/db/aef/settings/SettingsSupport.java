/*
 * Declares read and write access to named settings, with typed reads that take a default value and
 * typed writes for int and boolean values.
 */
package com.lantato.tvc.core.db.aef.settings;

import java.util.Iterator;
import java.util.Map;

public interface SettingsSupport {

	public abstract Map<String, Object> getSettings();

	public abstract String getSetting(String name);

	public abstract String getSetting(String name, String defaultValue);

	public abstract int getSetting(String name, int defaultValue);

	public abstract boolean getSetting(String name, boolean defaultValue);

	public abstract Iterator<String> getSettingNames();

	public abstract void setSetting(String name, String value);

	public abstract void setSetting(String name, int value);

	public abstract void setSetting(String name, boolean value);

}
