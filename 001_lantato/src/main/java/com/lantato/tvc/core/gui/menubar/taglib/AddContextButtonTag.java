package com.lantato.tvc.core.gui.menubar.taglib;

import com.lantato.tvc.core.gui.menubar.impl.ContextButtonImpl;

/**
 * The base tag for adding context buttons to menubars.
 *
 *
 */
public abstract class AddContextButtonTag extends AddMenuBarContentTag {
	private static final long serialVersionUID = 1L;

	/**
	 * Checks if button should be enabled. If this method returns false, the
	 * button is omitted.
	 *
	 * @param menuBarTag
	 * @return
	 */
	protected boolean isButtonEnabled(MenuBarTag menuBarTag) {
		return true;
	}

	/**
	 * Populates a new context button.
	 *
	 * @param cb
	 */
	protected abstract void populate(ContextButtonImpl cb);

	/**
	 * Final so that the enabled check always runs before a button is created and added.
	 */
	@Override
	protected final void addContent(MenuBarTag parent) {
		if (isButtonEnabled(parent)) {
			ContextButtonImpl button = new ContextButtonImpl();
			populate(button);
			parent.addContextButton(button);
		}
	}
}
