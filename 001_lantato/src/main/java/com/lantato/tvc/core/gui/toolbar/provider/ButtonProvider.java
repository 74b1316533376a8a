package com.lantato.tvc.core.gui.toolbar.provider;

import com.lantato.tvc.core.gui.toolbar.Button;
import com.lantato.tvc.core.gui.toolbar.impl.ButtonImpl;
import com.lantato.tvc.core.util.i18n.LocaleProvider;

/**
 * Provider for instances of the {@link Button} item.
 * 
 * @param <S> The type of the context to convert message keys to messages.
 * 
 */
public final class ButtonProvider<S extends LocaleProvider> extends ToolbarItemProviderImpl<Button, S, ButtonProvider<S>> {

    /**
     * Stays null unless onClick(String) is called, and null is then passed straight to the item.
     */
    private String onClick;

    public ButtonProvider() {
        super(ButtonImpl.class);
    }

    /**
     * Set the JavaScript code to be executed when the button
     * is pushed.
     * 
     * @param onClick The callback function.
     * 
     * @return {@code this}, for chaining.
     */
    public ButtonProvider<S> onClick(String onClick) {
        ensureUnlocked();
        this.onClick = onClick;
        return this;
    }

    @Override
    protected void afterCreate(Button button, S ctx) {
        // Called after the base fields are set and before any configurator, so a configurator can
        // still override the onClick.
        super.afterCreate(button, ctx);
        button.setOnClick(onClick);
    }
}
