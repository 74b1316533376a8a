package com.lantato.tvc.core.gui.dashboard.loader;

import com.lantato.tvc.core.gui.dashboard.DashboardContext;
import com.lantato.tvc.core.gui.dashboard.Gadget;

/**
 * Provides context information for a {@link Loader}, which is invoked as part
 * of a {@link DashboardContext} and a {@link Gadget}.
 */
public interface DashboardLoaderContext {
    
    /**
     * Returns the dashboard context from which the {@link Loader} was called.
     * 
     * @return The dashboard context from which the {@link Loader} was called.
     */
    DashboardContext getDashboardContext();
    
    /**
     * Returns the gadget from which the {@link Loader} was called.
     * 
     * @return The gadget from which the {@link Loader} was called.
     */
    Gadget getGadget();
    
    /**
     * Returns {@code true} if the gadget's loader service is triggered from a
     * business object context.
     * 
     * Returns {@code false} if the gadget's loader service is triggered from a
     * relationship context.
     * 
     * @return {@code true} if the gadget's loader service is triggered from a
     *   business object context.
     */
    boolean isUsesBusinessObject();

}
