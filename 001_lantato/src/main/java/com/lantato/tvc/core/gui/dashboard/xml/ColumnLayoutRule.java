/*
 * Collects a weight for each Column element inside a Layout element and, when the Layout closes,
 * passes them as a column layout to the dashboard definition on top of the digester stack. The
 * weight list lives in the rule instance, so it carries over between the begin calls for columns
 * and the end call for the layout.
 */
package com.lantato.tvc.core.gui.dashboard.xml;

import com.lantato.tvc.commons.digester.Rule;
import com.lantato.tvc.core.gui.dashboard.ColumnLayout;
import com.lantato.tvc.core.gui.dashboard.DashboardDef;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class ColumnLayoutRule extends Rule
{
    private final List<Double> weights = new ArrayList<>();

    @Override
    public void begin(String namespace, String name, Attributes att) throws Exception
    {
        if ("Column".equals(name))
        {
            // A missing weight attribute counts as 1. For example, weight="2" followed by a Column
            // with no weight yields {2.0, 1.0}.
            double weight = 1;
            String value = att.getValue("weight");
            if (value != null)
                weight = Double.parseDouble(value.trim());
            weights.add(weight);
        }
    }

    @Override
    public void end(String namespace, String name) throws Exception
    {
        if ("Layout".equals(name))
        {
            double[] values = new double[weights.size()];
            for (int i=0; i<values.length; i++)
                values[i] = weights.get(i);
            ((DashboardDef) digester.peek()).setLayout(new ColumnLayout(values));
            // Clearing after use lets the next Layout start from an empty list.
            weights.clear();
        }
    }
    
}
