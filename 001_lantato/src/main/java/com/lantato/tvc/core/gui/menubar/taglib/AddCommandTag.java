package com.lantato.tvc.core.gui.menubar.taglib;

import com.lantato.tvc.core.gui.menubar.impl.CommandImpl;

/**
 * The base class for all menu command tags. Whether the command is added can
 * be controlled by overriding {@link #isCommandEnabled(MenuBarTag)}.
 *
 */
public abstract class AddCommandTag extends AddMenuBarContentTag {
	private static final long serialVersionUID = 1L;

	/**
	 * Checks if the command should be enabled. If false is returned, the
	 * command is omitted by the tag.
	 *
	 * @param menuBarTag
	 * @return
	 */
	protected boolean isCommandEnabled(MenuBarTag menuBarTag) {
		return true;
	}

	/**
	 * Populates a new instance of <code>CommandImpl</code>.
	 *
	 * @param command
	 */
	protected abstract void populate(CommandImpl command);

	/**
	 * Final so that the enabled check always runs before a command is created and added.
	 */
	@Override
	protected final void addContent(MenuBarTag parent) {
		// When disabled, no command is created and populate is never called.
		if (isCommandEnabled(parent)) {
			CommandImpl command = new CommandImpl();
			populate(command);
			parent.addMenuItem(command);
		}
	}
}
