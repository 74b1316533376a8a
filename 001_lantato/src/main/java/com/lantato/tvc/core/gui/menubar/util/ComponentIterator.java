/*
 * Walks one menu's direct children and yields only the showable ones: accessible commands the
 * filter accepts, and accepted menus that have a showable child (checked recursively) or a
 * non-blank href. A null filter accepts everything. hasNext looks ahead and caches the match, and
 * next hands it over and clears the cache.
 */
package com.lantato.tvc.core.gui.menubar.util;

import com.lantato.tvc.core.gui.menubar.Command;
import com.lantato.tvc.core.gui.menubar.Component;
import com.lantato.tvc.core.gui.menubar.Menu;
import com.lantato.tvc.core.util.StringUtils;

import java.util.Iterator;
import java.util.NoSuchElementException;

public class ComponentIterator implements Iterator<Component> {

	private final Iterator<Component> itr;

	private Component next;

	private final ComponentFilter filter;

	public ComponentIterator(final Menu m) {
		this(m, null);
	}

	public ComponentIterator(final Menu m, final ComponentFilter filter) {
		this.filter = filter;
		this.itr = m.getChildComponents();
	}

	protected boolean isCommandVisible(Command command) {
		return filter == null || filter.include(command);
	}

	protected boolean isMenuVisible(Menu menu) {
		return filter == null || filter.include(menu);
	}

	protected ComponentIterator children(final Menu m) {
		return new ComponentIterator(m, filter);
	}

	@Override
	public boolean hasNext() {
		// Searches only when nothing is cached, so repeated hasNext calls never skip an item; a
		// null child iterator simply yields nothing.
		if (next == null && itr != null) {
			while (itr.hasNext()) {
				next = itr.next();
				if (next instanceof Command) {
					Command c = (Command) next;
					if (c.hasAccess() && isCommandVisible(c)) {
						break;
					}
				} else if (next instanceof Menu) {
					Menu m = (Menu) next;
					if (isMenuVisible(m)) {
						// a menu is only shown if it has visible children or an href of its own
						final Iterator<Component> i = children(m);
						if (i.hasNext() || !StringUtils.isOnlyWhitespaceOrEmpty(m.getHref())) {
							break;
						}
					}
				}
				// Rejected child, including any that is neither a Command nor a Menu: clear it so
				// the loop goes on, or ends and returns false.
				next = null;
			}
		}
		return next != null;
	}

	@Override
	public Component next() {
		if (!hasNext()) {
			throw new NoSuchElementException();
		}
		final Component o = next;
		next = null;
		return o;
	}

	@Override
	public void remove() {
		throw new UnsupportedOperationException("remove() not supported");
	}

}
