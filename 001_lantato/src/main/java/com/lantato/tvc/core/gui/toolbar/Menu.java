/*
 * A menu component that also holds menu components, so menus nest.
 */
package com.lantato.tvc.core.gui.toolbar;

public interface Menu extends Container<MenuComponent>, MenuComponent {

}
