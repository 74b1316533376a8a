/*
 * Menu definition whose children are kept as name references and resolved through the stored
 * loader only when a component is built. addChildComponent wraps each name, order and command flag
 * in a ChildRef, and the TreeSet from createChildCollection sorts them with Child.compareTo.
 */
package com.lantato.tvc.core.db.menubar.impl;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.aef.env.Environment;
import com.lantato.tvc.core.gui.menubar.Component;
import com.lantato.tvc.core.gui.menubar.impl.def.ComponentDef;
import com.lantato.tvc.core.gui.menubar.impl.def.ComponentRef;
import com.lantato.tvc.core.gui.menubar.impl.def.MenuDef;

import java.util.Collection;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicLong;

public class MxMenuDef extends MenuDef implements MxComponentDef {

    private MxComponentLoader loader;

    @Override
    public MxComponentLoader getLoader() {
        return loader;
    }

    @Override
    public void setLoader(MxComponentLoader loader) {
        this.loader = loader;
    }

    @Override
    protected Collection<ComponentRef<?>> createChildCollection() {
        // The TreeSet keeps children sorted by order. Children with an equal order keep the
        // order in which they were added.
        return new TreeSet<ComponentRef<?>>();
    }

    /**
     * The command flag chooses whether the name is later resolved as a command or as a menu.
     */
    public void addChildComponent(int order, String name, boolean command) {
        addChildComponent(new ChildRef(this, order, name, command));
    }

    private static abstract class Child implements Comparable<Child> {

        private final int order;
        /**
         * Shared by all children of all menus, so each Child gets a distinct, increasing sequence
         * number when constructed.
         */
        private static final AtomicLong SEQUENCE = new AtomicLong();
        private final long seq = SEQUENCE.getAndIncrement();

        public Child(int order) {
            this.order = order;
        }

        protected abstract ComponentDef getDefinition() throws TVCException;

        @Override
        public int compareTo(Child o) {
            if (o == null) {
                return -1;
            } else if (o == this) {
                return 0;
            } else {
                if (this.order > o.order) {
                    return 1;
                } else if (this.order < o.order) {
                    return -1;
                } else {
                    return Long.compare(this.seq, o.seq);
                }
            }
        }

    }

    private static class ChildRef extends Child implements ComponentRef<Component> {

        private final String name;
        private final boolean command;
        private final MxComponentDef parent;

        public ChildRef(MxComponentDef parent, int order, String name, boolean command) {
            super(order);
            this.parent = parent;
            this.name = name;
            this.command = command;
        }

        @Override
        public Component getComponent(Environment env) throws TVCException {
            ComponentDef def = getDefinition();
            if (def != null) return def.create(env);
            else return null;
        }

        @Override
        protected ComponentDef getDefinition() throws TVCException {
            if (command) {
                return parent.getLoader().getCommand(name);
            } else {
                return parent.getLoader().getMenu(name);
            }
        }

    }

}
