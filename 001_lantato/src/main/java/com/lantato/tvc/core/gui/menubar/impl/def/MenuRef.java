/*
 * Refers to a menu by name. The name is stored at construction and resolved only when getComponent
 * asks the ComponentFactory singleton to load that menu for the given environment.
 */
package com.lantato.tvc.core.gui.menubar.impl.def;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.aef.env.Environment;
import com.lantato.tvc.core.gui.menubar.ComponentFactory;
import com.lantato.tvc.core.gui.menubar.Menu;

public class MenuRef implements ComponentRef<Menu>
{
    private final String menuName;

    /**
     * Constructs an empty menu reference.
     * 
     * 
     * @param menuName The menu name
     */
    public MenuRef(String menuName)
    {
        this.menuName = menuName;
    }

    /** {@inheritDoc} */
    public Menu getComponent(Environment env) throws TVCException
    {
        return ComponentFactory.getInstance().loadMenu(menuName, env);
    }

}
