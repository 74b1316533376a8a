package com.lantato.tvc.core.gui.table.impl;

import java.beans.PropertyChangeEvent;

/**
 * Event sent to a {@link SettingChangeListener} when a column setting changes; the property name
 * is the setting name.
 */
public class SettingChangeEvent extends PropertyChangeEvent {

    private static final long serialVersionUID = 1L;

    /**
     * EventObject refuses a null source with an IllegalArgumentException.
     */
    public SettingChangeEvent(Object source, String name, Object oldValue, Object newValue) {
        super(source, name, oldValue, newValue);
    }
}
