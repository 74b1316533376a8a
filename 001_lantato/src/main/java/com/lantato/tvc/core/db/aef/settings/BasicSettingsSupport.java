/*
 * Keeps settings in a map whose names match without regard to case, and converts stored values to
 * String, int or boolean on read. Each typed read goes through getSetting(String), and int and
 * boolean writes store their string form.
 */
package com.lantato.tvc.core.db.aef.settings;

import com.lantato.tvc.core.util.ObjectUtils;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class BasicSettingsSupport implements SettingsSupport {

	/**
	 * Case-insensitive TreeMap: Label and LABEL name the same entry, and names iterate in
	 * case-insensitive order.
	 */
	protected Map<String, Object> settings = new TreeMap<String, Object>(String.CASE_INSENSITIVE_ORDER);

	public BasicSettingsSupport() {
		this((Map<String, Object>)null);
	}

	public BasicSettingsSupport(SettingsSupport defaults) {
		this(defaults.getSettings());
	}

	/**
	 * Copies the entries, so later changes to the source map do not reach this object.
	 */
	public BasicSettingsSupport(Map<String, ? extends Object> defaults) {
		if (defaults != null) {
			settings.putAll(defaults);
		}
	}

	@Override
	public Map<String, Object> getSettings() {
		return settings;
	}

	public boolean hasSetting(String name) {
		return settings.containsKey(name);
	}

	@Override
	public String getSetting(String name) {
		Object object = settings.get(name);
		if (object == null) {
			return null;
		}
		if (object instanceof String) {
			return (String)object;
		}
		// Arrays are joined with commas by ObjectUtils.concat.
		if (object instanceof Object[]) {
			return ObjectUtils.concat((Object[])object, ",");
		}
		return object.toString();
	}

	@Override
	public String getSetting(String name, String defaultValue) {
		String s = getSetting(name);
		if (s == null) {
			return defaultValue;
		}
		return s;
	}

	/**
	 * A value Integer.valueOf rejects, such as 12.5, gives defaultValue.
	 */
	@Override
	public int getSetting(String name, int defaultValue) {
		String s = getSetting(name);
		if (s == null) {
			return defaultValue;
		}
		try {
			return Integer.valueOf(s);
		} catch (Exception e) {
			return defaultValue;
		}
	}

	/**
	 * Any non-null value other than true in any case, such as yes, returns false rather than
	 * defaultValue.
	 */
	@Override
	public boolean getSetting(String name, boolean defaultValue) {
		String s = getSetting(name);
		if (s == null) {
			return defaultValue;
		}
		return Boolean.valueOf(s);
	}

	@Override
	public Iterator<String> getSettingNames() {
		return settings.keySet().iterator();
	}

	@Override
	public void setSetting(String name, String value) {
		settings.put(name, value);
	}

	@Override
	public void setSetting(String name, int value) {
		setSetting(name, String.valueOf(value));
	}

	@Override
	public void setSetting(String name, boolean value) {
		setSetting(name, String.valueOf(value));
	}

	@Override
	public String toString() {
		return settings.toString();
	}

}
