/*
 * A view whose name, display name, role, menus, display mode and allowed table and filter names
 * are set directly through setters instead of read from a definition. A caller can also push in an
 * already built Table or Filters object, which fires the matching event without the name checks in
 * AbstractView. Copies keep all these settings, with the name arrays cloned.
 */
package com.lantato.tvc.core.gui.view.impl;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.MQLUtils;
import com.lantato.tvc.core.db.filter.Filters;
import com.lantato.tvc.core.gui.table.Table;
import com.lantato.tvc.core.gui.table.TableFactory;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.core.util.i18n.MultilingualText;

import java.util.List;
import java.util.Locale;

/**
 * A simple but configurable view
 */
public class ConfigurableView extends AbstractView {
    private MultilingualText displayName;

    private String name;

    private String roleName;

    private String contextMenuName;

    private String toolBarName;

    private String[] availableFilterNames;

    private String[] availableTableNames;

    private String displayMode;

    public ConfigurableView() {
    }

    @Override
    public String getActiveTableName() {
        // Prefers the name of the loaded table, read once into a local so the check and the use
        // see the same table; falls back to the name chosen through changeTable when no table is
        // loaded or it has no name.
        Table t = this.table;
        String n = (t != null) ? t.getName() : null;

        return ((n != null) ? n : super.getActiveTableName());
    }

    /**
     * Installs a ready table without the availability check and without updating the stored active
     * table name; getActiveTableName then reports this table's name.
     */
    public synchronized void setActiveTable(Table table) {
        this.table = table;
        fireTableChangedEvent();
    }

    /**
     * Replaces the filter objects directly; the active filter names stay as they were.
     */
    public synchronized void setFilters(Filters filters) {
        this.filters = filters;
        fireFiltersChangedEvent();
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getDisplayName(Locale forLocale) {
        // Uses the text for the locale, else the text without a locale; returns null when no
        // display name is set.
        if (displayName != null) {
            String text = displayName.getText(forLocale);
            if (text == null) {
                text = displayName.getText();
            }
            return text;
        }
        return null;
    }

    @Override
    protected boolean isTableAvailable(String name) {
        // An unset list accepts any table name, unlike the base class, which rejects every name
        // when the list is null.
        if (availableTableNames == null) {
            return true;
        }
        return super.isTableAvailable(name);
    }

    public void setDisplayName(MultilingualText displayName) {
        this.displayName = displayName;
    }

    @Override
    public String[] getAvailableTableNames() {
        return availableTableNames;
    }

    public void setAvailableTableNames(String[] availableTableNames) {
        this.availableTableNames = availableTableNames;
    }

    @Override
    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    @Override
    public String getContextMenuName() {
        return contextMenuName;
    }

    public void setContextMenuName(String contextMenuName) {
        this.contextMenuName = contextMenuName;
    }

    @Override
    public String getToolBarName() {
        return toolBarName;
    }

    public void setToolBarName(String toolBarName) {
        this.toolBarName = toolBarName;
    }

    @Override
    public String[] getAvailableFilterNames() {
        return availableFilterNames;
    }

    public void setAvailableFilterNames(String[] availableFilterNames) {
        this.availableFilterNames = availableFilterNames;
    }

    @Override
    public String getDisplayMode() {
        return displayMode;
    }

    public void setDisplayMode(String displayMode) {
        this.displayMode = displayMode;
    }

    /**
     * Lists all table names known to the global TableFactory, not only this view's available ones.
     */
    protected String[] getAllTableNames() throws TVCException {
        TableFactory fac = TableFactory.getInstance();
        List<String> l = fac.getAvailableTableNames();
        return StringUtils.toStringArray(l);
    }

    protected String[] getAllFilters() throws TVCException {
        // Runs an MQL list filter user query for the view's role, with the role name escaped, and
        // splits the output with "\r\n" as separator into filter names.
        return StringUtils.split(MQLUtils.staticMql("escape list filter user \""
                + MQLUtils.escapeString(getRoleName()) + "\""), "\r\n");
    }

    @Override
    protected AbstractView createCopy() throws TVCException {
        // Copies this class's settings, sharing the display name object; AbstractView.copy adds
        // the table, filters, factory and expander afterwards.
        ConfigurableView copy = new ConfigurableView();
        copy.name = name;
        copy.displayName = displayName;
        copy.roleName = roleName;
        copy.contextMenuName = contextMenuName;
        copy.toolBarName = toolBarName;

        if (availableFilterNames != null) {
            copy.availableFilterNames = (String[]) availableFilterNames.clone();
        }
        if (availableTableNames != null) {
            copy.availableTableNames = (String[]) availableTableNames.clone();
        }

        copy.displayMode = displayMode;

        return copy;
    }
}
