package com.lantato.tvc.core.gui.menubar;

/**
 * A menu entry that can be a leaf, or a separator line when isSeparator returns true.
 */
public interface Command extends Component {

    public boolean isSeparator();
    
    /**
     * @return A copy of this object
     */
    public Command copy();
    
}
