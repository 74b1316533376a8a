package com.lantato.tvc.core.gui.common;

/**
 * Contract for describing an image object in the presentation layer.  Objects
 * implementing this interface will provide parameters to image-contaning components.
 * 
 *
 */
public interface Image extends GUIObject
{

    /** Get the image. */
    String getImage();

}
