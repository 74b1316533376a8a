package com.lantato.tvc.core.gui.menubar.impl.def;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.aef.env.Environment;
import com.lantato.tvc.core.gui.menubar.Component;
import com.lantato.tvc.core.util.IteratorUtils2;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * Holds child references rather than built components, so one definition can serve many
 * environments.
 */
public class MenuDef extends ComponentDef
{

    /**
     * Created lazily on the first add; null means no children.
     */
    private Collection<ComponentRef<?>> childComponents;

    /** {@inheritDoc} */
    @Override
    public Component create(Environment env) throws TVCException
    {
        DefBasedMenu m = new DefBasedMenu(env);
        // setDef performs the access checks, so the returned menu is already filtered for this
        // environment.
        m.setDef(this);
        return m;
    }

    /**
     * Adds a child component to the menu.
     * 
     * 
     * @param ref The component reference
     */
    public void addChildComponent(ComponentRef<?> ref)
    {
        if (childComponents == null)
        {
            childComponents = createChildCollection();
        }
        // Duplicates are kept; the same reference added twice shows up twice.
        childComponents.add(ref);
    }

    /**
     * Creates a new child collection.
     * 
     * 
     * @return {@code Collection}
     */
    protected Collection<ComponentRef<?>> createChildCollection()
    {
        // Subclasses can override this to change ordering or duplicate handling; the default keeps
        // insertion order.
        return new LinkedList<ComponentRef<?>>();
    }

    /**
     * Gets the child component count.
     * 
     * 
     * @return {@code int}
     */
    public int getChildComponentCount()
    {
        return childComponents == null ? 0 : childComponents.size();
    }

    /**
     * Gets an iterator of the child components for this component.
     * 
     * 
     * @return {@code Iterator<ComponentRef<?>>}
     */
    public Iterator<ComponentRef<?>> getChildComponents()
    {
        if (childComponents == null)
        {
            return IteratorUtils2.emptyIterator();
        }
        return childComponents.iterator();
    }

}
