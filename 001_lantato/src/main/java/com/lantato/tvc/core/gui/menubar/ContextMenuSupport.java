/*
 * Lets an object hold one context Menu, read and replaced through its accessors.
 */
package com.lantato.tvc.core.gui.menubar;

public interface ContextMenuSupport
{

    public Menu getContextMenu();
    public void setContextMenu(Menu contextMenu);
        
}
