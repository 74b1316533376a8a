package com.lantato.tvc.core.gui.toppanel.form.definition;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Definition of a top panel form: its name and its sections in document order.
 */
public class TopPanelFormDef {

    private String name;
    private final List<SectionDef> sections = new ArrayList<SectionDef>();


    public String getName() {
        return name;
    }


    public void setName(String name) {
        this.name = name;
    }


    /**
     * @return an unmodifiable list of the sections.
     */
    public List<SectionDef> getSections() {
        // The list is a read-only view, so sections added later still appear in it.
        return Collections.unmodifiableList(sections);
    }


    /**
     * Add a section; called by the parser when a Section element ends.
     */
    public void addSection(SectionDef section) {
        sections.add(section);
    }


    /**
     * Freezes every section and its fields, once the definition is loaded.
     */
    public void init() {
        // Sections added after this call are not initialized by it, so call init only once all
        // sections are added.
        for (SectionDef section : sections) {
            section.init();
        }
    }
}
