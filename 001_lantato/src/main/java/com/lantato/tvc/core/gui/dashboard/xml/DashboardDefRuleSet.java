/*
 * Binds the digester patterns of a dashboard definition file to their handlers. The title text
 * goes to setTitle, and the loader, layout, gadget library, default view and filters each go to a
 * dedicated rule. Each stateful rule instance is bound to its parent pattern and to its child
 * patterns, so one object sees the opening tag, the nested tags and the closing tag.
 */
package com.lantato.tvc.core.gui.dashboard.xml;

import com.lantato.tvc.commons.digester.Digester;
import com.lantato.tvc.commons.digester.ExtendedBaseRules;
import com.lantato.tvc.commons.digester.RuleSetBase;

/**
 * Rule set for dashboard definition file.
 */
public class DashboardDefRuleSet extends RuleSetBase
{

    @Override
    public void addRuleInstances(Digester digester)
    {
        digester.setRules(new ExtendedBaseRules());

        // Zero parameters makes the element's body text the single argument of setTitle.
        digester.addCallMethod("Dashboard/Title", "setTitle", 0);
        digester.addRule("Dashboard/Loader", new DashboardLoaderRule());

        // Rules to parse dashboard layout
        ColumnLayoutRule clr = new ColumnLayoutRule();
        digester.addRule("Dashboard/Layout", clr);
        digester.addRule("Dashboard/Layout/Column", clr);

        // Rules to parse all types of gadgets
        GadgetDefRule wdr = new GadgetDefRule();
        // The wildcard sends every element below Library, at any depth, to one gadget rule. That
        // rule tracks nesting itself to tell when one gadget definition ends.
        digester.addRule("Dashboard/Library/*", wdr);
        
        // Rules to parse default view
        DefaultViewRule dvr = new DefaultViewRule();
        digester.addRule("Dashboard/DefaultView", dvr);
        digester.addRule("Dashboard/DefaultView/Column", dvr);
        digester.addRule("Dashboard/DefaultView/Column/Gadget", dvr);

        // Add filter rules
        FiltersRule fr = new FiltersRule();
        digester.addRule("Dashboard/Filters", fr);
        digester.addRule("Dashboard/Filters/Filter", fr);
        digester.addRule("Dashboard/Filters/Filter/*", fr);

    }
}
