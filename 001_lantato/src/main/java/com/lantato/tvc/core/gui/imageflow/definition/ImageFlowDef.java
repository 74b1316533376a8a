/*
 * Describes an image flow: its name, how its images are found, its display height, its mode and
 * the handler that builds per-image content URLs.
 */
package com.lantato.tvc.core.gui.imageflow.definition;

import com.lantato.tvc.core.gui.imageflow.model.Mode;
import com.lantato.tvc.core.gui.imageflow.model.finder.ImageFinder;
import com.lantato.tvc.core.gui.imageflow.model.url.URLHandler;
import com.lantato.tvc.core.gui.util.Value;

public interface ImageFlowDef {
    public String getName();
    public ImageFinder getImageFinder();
    public Value getHeight();
    public Mode getMode();
    public URLHandler getURLHandler();
}
