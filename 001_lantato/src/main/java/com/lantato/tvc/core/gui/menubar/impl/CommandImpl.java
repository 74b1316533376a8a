/*
 * Adds a separator flag to the shared component settings and makes that flag part of equality,
 * hashing and the debug string. Copying goes through the copy constructor, which accepts any
 * Command and reads its flag through isSeparator. clone returns the same kind of copy.
 */
package com.lantato.tvc.core.gui.menubar.impl;

import com.lantato.tvc.core.gui.menubar.Command;

import java.io.Serializable;

public class CommandImpl extends ComponentImpl implements com.lantato.tvc.core.gui.menubar.Command, Serializable
{
	
	private static final long serialVersionUID	=	1L;
	
	private boolean separator;

        public CommandImpl() {}
        public CommandImpl(Command other) {
            super(other);
            separator	=	other.isSeparator();
        }
        	
	public boolean isSeparator() {
		return separator;
	}

	public void setSeparator(boolean separator)	{
		this.separator = separator;
	}

	public boolean equals(Object o)
	{
		// Both the inherited fields and the class must match, so a CommandImpl never equals a
		// component that is not a CommandImpl.
		if (!super.equals(o)) {
			return false;
		}

		if ((o instanceof CommandImpl)) {
			CommandImpl other = (CommandImpl)o;

			return this.separator == other.separator;
		}
		return false;
	}

	public int hashCode() {
		return super.hashCode() ^ (this.separator ? 16 : 32);
	}

	protected String paramString()
	{
		return super.paramString() + ", separator=" + this.separator;
	}

    @Override
    public Object clone() {
        return copy();
    }

    @Override
    public Command copy() {
        return new CommandImpl(this);
    }

}
