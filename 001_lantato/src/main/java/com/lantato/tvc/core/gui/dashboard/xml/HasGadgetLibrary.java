package com.lantato.tvc.core.gui.dashboard.xml;

import com.lantato.tvc.core.gui.dashboard.GadgetLibrary;

/**
 * Defines classes that hold gadget library content.
 * 
 */
public interface HasGadgetLibrary
{

    /** Library instance. */
    GadgetLibrary getLibrary();

}
