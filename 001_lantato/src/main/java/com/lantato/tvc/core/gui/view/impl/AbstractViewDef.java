/*
 * Holds a view definition (role, display name, table and filter choices, menu names, expand and
 * display modes) that a subclass fills in load(), and creates views from it. ensureLoaded loads on
 * first use and again whenever the subclass reports the data obsolete. release clears everything
 * so the next use reloads. createView runs ensureLoaded before createViewImpl, so a new view reads
 * current data.
 */
package com.lantato.tvc.core.gui.view.impl;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.gui.view.View;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.core.util.i18n.MultilingualText;
import com.lantato.tvc.core.util.i18n.NullMultilingualText;

public abstract class AbstractViewDef
{
    protected String roleName;
    protected MultilingualText displayName;
    protected String[] availableTableNames;
    protected String defaultTableName;
    protected String[] availableFilterNames;
    // Names of default filters
    protected String[] defaultFilterNames;
    protected String contextMenuName;
    protected String toolBarName;
    protected String expandMode;
    protected String displayMode;
    /**
     * True once load() has returned normally; cleared by release().
     */
    private boolean loaded = false;

    public MultilingualText getDisplayName()
    {
        // Returns the NullMultilingualText instance rather than null when no display name is set.
        if (displayName == null)
        {
            return NullMultilingualText.getInstance();
        }
        return this.displayName;
    }

    public String getRoleName()
    {
        return this.roleName;
    }

    public String[] getAvailableTableNames()
    {
        return this.availableTableNames;
    }

    public String getDefaultTableName()
    {
        return this.defaultTableName;
    }

    public String[] getAvailableFilterNames()
    {
        return this.availableFilterNames;
    }

    public String[] getDefaultFilterNames()
    {
        return this.defaultFilterNames;
    }

    public String getContextMenuName()
    {
        return this.contextMenuName;
    }

    public String getToolBarName()
    {
        return this.toolBarName;
    }

    public String getExpandMode()
    {
        return this.expandMode;
    }
    
    public String getDisplayMode()
    {
    	return this.displayMode;
    }
    
    /**
     * Clears all fields, lets subclasses drop their own data through releaseOther, and then marks
     * the definition unloaded so ensureLoaded will load again.
     */
    protected final synchronized void release()
    {
        this.displayName = null;
        this.roleName = null;
        this.availableTableNames = null;
        this.defaultTableName = null;
        this.availableFilterNames = null;
        this.defaultFilterNames = null;
        this.contextMenuName = null;
        this.toolBarName = null;
        this.expandMode = null;
        this.displayMode = null;

        releaseOther();

        loaded = false;
    }

    protected void releaseOther()
    {
    }

    protected abstract boolean isObsolete() throws TVCException;

    protected abstract void load() throws TVCException;

    public final synchronized void ensureLoaded() throws TVCException
    {
        // isObsolete is asked only once loaded is true; if load() throws, loaded stays false and
        // the next call tries again.
        if (!loaded || isObsolete()) 
        {
            load();
            loaded = true;
        }
    }
    
    protected abstract View createViewImpl();

    public final View createView() throws TVCException
    {
    	ensureLoaded();
    	return createViewImpl();
    }

    @Override
    public String toString()
    {
    	return this.getClass().getName() + " [" + paramString() + "]";
    }

    /**
     * displayName is left out of this description.
     */
    protected String paramString()
    {
        return new StringBuffer().append("roleName=").append(this.roleName)
                .append(", availableTableNames={")
                .append(StringUtils.concat(this.availableTableNames, ", "))
                .append("}, defaultTableName=").append(this.defaultTableName)
                .append(", availableFilterNames={")
                .append(StringUtils.concat(this.availableFilterNames, ", "))
                .append("}, defaultFilterNames={")
                .append(StringUtils.concat(this.defaultFilterNames, ", "))
                .append("}, contextMenuName=")
                .append(this.contextMenuName).append(", expandMode=")
                .append(this.expandMode).append(", toolBarName=")
                .append(this.toolBarName).append(", displayMode=")
                .append(this.displayMode)
                .toString();
    }
}
