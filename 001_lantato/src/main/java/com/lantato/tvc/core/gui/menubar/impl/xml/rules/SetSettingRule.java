/*
 * Reads a setting's name and value from an XML element and, when the element closes, applies them
 * to the object on top of the digester stack if it supports settings.
 */
package com.lantato.tvc.core.gui.menubar.impl.xml.rules;

import com.lantato.tvc.commons.digester.Rule;
import com.lantato.tvc.core.db.aef.settings.SettingsSupport;

import org.xml.sax.Attributes;

/**
 * Rule for setting a setting (duh!).
 *
 *
 */
public class SetSettingRule extends Rule {

	private String settingName;
	private String settingValue;

	@Override
	public void begin(String ns, String n, Attributes attributes) throws Exception {

		settingName = attributes.getValue("name");
		settingValue = attributes.getValue("value");
	}

	@Override
	public void body(String ns, String n, String text) throws Exception {

		// A value attribute wins over the element text, which is used trimmed only when no value
		// attribute was given.
		if (settingValue == null && text != null) {
			settingValue = text.trim();
		}
	}

	@Override
	public void end(String ns, String n) throws Exception {

		Object top = getDigester().peek();

		if (top instanceof SettingsSupport) {
			SettingsSupport ss = (SettingsSupport) top;

			if (settingName != null && settingValue != null) {
				ss.setSetting(settingName, settingValue);
			}
		}

		// Reset state
		settingName = null;
		// Cleared so that a later element without a value attribute cannot reuse this element's
		// value.
		settingValue = null;
	}

}
