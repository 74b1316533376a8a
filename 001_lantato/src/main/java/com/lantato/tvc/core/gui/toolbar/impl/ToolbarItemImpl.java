package com.lantato.tvc.core.gui.toolbar.impl;

import com.lantato.tvc.core.gui.toolbar.ToolbarItem;

/**
 * Base implementation of {@link ToolbarItem}.
 */
public abstract class ToolbarItemImpl extends ItemImpl implements ToolbarItem {
}
