/*
 * Mutable bean describing one tab, filled through its setters. A new tab has no id, name, label,
 * alt text or href. It is not fixed, has no settings map and has no initial index. Callers read
 * the values back through the getters, and no value is checked or derived here.
 */
package com.lantato.tvc.core.gui.tabpage;

import java.util.Map;

/**
 * One tab of a {@link Tabs} page. A new tab loads its content, is visible and is not selected.
 */
public class Tab
{

    private String id;

    private String name;

    private String label;

    private String alt;

    private String href;

    private boolean selected;

    /**
     * Starts true, so a tab is shown unless setVisible(false) is called.
     */
    private boolean visible = true;

    /**
     * Starts true, so content loading is on by default and only turned off by setLoad(false).
     */
    private boolean load = true;

    private boolean fixed;

    /**
     * The setter keeps the caller's map itself and the getter hands back that same object, so
     * changes made by either side after the call show through. It stays null until set.
     */
    private Map<String, Object> settings;

    /**
     * Null until set; then rendered as the tab's initial index.
     */
    private Integer initialIndex;

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getLabel()
    {
        return label;
    }

    public void setLabel(String label)
    {
        this.label = label;
    }

    public String getAlt()
    {
        return alt;
    }

    public void setAlt(String alt)
    {
        this.alt = alt;
    }

    public String getHref()
    {
        return href;
    }

    public void setHref(String href)
    {
        this.href = href;
    }

    public boolean isSelected()
    {
        return selected;
    }

    public void setSelected(boolean selected)
    {
        this.selected = selected;
    }

    public boolean isVisible()
    {
        return visible;
    }

    public void setVisible(boolean visible)
    {
        this.visible = visible;
    }

    /**
     * @return false if the content is loaded first when the tab is shown
     */
    public boolean isLoad()
    {
        return load;
    }

    public void setLoad(boolean load)
    {
        this.load = load;
    }

    public boolean isFixed()
    {
        return fixed;
    }

    public void setFixed(boolean fixed)
    {
        this.fixed = fixed;
    }

    public Map<String, Object> getSettings()
    {
        return settings;
    }

    public void setSettings(Map<String, Object> settings)
    {
        this.settings = settings;
    }

    public Integer getInitialIndex()
    {
        return initialIndex;
    }

    public void setInitialIndex(Integer initialIndex)
    {
        this.initialIndex = initialIndex;
    }

}
