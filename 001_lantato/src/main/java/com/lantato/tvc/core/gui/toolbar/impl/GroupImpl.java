/*
 * Container of toolbar items that adds a layout direction and a show-text flag to the composite's
 * JSON; children are still written by the inherited toJSON as the "items" array.
 */
package com.lantato.tvc.core.gui.toolbar.impl;

import com.lantato.tvc.core.gui.toolbar.Group;
import com.lantato.tvc.core.gui.toolbar.ToolbarItem;
import com.lantato.tvc.core.util.json.JSONWriter;

/**
 * Implementation of {@link Group}.
 */
@Type("group")
public class GroupImpl extends CompositeToolbarItem<ToolbarItem>
        implements Group {

    private Direction direction;
    private boolean showText;

    @Override
    public void setDirection(Direction direction) {
        this.direction = direction;
    }

    @Override
    public Direction getDirection() {
        return direction;
    }

    @Override
    public void setShowText(boolean showText) {
        this.showText = showText;
    }

    @Override
    public boolean isShowText() {
        return showText;
    }

    @Override
    protected void writeCommon(JSONWriter writer) {
        super.writeCommon(writer);
        // The flag is autoboxed and never null, so "showText" is always written, whereas
        // "direction" is omitted until set.
        write(writer, "showText", isShowText());
        write(writer, "direction", getDirection());
    }
}
