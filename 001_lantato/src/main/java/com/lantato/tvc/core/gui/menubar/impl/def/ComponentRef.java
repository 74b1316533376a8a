/*
 * Yields a component for an environment: CommandRef loads one by name, and ComponentDefRef creates
 * one from a definition.
 */
package com.lantato.tvc.core.gui.menubar.impl.def;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.aef.env.Environment;
import com.lantato.tvc.core.gui.menubar.Component;

public interface ComponentRef<T extends Component> {
    T getComponent(Environment env) throws TVCException;
}
