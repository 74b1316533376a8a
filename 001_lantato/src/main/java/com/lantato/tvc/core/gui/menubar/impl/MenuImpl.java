/*
 * Implements a menu as an ordered list of child components on top of ComponentImpl. Copying is
 * deep: the copy constructor walks the other menu's children and rebuilds each one through
 * copy(Component), recursing into sub-menus, and both clone() and copy() go through that
 * constructor. Children can be added, removed, cleared and iterated. hashCode, equals and
 * paramString extend the inherited versions with the child list.
 */
package com.lantato.tvc.core.gui.menubar.impl;

import com.lantato.tvc.commons.lang.ObjectUtils;
import com.lantato.tvc.core.gui.menubar.Command;
import com.lantato.tvc.core.gui.menubar.Component;
import com.lantato.tvc.core.gui.menubar.Menu;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MenuImpl extends ComponentImpl implements Menu,
	Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Ordered child list. Null entries never enter it through this class, because both the copy
     * constructor and addChildComponent skip null.
     */
    private final List<Component> children = new ArrayList<Component>();

    public MenuImpl() {
    }

    public MenuImpl(Menu other) {
	super(other);
	for (Iterator<Component> i = other.getChildComponents(); i.hasNext();) {
	    Component comp = i.next();
	    comp = copy(comp);
	    if (comp != null) {
		children.add(comp);
	    }
	}
    }

    /**
     * Maps a child to a fresh copy by its kind: a Menu becomes a MenuImpl, which recurses through
     * its own children, and a Command becomes a CommandImpl. Any other component yields null, and
     * the constructor then drops it, so the copy can have fewer children than the source.
     */
    private Component copy(Component comp) {
	if (comp instanceof Menu) {
	    return new MenuImpl((Menu) comp);
	} else if (comp instanceof Command) {
	    return new CommandImpl((Command) comp);
	} else {
	    return null; // Not supported
	}
    }

    @Override
    public Iterator<Component> iterator() {
	// Returns the list's own iterator, so calling remove() through it changes this menu.
	return getChildComponents();
    }

    @Override
    public Iterator<Component> getChildComponents() {
	return children.iterator();
    }

    @Override
    public int getChildComponentCount() {
	return children.size();
    }

    /**
     * Null is ignored and duplicates are allowed; removeChildComponent drops only the first equal
     * entry.
     */
    public void addChildComponent(Component comp) {
	if (comp != null) {
	    children.add(comp);
	}
    }

    public void removeChildComponent(Component comp) {
	if (comp != null) {
	    children.remove(comp);
	}
    }

    public void clearChildComponents() {
	children.clear();
    }

    @Override
    public int hashCode() {
	return super.hashCode() ^ children.hashCode();
    }

    @Override
    public boolean equals(Object o) {
	// A candidate that passes the inherited check but is not a MenuImpl still gives false. Child
	// lists are compared in order.
	if (!super.equals(o)) {
	    return false;
	} else if (o instanceof MenuImpl) {
	    MenuImpl other = (MenuImpl) o;
	    if (!ObjectUtils.equals(children, other.children)) {
		return false;
	    }
	    return true;
	} else {
	    return false;
	}
    }

    @Override
    protected String paramString() {
	return super.paramString() + ", children=" + children.size();
    }

    @Override
    public Object clone() {
	// Returns a deep copy built by the copy constructor rather than by Object.clone.
	return copy();
    }

    @Override
    public Menu copy() {
	return new MenuImpl(this);
    }
}
