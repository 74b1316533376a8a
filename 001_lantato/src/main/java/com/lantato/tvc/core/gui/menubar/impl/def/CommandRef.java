/*
 * Refers to a command by name only. Each getComponent call asks the ComponentFactory singleton to
 * load that command for the given environment, and this class keeps no result.
 */
package com.lantato.tvc.core.gui.menubar.impl.def;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.aef.env.Environment;
import com.lantato.tvc.core.gui.menubar.Command;
import com.lantato.tvc.core.gui.menubar.ComponentFactory;

public class CommandRef implements ComponentRef<Command> {

    private final String commandName;

    public CommandRef(String commandName) {
        this.commandName = commandName;
    }

    @Override
    public Command getComponent(Environment env) throws TVCException {
        return ComponentFactory.getInstance().loadCommand(commandName, env);
    }
}
