/*
 * Toolbar drop item that also carries an onClick value. It adds that value to the JSON written by
 * the base drop class.
 */
package com.lantato.tvc.core.gui.toolbar.impl;

import com.lantato.tvc.core.gui.toolbar.ButtonDrop;
import com.lantato.tvc.core.util.json.JSONWriter;

/**
 * Implementation of {@link ButtonDrop}.
 */
public class ButtonDropImpl extends DropImpl implements ButtonDrop {

    private String onClick;

    @Override
    public String getOnClick() {
        return onClick;
    }

    @Override
    public void setOnClick(String onClick) {
        this.onClick = onClick;
    }

    @Override
    protected void writeCommon(JSONWriter writer) {
        // The base fields are written first, so onClick follows them in the output.
        super.writeCommon(writer);
        write(writer, "onClick", getOnClick());
    }
}
