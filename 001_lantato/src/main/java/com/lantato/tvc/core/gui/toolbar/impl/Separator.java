package com.lantato.tvc.core.gui.toolbar.impl;

import com.lantato.tvc.core.gui.toolbar.MenuComponent;

/**
 * Separator item, usable both in toolbars and in menus.
 */
@Type("separator")
public class Separator extends ToolbarItemImpl implements MenuComponent {

    public Separator() {
    }

    public Separator(String id) {
        // setId is called through super, so any override of it in this class is never used.
        super.setId(id);
    }
}
