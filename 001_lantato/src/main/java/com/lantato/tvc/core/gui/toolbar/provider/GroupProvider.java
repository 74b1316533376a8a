package com.lantato.tvc.core.gui.toolbar.provider;

import com.lantato.tvc.core.gui.toolbar.Group;
import com.lantato.tvc.core.gui.toolbar.impl.GroupImpl;
import com.lantato.tvc.core.util.i18n.LocaleProvider;

/**
 * Provider for instances of {@link Group}.
 * 
 */
public final class GroupProvider<S extends LocaleProvider> extends ContainerProvider<Group, S, GroupProvider<S>> {

    /**
     * Defaults to false and direction defaults to null, and both are always pushed to the item,
     * even when never set.
     */
    private boolean showText;
    private Group.Direction direction;

    public GroupProvider() {
        super(GroupImpl.class);
    }

    /**
     * Flag to show text for the labels of the group items even
     * if icons are enabled globally in the tool bar.
     * 
     * @param showText Flag.
     * 
     * @return {@code this}, for chaining.
     */
    public GroupProvider<S> showText(boolean showText) {
        ensureUnlocked();
        this.showText = showText;
        return this;
    }

    /**
     * These getters read the pending configuration only and are not locked, so they stay usable
     * after makeReadOnly().
     */
    public boolean showText() {
        return showText;
    }

    /**
     * Set the direction for this group.
     * 
     * @param direction The direction.
     * 
     * @return {@code this}, for chaining.
     */
    public GroupProvider<S> direction(Group.Direction direction) {
        ensureUnlocked();
        this.direction = direction;
        return this;
    }

    public Group.Direction direction() {
        return direction;
    }

    @Override
    protected void afterCreate(Group item, S ctx) {
        super.afterCreate(item, ctx);
        // Applied after the base initialisation, so a configurator attached to the provider sees
        // the direction and text flag already set.
        item.setDirection(direction);
        item.setShowText(showText);
    }

}
