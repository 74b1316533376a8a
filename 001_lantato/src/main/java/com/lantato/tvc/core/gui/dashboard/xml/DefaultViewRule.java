/*
 * Builds the dashboard's default view from DefaultView, Column and Gadget elements. A column
 * counter starts at 0 when DefaultView opens and goes up as each Column closes, so every Gadget is
 * added to the column it sits in. The finished view is set on the dashboard definition when
 * DefaultView closes.
 */
package com.lantato.tvc.core.gui.dashboard.xml;

import com.lantato.tvc.commons.digester.Rule;
import com.lantato.tvc.core.gui.dashboard.DashboardDef;
import com.lantato.tvc.core.gui.dashboard.DefaultView;
import com.lantato.tvc.core.gui.dashboard.GadgetAppearance;

import org.xml.sax.Attributes;

/**
 * Rule that adds a default view to a dashboard.
 */
public class DefaultViewRule extends Rule
{

    private DefaultView view;
    private int column;

    @Override
    public void begin(String namespace, String name, Attributes att) throws Exception
    {
        if ("DefaultView".equals(name))
        {
            view = new DefaultView();
            // Resetting here keeps column indexes from an earlier DefaultView from carrying over.
            column = 0;
        }
        else if ("Gadget".equals(name))
        {
            String gadgetRef = att.getValue("ref");
            if (gadgetRef == null)
                throw new Exception("no 'ref' attribute");
            int columnSpan = 1;
            String span = att.getValue("span");
            if (span != null)
            {
                // A span below 1 is raised to 1, so span="0" or span="-2" becomes 1. A non-numeric
                // span throws NumberFormatException.
                columnSpan = Integer.parseInt(span.trim());
                if (columnSpan < 1)
                    columnSpan = 1;
            }

            view.addGadget(column, new GadgetAppearance(gadgetRef, columnSpan));
        }
    }

    @Override
    public void end(String namespace, String name) throws Exception
    {
        // Columns are counted on close, so gadgets in the first Column get index 0 and those in
        // the second Column get index 1.
        if ("DefaultView".equals(name))
        {
            DashboardDef dd = (DashboardDef) digester.peek();
            dd.setDefaultView(view);
        }
        else if ("Column".equals(name))
            column++;
    }
    
}
