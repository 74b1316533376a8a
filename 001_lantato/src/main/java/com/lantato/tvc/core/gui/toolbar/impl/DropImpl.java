/*
 * Toolbar item that opens a drop-down holding the given content, serialised as the common item
 * fields plus only those drop settings that differ from their defaults. Position, opening trigger,
 * the load flag and extra class names are kept in fields and checked one by one in writeCommon.
 */
package com.lantato.tvc.core.gui.toolbar.impl;

import com.lantato.tvc.commons.lang.StringUtils;
import com.lantato.tvc.core.gui.toolbar.Drop;
import com.lantato.tvc.core.util.json.JSONWriter;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementation of {@link Drop}.
 */
@Type("drop")
public class DropImpl extends ToolbarItemImpl implements Drop {

    private String content;
    private DropPosition dropPosition;
    private OpenOn openOn;
    /**
     * Returned live by getDropClasses, so callers can add to it directly as well as through
     * addDropClass.
     */
    private final List<String> dropClasses = new ArrayList<String>();
    private boolean createDropOnLoad;

    public DropImpl() {
    }

    public DropImpl(String content) {
        this.content = content;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.lantato.tvc.core.gui.toolbar.Drop#getContent()
     */
    @Override
    public String getContent() {
        return content;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.lantato.tvc.core.gui.toolbar.Drop#setContent(java.lang.String)
     */
    @Override
    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public DropPosition getDropPosition() {
        return dropPosition;
    }

    @Override
    public void setDropPosition(DropPosition dropPosition) {
        this.dropPosition = dropPosition;
    }

    @Override
    public OpenOn getOpenOn() {
        return openOn;
    }

    @Override
    public void setOpenOn(OpenOn openOn) {
        this.openOn = openOn;
    }

    @Override
    public List<String> getDropClasses() {
        return dropClasses;
    }

    @Override
    public void addDropClass(String dropClass) {
        dropClasses.add(dropClass);
    }

    @Override
    public boolean isCreateDropOnLoad() {
        return createDropOnLoad;
    }

    @Override
    public void setCreateDropOnLoad(boolean createDropOnLoad) {
        this.createDropOnLoad = createDropOnLoad;
    }

    @Override
    protected void writeCommon(JSONWriter writer) {
        super.writeCommon(writer);

        write(writer, "content", getContent());

        // A null position also differs from BOTTOM_LEFT, but the write helper then skips the null,
        // so only a set non-default position is emitted.
        if (getDropPosition() != DropPosition.BOTTOM_LEFT) {
            write(writer, "dropPosition", getDropPosition());
        }

        if (getOpenOn() != OpenOn.CLICK) {
            // Written under the key "dropOpenOn", not "openOn".
            write(writer, "dropOpenOn", getOpenOn());
        }

        if (isCreateDropOnLoad()) {
            write(writer, "createDropOnLoad", true);
        }

        if (!dropClasses.isEmpty()) {
            // Classes are joined with single spaces, for example [x, y] becomes "x y".
            writer.write("dropClasses", StringUtils.join(dropClasses, ' '));
        }
    }
}
