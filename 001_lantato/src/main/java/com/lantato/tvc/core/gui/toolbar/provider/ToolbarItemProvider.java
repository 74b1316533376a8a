package com.lantato.tvc.core.gui.toolbar.provider;

import com.lantato.tvc.core.gui.toolbar.Item;

/**
 * Provider (factory) interface used to create tool bar items.
 * 
 */
public interface ToolbarItemProvider<S extends Item, T> {

    /**
     * Create an instance of the tool bar item.
     * 
     * @param ctx The context.
     * 
     * @return The item or {@code null}.
     */
    S create(T ctx);

}
