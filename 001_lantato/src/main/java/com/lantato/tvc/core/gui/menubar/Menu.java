package com.lantato.tvc.core.gui.menubar;

import java.util.Iterator;

public interface Menu extends Component, Iterable<Component>
{

    public Iterator<Component> getChildComponents();
    public int getChildComponentCount();
    
    /**
     * @return A copy of this object
     */
    public Menu copy();
    
}
