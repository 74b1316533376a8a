package com.lantato.tvc.core.gui.table.impl;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * Listeners on column settings hear each change with the old and the new value.
 */
public class ColumnSettingsImplTest {

	@Test
	public void listenersHearSettingChanges() {
		ColumnSettingsImpl settings = new ColumnSettingsImpl();
		final List<String> heard = new ArrayList<String>();
		settings.addSettingChangeListener(new SettingChangeListener() {
			@Override
			public void settingChanged(SettingChangeEvent e) {
				heard.add(e.getPropertyName() + ":" + e.getOldValue() + "->" + e.getNewValue());
			}
		});
		settings.setSetting("Width", "100");
		settings.setSetting("Width", "120");
		settings.setSetting("Align", (String) null);
		assertEquals("[Width:null->100, Width:100->120, Align:null->null]", heard.toString());
	}
}
