/*
 * Exposes a GUI object's label, alternate text and the maximum length for displaying the label.
 */
package com.lantato.tvc.core.gui.common;

public interface Label extends GUIObject
{
    String getLabel();

    String getAlt();

    int getMaxLabelDisplayLength();
}
