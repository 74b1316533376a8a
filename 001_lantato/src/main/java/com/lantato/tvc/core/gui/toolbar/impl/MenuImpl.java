/*
 * Menu that stores its entries in a private composite and forwards every container call to it.
 * Serialisation writes the menu's own item fields and then the composite's "items" array inside
 * the same object, so the composite's own fields never appear.
 */
package com.lantato.tvc.core.gui.toolbar.impl;

import com.lantato.tvc.core.gui.toolbar.Item;
import com.lantato.tvc.core.gui.toolbar.Menu;
import com.lantato.tvc.core.gui.toolbar.MenuComponent;
import com.lantato.tvc.core.util.json.JSONWriter;

import java.util.Iterator;

/**
 * Implementation of {@link Menu}.
 */
@Type("menu")
public class MenuImpl extends ItemImpl implements Menu {

    /**
     * Created once and never replaced, so it lives as long as the menu.
     */
    private final CompositeToolbarItem<MenuComponent> children = new CompositeToolbarItem<MenuComponent>();

    @Override
    protected void writeCommon(JSONWriter writer) {
        super.writeCommon(writer);
        // Only the children array is borrowed; calling children.toJSON here would nest a second
        // object inside the menu's.
        children.writeChildren(writer);
    }

    @Override
    public MenuComponent get(int index) {
        return children.get(index);
    }

    @Override
    public boolean isEmpty() {
        return children.isEmpty();
    }

    @Override
    public int size() {
        return children.size();
    }

    @Override
    public <S extends MenuComponent> S add(S child) {
        return children.add(child);
    }

    @Override
    public <S extends MenuComponent> S addAfter(MenuComponent other, S child) {
        return children.addAfter(other, child);
    }

    @Override
    public <S extends MenuComponent> S addBefore(MenuComponent other, S child) {
        return children.addBefore(other, child);
    }

    @Override
    public <S extends MenuComponent> S insert(S child, int at) {
        return children.insert(child, at);
    }

    @Override
    public boolean remove(Item child) {
        // Delegates to the composite, so removal also searches nested containers among the menu's
        // entries.
        return children.remove(child);
    }

    @Override
    public int indexOf(MenuComponent item) {
        return children.indexOf(item);
    }

    @Override
    public Iterator<MenuComponent> iterator() {
        return children.iterator();
    }
}
