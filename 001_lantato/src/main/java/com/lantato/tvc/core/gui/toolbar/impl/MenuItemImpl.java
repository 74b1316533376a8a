/*
 * Toolbar entry that shows a Menu as a drop-down: setting the menu copies its item properties onto
 * this entry through ToolbarUtils, and serialisation nests the menu's components in a "menu"
 * object holding an "items" array.
 */
package com.lantato.tvc.core.gui.toolbar.impl;

import com.lantato.tvc.core.gui.toolbar.Menu;
import com.lantato.tvc.core.gui.toolbar.MenuComponent;
import com.lantato.tvc.core.gui.toolbar.MenuItem;
import com.lantato.tvc.core.gui.toolbar.ToolbarUtils;
import com.lantato.tvc.core.util.json.JSONWriter;

/**
 * Implementation of {@link MenuItem}.
 */
@Type("menu")
public class MenuItemImpl extends ToolbarItemImpl implements MenuItem {

    private Menu mc;

    public MenuItemImpl() {
    }

    public MenuItemImpl(Menu mc) {
        this(null, mc);
    }

    public MenuItemImpl(String id, Menu mc) {
        this.mc = initFrom(mc);
        // Runs after the copy so the id argument decides the final id, even when it is null.
        setId(id);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.lantato.tvc.core.gui.toolbar.MenuItem#setMenu(com.lantato.tvc.core
     * .gui.toolbar.Menu)
     */
    @Override
    public void setMenu(Menu mc) {
        this.mc = initFrom(mc);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.lantato.tvc.core.gui.toolbar.MenuItem#getMenu()
     */
    @Override
    public Menu getMenu() {
        return mc;
    }

    /**
     * Copies the item properties of the given Menu into this MenuItem.
     */
    private Menu initFrom(Menu mc) {
        ToolbarUtils.copyProps(mc, this);
        return mc;
    }

    @Override
    protected void writeCommon(JSONWriter writer) {
        super.writeCommon(writer);

        writer.object("menu").array("items");

        // Iterates the menu directly, so a menu must be set before serialising an item built with
        // the no-arg constructor.
        for (MenuComponent c : mc) {
            c.toJSON(writer);
        }

        writer.end().end();
    }
}
