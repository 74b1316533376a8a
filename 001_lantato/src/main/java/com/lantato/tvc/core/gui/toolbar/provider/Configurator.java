package com.lantato.tvc.core.gui.toolbar.provider;

import com.lantato.tvc.core.gui.toolbar.ToolbarItem;
import com.lantato.tvc.core.util.i18n.LocaleProvider;

/**
 * Common interface for external configurators of tool bar items.
 * 
 * @param <T> The type of the item that should be configured.
 * @param <S> The type corresponding to the context used to convert
 *            message keys to messages.
 * 
 * @see ToolbarItemProviderImpl
 * 
 */
public interface Configurator<T extends ToolbarItem, S extends LocaleProvider> {

    /**
     * Configure the given tool bar item.
     * 
     * @param item The item to configure.
     * @param ctx The context.
     */
    void configure(T item, S ctx);

}
