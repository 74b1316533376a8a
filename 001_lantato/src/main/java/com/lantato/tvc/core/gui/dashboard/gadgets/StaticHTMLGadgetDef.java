/*
 * Creates a StaticHTMLGadget from the InnerHTML property of this definition, using the dashboard
 * context's locale.
 */
package com.lantato.tvc.core.gui.dashboard.gadgets;

import com.lantato.tvc.core.gui.dashboard.BaseGadgetDef;
import com.lantato.tvc.core.gui.dashboard.DashboardContext;
import com.lantato.tvc.core.gui.dashboard.Gadget;
import com.lantato.tvc.core.gui.dashboard.GadgetType;

@GadgetType("html")
public class StaticHTMLGadgetDef extends BaseGadgetDef {

    @Override
    public Gadget create(DashboardContext context) {
        // The second argument is the fallback used when InnerHTML is not set.
        return new StaticHTMLGadget(this, context.getLocale(), getProperty("InnerHTML", ""));
    }

}
