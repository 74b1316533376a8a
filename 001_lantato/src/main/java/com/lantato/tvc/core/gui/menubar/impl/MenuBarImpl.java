/*
 * Implements a menubar as one Menu, which may be null, plus context buttons kept in insertion
 * order. copy builds a deep copy by calling copy on the menu and on each button.
 */
package com.lantato.tvc.core.gui.menubar.impl;

import com.lantato.tvc.core.gui.menubar.ContextButton;
import com.lantato.tvc.core.gui.menubar.Menu;
import com.lantato.tvc.core.gui.menubar.MenuBar;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class MenuBarImpl implements MenuBar {

    private Menu								menu;
    private final List<ContextButton>			buttons			=	new LinkedList<ContextButton>();
    
    public MenuBarImpl() {
        this(null);
    }
    
    public MenuBarImpl(Menu menu) {
        this(menu,null);
    }
    
    /**
     * A null array adds no buttons. The entries are added in array order, and duplicates stay as
     * separate entries.
     */
    public MenuBarImpl(Menu menu, ContextButton[] buttons) {
        this.menu                   =               menu;
        if (buttons != null) {
            for (ContextButton button : buttons)
                addContextButton(button);
        }
    }
    
    public Menu getMenu() {
        return menu;
    }
    
    public void setMenu(Menu menu) {
        this.menu                       =               menu;
    }

    /**
     * Iterates the live internal list. Changing the buttons during iteration makes the iterator
     * throw ConcurrentModificationException, and the iterator's remove alters this bar.
     */
    public Iterator<ContextButton> getContextButtons() {
        return buttons.iterator();
    }
    
    public void addContextButton(ContextButton button) {
        buttons.add(button);
    }
    
    /**
     * Removes only the first button that matches the argument by equals, not by identity.
     */
    public void removeContextButton(ContextButton button) {
        buttons.remove(button);
    }
    
    public void clearContextButtons() {
        buttons.clear();
    }
    
    public boolean hasContextButtons() {
        return !buttons.isEmpty();
    }

	@Override
	public MenuBar copy() {
		MenuBarImpl copy			=		new MenuBarImpl();
		if (menu != null) {
			copy.menu				=		menu.copy();
		}
		for (ContextButton contextButton : buttons) {
			copy.buttons.add(contextButton.copy());
		}
		return copy;
	} 
    
}
