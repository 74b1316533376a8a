/*
 * Base rule for elements that create menu components: begin asks the subclass for a new object,
 * names it if it is a ComponentDef and pushes it; end pops it and attaches it to whatever is then
 * on top of the Digester stack. A parent may be a live MenuBarImpl or MenuImpl, a MenuDef
 * definition, or the List that XMLLoader pushes to collect the top-level result.
 */
package com.lantato.tvc.core.gui.menubar.impl.xml.rules;

import com.lantato.tvc.commons.digester.Rule;
import com.lantato.tvc.core.gui.menubar.impl.CommandImpl;
import com.lantato.tvc.core.gui.menubar.impl.ContextButtonImpl;
import com.lantato.tvc.core.gui.menubar.impl.MenuBarImpl;
import com.lantato.tvc.core.gui.menubar.impl.MenuImpl;
import com.lantato.tvc.core.gui.menubar.impl.def.ComponentDef;
import com.lantato.tvc.core.gui.menubar.impl.def.ComponentDefRef;
import com.lantato.tvc.core.gui.menubar.impl.def.ComponentRef;
import com.lantato.tvc.core.gui.menubar.impl.def.MenuDef;
import com.lantato.tvc.log4j.Logger;

import java.util.List;

import org.xml.sax.Attributes;

public abstract class CreateCompRule extends Rule {

	protected static final Logger logger = Logger.getLogger(CreateCompRule.class);
	
	 
	/* (non-Javadoc)
	 * @see com.lantato.tvc.commons.digester.Rule#begin(java.lang.String, java.lang.String, org.xml.sax.Attributes)
	 */
	@Override
	public void begin(String namespace, String name, Attributes attributes)
			throws Exception {
		Object o = this.create(name, attributes);
		Object parent = this.digester.peek();
		if(o instanceof ComponentDef) {
			// Children are named after their menu plus its child count at begin time; siblings are
			// attached only in their end, so with two already attached to menu Main the next child
			// becomes Main/2.
			if(parent instanceof MenuDef) {
				MenuDef menu = (MenuDef) parent;
				((ComponentDef) o).setName(menu.getName() + "/" +
						menu.getChildComponentCount());
			} else {
				((ComponentDef) o).setName((String) this.digester.peekParams());
			}
		}
		this.digester.push(o);
	}
	
	/* (non-Javadoc)
	 * @see com.lantato.tvc.commons.digester.Rule#end(java.lang.String, java.lang.String)
	 */
	@Override
	public void end(String namespace, String name) throws Exception {
		// Pop first so that the peek returns the enclosing object, not this one.
		Object o = this.digester.pop();
		Object parent = this.digester.peek();
		// Each parent type accepts only certain children; anything else is logged and an
		// IllegalArgumentException stops the parse.
		if(parent instanceof MenuBarImpl) {
			MenuBarImpl menuBar = (MenuBarImpl) parent;
			if(o instanceof ContextButtonImpl) {
				ContextButtonImpl c = (ContextButtonImpl) o;
				menuBar.addContextButton(c);
			} else if(o instanceof MenuImpl) {
				MenuImpl m = (MenuImpl) o;
				menuBar.setMenu(m);
			} else {
				logger.error("Can't add " + o.getClass().getName() + " to MenuBar");
				throw new IllegalArgumentException();
			}
		} else if(parent instanceof MenuImpl) {
			MenuImpl menu = (MenuImpl) parent;
			if(o instanceof MenuImpl) {
				MenuImpl m = (MenuImpl) o;
				menu.addChildComponent(m);
			} else if(o instanceof CommandImpl) {
				CommandImpl c = (CommandImpl) o;
				menu.addChildComponent(c);
			} else {
				logger.error("Can't add " + o.getClass().getName() + " to Menu");
				throw new IllegalArgumentException();
			}
		} else if(parent instanceof MenuDef) {
			MenuDef menu = (MenuDef) parent;
			if(o instanceof ComponentDef) {
				menu.addChildComponent(new ComponentDefRef((ComponentDef) o));
			} else if(o instanceof ComponentRef) {
				menu.addChildComponent((ComponentRef) o);
			} else {
				logger.error("Can't add " + o.getClass().getName() + " to Menu");
				throw new IllegalArgumentException();
			}
		} else if(parent instanceof List) {
			((List<Object>) parent).add(o);
		}
	}
	
	/**
	 * Create component
	 * @param name element name
	 * @param attributes element attributes
	 * @return created component or reference
	 */
	protected abstract Object create(String name, Attributes attributes);

}
