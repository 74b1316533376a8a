/*
 * A component with no fields of its own. Its copy and clone go through a copy constructor that
 * accepts only a ContextButtonImpl, and equality also requires the other object to be a
 * ContextButtonImpl.
 */
package com.lantato.tvc.core.gui.menubar.impl;

import com.lantato.tvc.core.gui.menubar.ContextButton;

import java.io.Serializable;

/**
 * A context button in the menubar.
 */
public class ContextButtonImpl extends ComponentImpl implements ContextButton, Serializable
{

	private static final long serialVersionUID = 1L;

        public ContextButtonImpl() {}
        public ContextButtonImpl(ContextButtonImpl other) {super(other);}
        
        /**
         * Sets only the href; every other setting keeps its default.
         */
        public ContextButtonImpl(String href)
	{
		setHref(href);
	}

	public boolean equals(Object o)
	{
		if (!super.equals(o)) {
			return false;
		}
		return (o instanceof ContextButtonImpl);
	}

    @Override
    public ContextButton copy() {
        return new ContextButtonImpl(this);
    }

    @Override
    public Object clone() {
        return copy();
    }
        
}
