package com.lantato.tvc.core.gui.view;

import java.util.EventObject;

/**
 * Event that is fired when a table or filters have been changed
 */
public class ViewEvent extends EventObject
{
    private static final long serialVersionUID = 1L;

    /**
     * The source must be a View, since getView casts it back without checking.
     */
    public ViewEvent(View source)
    {
        super(source);
    }
    
    public View getView()
    {
        return (View) getSource();
    }
}
