/*
 * Holds the ordered tabs of one tab group, along with its id, an optional menu bar and a height.
 * List position is the display order. Insertion clamps out-of-range indexes, moving removes a tab
 * and reinserts it, and lookup by id scans the list from the front.
 */
package com.lantato.tvc.core.gui.tabpage;

import com.lantato.tvc.core.gui.menubar.MenuBar;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Tabs implements Iterable<Tab>
{

    private String id;

    private final List<Tab> tabs = new ArrayList<Tab>();

    /**
     * Stays -1 until setHeight is called.
     */
    private int height = -1;

    private MenuBar menuBar;

    public void setId(String id)
    {
        this.id = id;
    }

    public String getId()
    {
        return id;
    }

    /**
     * Out-of-range indexes are clamped, not rejected: with two tabs, index -3 inserts at the front
     * and index 10 appends.
     */
    public void addTab(Tab t, int index)
    {
        if (index < 0)
        {
            index = 0;
        }
        else if (index > tabs.size())
        {
            index = tabs.size();
        }
        tabs.add(index, t);
    }

    public void addTab(Tab t)
    {
        tabs.add(t);
    }

    public void setHeight(int height)
    {
        this.height = height;
    }

    public int getHeight()
    {
        return height;
    }

    /**
     * The iterator walks the live internal list, so removing through it changes this group.
     */
    public Iterator<Tab> getTabs()
    {
        return tabs.iterator();
    }

    public int getTabCount()
    {
        return tabs.size();
    }

    public boolean getHasTabs()
    {
        return !tabs.isEmpty();
    }

    @Override
    public Iterator<Tab> iterator()
    {
        return getTabs();
    }

    public Tab getTabById(String id)
    {
        for (Iterator<Tab> i = tabs.iterator(); i.hasNext();)
        {
            Tab tab = i.next();
            // Tabs without an id are skipped, a null argument matches nothing, and the first match
            // wins.
            String tabId = tab.getId();
            if (tabId != null && tabId.equals(id))
            {
                return tab;
            }
        }
        return null;
    }

    public boolean removeTab(Tab tab)
    {
        return tabs.remove(tab);
    }

    public boolean moveTab(Tab tab, int index)
    {
        if (tab != null && index >= 0 && index <= tabs.size())
        {
            int currentIndex = tabs.indexOf(tab);
            // False when the tab is not in the list or already sits at the target index.
            if (currentIndex == index || currentIndex == -1)
            {
                return false;
            }
            tabs.remove(tab);
            // After removal the list is one shorter, so a target at or past the new end appends;
            // moving A in [A, B, C] to index 2 or to index 3 gives [B, C, A] either way.
            if (index >= tabs.size())
            {
                tabs.add(tab);
            }
            else
            {
                tabs.add(index, tab);
            }
            return true;
        }
        return false;
    }

    public MenuBar getMenuBar()
    {
        return menuBar;
    }

    public boolean getHasMenuBar()
    {
        return menuBar != null;
    }

    public void setMenuBar(MenuBar menuBar)
    {
        this.menuBar = menuBar;
    }

}
