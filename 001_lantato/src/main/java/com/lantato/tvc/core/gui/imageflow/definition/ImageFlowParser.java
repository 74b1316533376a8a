/*
 * Loads an image flow definition by name, using a new XML loader for each call.
 */
package com.lantato.tvc.core.gui.imageflow.definition;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.gui.imageflow.definition.xml.XmlImageFlowLoader;

public class ImageFlowParser {

    public static ImageFlowDef get(String name) throws TVCException {
        return new XmlImageFlowLoader().load(name);
    }
}
