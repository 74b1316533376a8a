/*
 * Toolbar item carrying the name of a client-side class, written as "jsClass" next to the common
 * item fields.
 */
package com.lantato.tvc.core.gui.toolbar.impl;

import com.lantato.tvc.core.gui.toolbar.CustomItem;
import com.lantato.tvc.core.util.json.JSONRaw;
import com.lantato.tvc.core.util.json.JSONWriter;

/**
 * Implementation of {@link CustomItem}.
 */
@Type("custom")
public class CustomItemImpl extends ToolbarItemImpl implements CustomItem {

    private String jsClass;

    public CustomItemImpl() {
    }

    public CustomItemImpl(String jsClass) {
        this.jsClass = jsClass;
    }

    @Override
    public String getJsClass() {
        return jsClass;
    }

    @Override
    public void setJsClass(String jsClass) {
        this.jsClass = jsClass;
    }

    @Override
    protected void writeCommon(JSONWriter writer) {
        super.writeCommon(writer);
        // Wrapped in JSONRaw instead of a String and written directly, bypassing the null-skipping
        // helper, so the key appears even when unset.
        writer.write("jsClass", new JSONRaw(getJsClass()));
    }
}
