package com.lantato.tvc.core.gui.toolbar.provider;

import com.lantato.tvc.core.gui.toolbar.ButtonDrop;
import com.lantato.tvc.core.gui.toolbar.impl.ButtonDropImpl;
import com.lantato.tvc.core.util.i18n.LocaleProvider;

/**
 * Provider for a {@link ButtonDrop} instance.
 * 
 */
public final class ButtonDropProvider<S extends LocaleProvider> extends ToolbarItemProviderImpl<ButtonDrop, S, ButtonDropProvider<S>> {

    private String content;
    private String onClick;

    public ButtonDropProvider() {
        // The item type is fixed to ButtonDropImpl, and create() instantiates it reflectively
        // through its no-arg constructor.
        super(ButtonDropImpl.class);
    }

    /**
     * Set the HTML content to be shown in the drop.
     * 
     * @param content The content.
     * 
     * @return {@code this}, for chaining.
     */
    public ButtonDropProvider<S> content(String content) {
        ensureUnlocked();
        this.content = content;
        return this;
    }

    /**
     * Set the JavaScript event handler of the button.
     * <p>
     * Example onClick: <em>myCustomButtonClickHandler</em>
     * 
     * @param onClick The JavaScript event handler.
     * 
     * @return {@code this}, for chaining.
     */
    public ButtonDropProvider<S> onClick(String onClick) {
        ensureUnlocked();
        this.onClick = onClick;
        return this;
    }

    @Override
    protected void afterCreate(ButtonDrop item, S ctx) {
        // Base values such as id, icon, label and data are applied first, so the onClick and
        // content set here win if the item's setters overlap them.
        super.afterCreate(item, ctx);
        // Both values are passed as they are, so a null leaves the item without a handler or
        // content.
        item.setOnClick(onClick);
        item.setContent(content);
    }

}
