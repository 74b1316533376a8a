package com.lantato.tvc.core.gui.menubar;

import java.util.Iterator;

/**
 * A data structure that represents a menubar.
 * Menubar consists of a menu (tree leafs are implemented as commands
 * while non-leafs are implemented as menus) and a set of buttons.
 */
public interface MenuBar {

    public Menu getMenu();
    public Iterator<ContextButton> getContextButtons();
    
    /**
     * @return A copy including menu and buttons
     */
    public MenuBar copy();
    
}
