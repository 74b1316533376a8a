package com.lantato.tvc.core.gui.dashboard;

import java.util.ArrayList;
import java.util.List;

/**
 * One column of a dashboard: its layout config and the gadgets in it, top to bottom.
 */
public class Column {

    private ColumnConfig config;
    private final List<Gadget> gadgets = new ArrayList<Gadget>();

    public Column(ColumnConfig config) {
        this.config = config;
    }

    public ColumnConfig getConfig() {
        return config;
    }

    public void setConfig(ColumnConfig config) {
        this.config = config;
    }

    /**
     * This returns the live list, so gadgets are added, moved and removed through it.
     */
    public List<Gadget> getGadgets() {
        return gadgets;
    }

    /**
     * @return the gadget with the given id in this column, or null
     */
    public Gadget getGadget(GadgetID id) {
        for (Gadget gadget : gadgets) {
            // With duplicate ids the topmost gadget wins; a gadget whose id is null makes this
            // throw.
            if (gadget.getID().equals(id)) {
                return gadget;
            }
        }
        return null;
    }
}
