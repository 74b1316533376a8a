/*
 * Callback that receives a SettingChangeEvent when a setting changes.
 */
package com.lantato.tvc.core.gui.table.impl;

import java.util.EventListener;

/**
 * Listener on setting changes.
 */
public interface SettingChangeListener extends EventListener {

    void settingChanged(SettingChangeEvent e);
}
