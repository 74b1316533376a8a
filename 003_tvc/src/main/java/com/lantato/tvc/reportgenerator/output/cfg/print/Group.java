/*
 * Tree node of the print configuration: each group holds a per-locale title, nested sub-groups and
 * printer ids. These are filled through the add and set methods while parsing and read back
 * through the getters, and getDynatreeNode hands the group to DynatreeNodeFactory to build a UI
 * tree node.
 */
package com.lantato.tvc.reportgenerator.output.cfg.print;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.util.i18n.SimpleMultilingualText;
import com.lantato.tvc.log4j.Logger;
import com.lantato.tvc.reportgenerator.output.cfg.print.ui.DynatreeNode;
import com.lantato.tvc.reportgenerator.output.cfg.print.ui.DynatreeNodeFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Locale;

public class Group {
    private static final Logger logger = Logger.getLogger(PrintOutputHandlerConfiguration.class);
    /**
     * Shared instance created with no title, sub-groups or printer ids.
     */
    public static final Group EMPTY_GROUP = new Group();

    /**
     * Multi-lingual title.
     */
    private final SimpleMultilingualText multilingualTitle = new SimpleMultilingualText();

    /**
     * Sub-groups defined in this group.
     */
    private final Collection<Group> groups = new ArrayList<Group>();

    /**
     * Ids of printers listed directly in this group, kept in insertion order with duplicates
     * retained.
     */
    private final Collection<String> printerIds = new ArrayList<String>();

    // Build client

    public void addGroup(Group group) {
        groups.add(group);
    }

    public void addPrinterId(String printerId) {
        printerIds.add(printerId);
    }

    public void setTitle(String title, Locale locale) {
        multilingualTitle.addText(title, locale);
    }

    // Use client

    /**
     * Retrieves the title for the specified locale.
     * 
     * @param locale the locale.
     * @return the title.
     */
    public String getTitle(Locale locale) {
        return multilingualTitle.getText(locale);
    }

    public Collection<Group> getGroups() {
        // Returns the live collection rather than a copy, so changes made through it alter this
        // group.
        return groups;
    }

    public Collection<String> getPrinterIds() {
        return printerIds;
    }

    public DynatreeNode getDynatreeNode(Locale locale) {
        try {
            return DynatreeNodeFactory.getGroupNode(this, locale);
        } catch (TVCException e) {
            logger.warn("Problems converting Group to its JSONValue", e);
            return null;
        }
    }
}
