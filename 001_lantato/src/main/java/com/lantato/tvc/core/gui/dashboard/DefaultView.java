/*
 * Records which gadgets the default view shows, as a list of columns each holding gadget
 * appearances in insertion order. addGadget grows the column list on demand; the other methods
 * read one column, collect every gadget reference, or test for emptiness.
 */
package com.lantato.tvc.core.gui.dashboard;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Information as to what gadgets are in the default view.
 */
public class DefaultView {

    private final List<List<GadgetAppearance>> gadgets = new ArrayList<List<GadgetAppearance>>();

    public void addGadget(int column, GadgetAppearance gadget) {
        // Adding to column 3 of an empty view first creates columns 0 to 3, so columns 0 to 2 stay
        // empty.
        while (gadgets.size() <= column) {
            gadgets.add(new ArrayList<GadgetAppearance>());
        }
        gadgets.get(column).add(gadget);
    }

    public int getColumnCount() {
        return gadgets.size();
    }

    public List<GadgetAppearance> getGadgets(int column) {
        // Returns the live column list; a column at or past getColumnCount() throws
        // IndexOutOfBoundsException.
        return gadgets.get(column);
    }

    /**
     * References are collected in a set, so duplicates across columns appear once and column order
     * is lost.
     */
    public Set<String> getGadgets() {
        Set<String> allGadgets = new HashSet<String>();
        for (List<GadgetAppearance> sublist : gadgets) {
            for (GadgetAppearance gadget : sublist) {
                allGadgets.add(gadget.getGadgetRef());
            }
        }
        return allGadgets;
    }

    public void clear() {
        gadgets.clear();
    }

    public boolean isEmpty() {
        if (gadgets.isEmpty()) {
            return true;
        }
        // Columns can exist yet hold nothing, so each one is checked before the view counts as
        // non-empty.
        for (List<?> sublist : gadgets) {
            if (!sublist.isEmpty()) {
                return false;
            }
        }
        return true;
    }
}
