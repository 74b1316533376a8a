package com.lantato.tvc.core.gui.dashboard.gadgets;

import com.lantato.tvc.core.gui.dashboard.BaseGadgetDef;
import com.lantato.tvc.core.gui.dashboard.DashboardContext;
import com.lantato.tvc.core.gui.dashboard.Gadget;
import com.lantato.tvc.core.gui.dashboard.GadgetType;

/**
 * Registers this definition under the type name "frame" used in dashboard configuration.
 */
@GadgetType("frame")
public class FrameGadgetDef extends BaseGadgetDef {

    @Override
    public Gadget create(DashboardContext context) {
        // The URL may be null; FrameGadget then reports a message instead of failing.
        return new FrameGadget(this, context.getLocale(), getURL());
    }
    
    /**
     * Returns the configured URL of this frame gadget definition.
     * 
     * @return The configured URL of this frame gadget definition.
     */
    public String getURL() {
        return getProperty("URL");
    }

}
