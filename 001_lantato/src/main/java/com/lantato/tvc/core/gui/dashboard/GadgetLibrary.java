package com.lantato.tvc.core.gui.dashboard;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * A library of gadgets.
 */
public class GadgetLibrary implements Iterable<GadgetDef> {

    private final List<GadgetDef> gadgets = new ArrayList<GadgetDef>();
    private final Map<String, GadgetDef> gadgetsByID = new TreeMap<String, GadgetDef>();

    /**
     * Returns the gadget of the given id
     * @param id
     * @return the gadget or <code>null</code> if it's not found
     */
    public GadgetDef getGadget(String id) {
        return gadgetsByID.get(id);
    }

    /**
     * Adds a gadget
     * 
     * @param gadget a gadget different from <code>null</code> and with an id
     * different from <code>null</code>
     */
    public void addGadget(GadgetDef gadget) {
        if (gadget == null) {
            throw new NullPointerException();
        }
        String id = gadget.getID();
        if (id == null) {
            throw new NullPointerException();
        }
        // Adding a gadget with an existing ID replaces the old one. The new one goes to the end of
        // the list, so iteration order reflects the latest addition.
        GadgetDef replaced = gadgetsByID.put(id, gadget);
        if (replaced != null) {
            gadgets.remove(replaced);
        }
        gadgets.add(gadget);
    }

    /**
     * Gadgets from the given library override this library's gadgets that have the same ID.
     */
    public void addFromLibrary(GadgetLibrary library) {
        for (GadgetDef gadget : library) {
            addGadget(gadget);
        }
    }

    public List<GadgetDef> getGadgets() {
        // The returned list is read-only; changes must go through addGadget so the list and the
        // map stay in sync.
        return Collections.unmodifiableList(gadgets);
    }

    @Override
    public Iterator<GadgetDef> iterator() {
        return getGadgets().iterator();
    }
}
