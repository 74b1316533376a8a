/*
 * Forwards every SettingsSupport call, and toString, unchanged to a wrapped instance, so a
 * subclass that overrides one method keeps the wrapped behaviour for the rest.
 */
package com.lantato.tvc.core.db.aef.settings;

import java.util.Iterator;
import java.util.Map;

public class SettingsSupportWrapper implements SettingsSupport {

	/**
	 * Target of every forwarded call; protected, so subclasses can reach it directly.
	 */
	protected SettingsSupport original;

	/**
	 * A null instance is rejected here with NullPointerException, so later forwarding never meets
	 * a null target.
	 */
	public SettingsSupportWrapper(SettingsSupport original) {
		if (original == null) {
			throw new NullPointerException();
		}
		this.original = original;
	}

	@Override
	public Map<String, Object> getSettings() {
		return original.getSettings();
	}

	@Override
	public String getSetting(String name) {
		return original.getSetting(name);
	}

	@Override
	public String getSetting(String name, String defaultValue) {
		return original.getSetting(name, defaultValue);
	}

	@Override
	public int getSetting(String name, int defaultValue) {
		return original.getSetting(name, defaultValue);
	}

	@Override
	public boolean getSetting(String name, boolean defaultValue) {
		return original.getSetting(name, defaultValue);
	}

	@Override
	public Iterator<String> getSettingNames() {
		return original.getSettingNames();
	}

	@Override
	public void setSetting(String name, String value) {
		original.setSetting(name, value);
	}

	@Override
	public void setSetting(String name, int value) {
		original.setSetting(name, value);
	}

	@Override
	public void setSetting(String name, boolean value) {
		original.setSetting(name, value);
	}

	@Override
	public String toString() {
		return original.toString();
	}

}
