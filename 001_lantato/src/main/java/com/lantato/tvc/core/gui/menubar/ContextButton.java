package com.lantato.tvc.core.gui.menubar;

public interface ContextButton extends Component {

    /**
     * @return A copy of this object
     */
    public ContextButton copy();
    
}
