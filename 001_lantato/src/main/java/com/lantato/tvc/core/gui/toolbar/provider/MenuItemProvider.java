/*
 * Builds MenuItemImpl instances from only the shared id, icon, label, tooltip, data, resource and
 * configurator settings, with no afterCreate step.
 */
package com.lantato.tvc.core.gui.toolbar.provider;

import com.lantato.tvc.core.gui.toolbar.MenuItem;
import com.lantato.tvc.core.gui.toolbar.impl.MenuItemImpl;
import com.lantato.tvc.core.util.i18n.LocaleProvider;

public class MenuItemProvider<S extends LocaleProvider>
        extends ToolbarItemProviderImpl<MenuItem, S, MenuItemProvider<S>> {

    public MenuItemProvider() {
        super(MenuItemImpl.class);
    }

}
