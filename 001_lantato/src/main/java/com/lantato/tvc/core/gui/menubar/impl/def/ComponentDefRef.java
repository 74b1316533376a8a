/*
 * Wraps a ComponentDef so it can serve as a ComponentRef. Each getComponent call asks the
 * definition to create a component for the given environment.
 */
package com.lantato.tvc.core.gui.menubar.impl.def;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.aef.env.Environment;
import com.lantato.tvc.core.gui.menubar.Component;

public class ComponentDefRef implements ComponentRef<Component> {

    private final ComponentDef def;

    public ComponentDefRef(ComponentDef def) {
        this.def = def;
    }

    @Override
    public Component getComponent(Environment env) throws TVCException {
        return def.create(env);
    }
}
