/*
 * Menu command with the same onClick field and data-backed href as the toolbar button, but built
 * on the plain item base and typed "item", so it can sit in menus as a MenuComponent.
 */
package com.lantato.tvc.core.gui.toolbar.impl;

import com.lantato.tvc.core.gui.toolbar.Command;
import com.lantato.tvc.core.gui.toolbar.MenuComponent;
import com.lantato.tvc.core.util.json.JSONWriter;

/**
 * Implementation of {@link Command}.
 */
@Type("item")
public class CommandImpl extends ItemImpl implements Command, MenuComponent {

    private String onClick;

    /*
     * (non-Javadoc)
     * 
     * @see com.lantato.tvc.core.gui.toolbar.Command#getOnClick()
     */
    @Override
    public String getOnClick() {
        return onClick;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.lantato.tvc.core.gui.toolbar.Command#setOnClick(java.lang.
     * String)
     */
    @Override
    public void setOnClick(String onClick) {
        this.onClick = onClick;
    }

    @Override
    public String getHref() {
        Object href = data("href");
        return href != null ? href.toString() : null;
    }

    @Override
    public void setHref(String href) {
        // Stored in the data map, so it is serialised inside the "data" object rather than under
        // its own key.
        data("href", href);
    }

    @Override
    protected void writeCommon(JSONWriter writer) {
        super.writeCommon(writer);
        // The write helper drops a null handler, so this key only appears once a handler was set.
        write(writer, "onClick", getOnClick());
    }
}
