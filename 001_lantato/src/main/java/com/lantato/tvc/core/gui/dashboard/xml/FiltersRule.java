/*
 * Collects filter definitions from a Filters element. Each Filter opens a new FilterDef, and the
 * body text of nested Handler, Label, Expression, Include and Exclude elements fills in the most
 * recent one. The isDefault flag marks text inside a Default element, so Include and Exclude are
 * only used there. The whole list is set on the dashboard definition when Filters closes.
 */
package com.lantato.tvc.core.gui.dashboard.xml;

import com.lantato.tvc.commons.digester.Rule;
import com.lantato.tvc.core.gui.dashboard.DashboardDef;
import com.lantato.tvc.core.gui.dashboard.FilterDef;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

/**
 * Handles building of filter definitions.
 */
public class FiltersRule extends Rule
{
    private List<FilterDef> filters;
    /**
     * Set when Default opens and cleared when it closes. For example, Exclude text outside Default
     * is ignored.
     */
    boolean isDefault = false;
    
    @Override
    public void begin(String namespace, String name, Attributes att) throws Exception
    {
        if ("Filters".equals(name))
            filters = new ArrayList<>();
        else if ("Filter".equals(name))
            filters.add(new FilterDef());
        else if ("Default".equals(name))
            isDefault = true;
        // Skip handler, label, and expression tags.
    }

    @Override
    public void body(String namespace, String name, String text) throws Exception
    {
        // Text always goes to the last FilterDef added, which is the one for the enclosing Filter.
        FilterDef filter = filters.get(filters.size() - 1);
        if ("Handler".equals(name))
            filter.setHandler(text);
        else if ("Label".equals(name))
            filter.setLabel(text);
        else if ("Expression".equals(name))
            filter.setExpression(text);
        else if (isDefault && "Exclude".equals(name))
            filter.addDefaultExclude(text);
        else if (isDefault && "Include".equals(name))
            filter.addDefaultInclude(text);
    }

    @Override
    public void end(String namespace, String name) throws Exception
    {
        if ("Default".equals(name))
            isDefault = false;
        if ("Filters".equals(name))
        {
            DashboardDef dd = (DashboardDef) digester.peek();
            dd.setFilters(filters);
        }
    }
    
}
