package com.lantato.tvc.core.gui.toolbar.provider;

import com.lantato.tvc.core.gui.toolbar.Drop;
import com.lantato.tvc.core.gui.toolbar.impl.DropImpl;
import com.lantato.tvc.core.util.i18n.LocaleProvider;

/**
 * Provider for {@link Drop} instances.
 * 
 */
public final class DropProvider<S extends LocaleProvider> extends ToolbarItemProviderImpl<Drop, S, DropProvider<S>> {

    private String content;

    public DropProvider() {
        super(DropImpl.class);
    }

    @Override
    protected void afterCreate(Drop drop, S ctx) {
        // Content is applied after the common fields and before the configurator, and a null
        // content is passed through unchanged.
        super.afterCreate(drop, ctx);
        drop.setContent(content);
    }

    /**
     * Set the HTML content to be shown in the drop.
     * 
     * @param content The HTML block.
     * 
     * @return {@code this}, for chaining.
     */
    public DropProvider<S> content(String content) {
        ensureUnlocked();
        this.content = content;
        return this;
    }

}
