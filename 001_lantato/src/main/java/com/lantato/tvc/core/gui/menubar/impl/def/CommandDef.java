/*
 * Defines a menu command. create builds a new DefBasedCommand for the given environment and links
 * it back to this definition. The separator flag is kept as the action-type setting: "Separator"
 * when true, and cleared to null when false.
 */
package com.lantato.tvc.core.gui.menubar.impl.def;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.aef.env.Environment;
import com.lantato.tvc.core.db.aef.settings.SettingsUtils;
import com.lantato.tvc.core.gui.menubar.Command;

public class CommandDef extends ComponentDef {

    public CommandDef() {
    }

    @Override
    public Command create(Environment env) throws TVCException {
	DefBasedCommand c = new DefBasedCommand(env);
	c.setDef(this);
	return c;
    }

    public boolean isSeparator() {
	return SettingsUtils.isActionTypeSeparator(this);
    }

    public void setSeparator(boolean separator) {
	SettingsUtils.setActionType(this, separator ? "Separator" : null);
    }
}
