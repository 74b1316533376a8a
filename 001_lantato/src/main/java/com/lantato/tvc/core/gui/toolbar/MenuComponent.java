package com.lantato.tvc.core.gui.toolbar;

/** The base interface for items that can be added in a menu. */
public interface MenuComponent extends Item {

}
