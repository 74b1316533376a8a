package com.lantato.tvc.core.gui.toolbar.provider;

import com.lantato.tvc.core.gui.toolbar.CustomItem;
import com.lantato.tvc.core.gui.toolbar.impl.CustomItemImpl;
import com.lantato.tvc.core.util.i18n.LocaleProvider;

/**
 * Provider for a {@link CustomItem} item. The custom item utilizes JavaScript to add
 * behavior to the item.
 * 
 */
public final class CustomProvider<S extends LocaleProvider>
        extends ToolbarItemProviderImpl<CustomItem, S, CustomProvider<S>> {

    private String jsClass;

    public CustomProvider() {
        super(CustomItemImpl.class);
    }

    /**
     * Set the name of the JavaScript class defined for this item.
     * 
     * @param clazz The name.
     * 
     * @return {@code this}, for chaining.
     */
    public CustomProvider<S> jsClass(String clazz) {
        // Throws IllegalStateException once makeReadOnly() has been called, like every other
        // setter.
        ensureUnlocked();
        this.jsClass = clazz;
        return this;
    }

    @Override
    protected void afterCreate(CustomItem customItem, S ctx) {
        // Runs before the configurator, so the JavaScript class set here may be replaced by an
        // attached configurator.
        super.afterCreate(customItem, ctx);
        customItem.setJsClass(jsClass);
    }

}
