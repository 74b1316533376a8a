/*
 * Base for providers of container tool bar items; it adds no state or steps, so creation runs
 * entirely through the shared create path of ToolbarItemProviderImpl.
 */
package com.lantato.tvc.core.gui.toolbar.provider;

import com.lantato.tvc.core.gui.toolbar.Container;
import com.lantato.tvc.core.gui.toolbar.ToolbarItem;
import com.lantato.tvc.core.util.i18n.LocaleProvider;

/**
 * Abstract base class for {@link Container} item creation.
 * 
 */
public abstract class ContainerProvider<T extends Container<?> & ToolbarItem, S extends LocaleProvider, B extends ToolbarItemProviderImpl<T, S, B>>
        extends ToolbarItemProviderImpl<T, S, B> {

    /**
     * The create method instantiates this type reflectively, so it needs an accessible no-argument
     * constructor.
     */
    public ContainerProvider(Class<? extends T> type) {
        super(type);
    }

}
