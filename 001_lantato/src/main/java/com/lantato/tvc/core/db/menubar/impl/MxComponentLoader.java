/*
 * Looks up command and menu definitions by name; MxMenuDef children use it to resolve their
 * definitions when built.
 */
package com.lantato.tvc.core.db.menubar.impl;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.gui.menubar.impl.def.CommandDef;
import com.lantato.tvc.core.gui.menubar.impl.def.MenuDef;

/**
 * Component implementation class loader.
 */
public interface MxComponentLoader {

    public CommandDef getCommand(String name) throws TVCException;
    public MenuDef getMenu(String name) throws TVCException;

}
