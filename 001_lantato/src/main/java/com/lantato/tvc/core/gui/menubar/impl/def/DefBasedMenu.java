/*
 * A menu whose list of children is built when the definition is set. After the base setDef stores
 * the definition and works out access, each ComponentRef in the MenuDef is resolved against the
 * environment. Only children that resolve and report access are kept. copy creates a new menu from
 * the same definition and environment, so access and children are worked out again. If that check
 * fails, copy logs the error and returns null.
 */
package com.lantato.tvc.core.gui.menubar.impl.def;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.aef.env.Environment;
import com.lantato.tvc.core.gui.menubar.Component;
import com.lantato.tvc.core.gui.menubar.Menu;
import com.lantato.tvc.core.util.IteratorUtils2;
import com.lantato.tvc.log4j.Logger;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class DefBasedMenu extends DefBasedComponent implements Menu
{
    private static final Logger logger = Logger.getLogger(DefBasedMenu.class);

    /**
     * Null until setDef runs with access granted; in that case the count is 0 and the iterator is
     * empty.
     */
    private List<Component> childComponents;

    /**
     * Contructs an empty menu.
     * 
     * 
     * @param env The environment
     */
    public DefBasedMenu(Environment env)
    {
        super(env);
    }

    /** {@inheritDoc} */
    public Menu copy()
    {
        try
        {
            DefBasedMenu m = new DefBasedMenu(getEnv());
            m.setDef(getDef());
            return m;
        } catch (TVCException e)
        {
            logger.error(e, e);
            return null;
        }
    }

    /** {@inheritDoc} */
    public int getChildComponentCount()
    {
        return childComponents == null ? 0 : childComponents.size();
    }

    /** {@inheritDoc} */
    public Iterator<Component> getChildComponents()
    {
        if (childComponents == null)
        {
            return IteratorUtils2.emptyIterator();
        }
        return childComponents.iterator();
    }

    /** {@inheritDoc} */
    public Iterator<Component> iterator()
    {
        return getChildComponents();
    }

    /** {@inheritDoc} */
    @Override
    public void setDef(ComponentDef def) throws TVCException
    {
        // Must run first, because it stores the definition and sets the flag that hasAccess reads
        // below.
        super.setDef(def);
        // ensure the current operator has access to
        // the menu before continuing
        if (hasAccess())
        {
            // build the list of user specific commands
            List<Component> l = new LinkedList<Component>();
            // Assumes the definition is a MenuDef. Any other ComponentDef throws
            // ClassCastException here, after the base state has already been updated.
            Iterator<ComponentRef<?>> i = ((MenuDef) def).getChildComponents();
            while (i.hasNext())
            {
                // A null result or a child without access is dropped. For example, three
                // references with one denied give two children. A TVCException from a reference
                // stops setDef at this point.
                Component c = i.next().getComponent(getEnv());
                if (c != null && c.hasAccess())
                {
                    l.add(c);
                }
            }
            // Assigned only after the whole list is built, so a failure partway through leaves the
            // previous list, or null, in place.
            childComponents = l;
        }
    }

}
