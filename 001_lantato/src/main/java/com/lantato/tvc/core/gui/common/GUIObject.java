/*
 * Base contract for GUI objects: a name and a boolean access flag.
 */
package com.lantato.tvc.core.gui.common;

public interface GUIObject
{
    String getName();

    boolean hasAccess();
}
