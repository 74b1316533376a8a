/*
 * Callbacks a view invokes after its table or its filters change.
 */
package com.lantato.tvc.core.gui.view;

import java.util.EventListener;

public interface ViewListener extends EventListener
{
    public void tableChanged(ViewEvent event);
    
    public void filtersChanged(ViewEvent event);
}
