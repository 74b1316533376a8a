/*
 * Toolbar button whose click handler is a plain field while its href lives in the inherited data
 * map under "href". On serialisation the href therefore lands inside the "data" object, and
 * onClick becomes a top-level key.
 */
package com.lantato.tvc.core.gui.toolbar.impl;

import com.lantato.tvc.core.gui.toolbar.Button;
import com.lantato.tvc.core.util.json.JSONWriter;

/**
 * Implementation of {@link Button}.
 */
@Type("button")
public class ButtonImpl extends ToolbarItemImpl implements Button {

    private String onClick;

    /*
     * (non-Javadoc)
     * 
     * @see com.lantato.tvc.core.gui.toolbar.Button#getOnClick()
     */
    @Override
    public String getOnClick() {
        return onClick;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.lantato.tvc.core.gui.toolbar.Button#setOnClick(java.lang.String)
     */
    @Override
    public void setOnClick(String onClick) {
        this.onClick = onClick;
    }

    @Override
    public String getHref() {
        // Any stored value is converted with toString, so a non-String put under "href" through
        // data() still reads back as text.
        Object href = data("href");
        return href != null ? href.toString() : null;
    }

    @Override
    public void setHref(String href) {
        data("href", href);
    }

    @Override
    protected void writeCommon(JSONWriter writer) {
        super.writeCommon(writer);
        write(writer, "onClick", getOnClick());
    }
}
