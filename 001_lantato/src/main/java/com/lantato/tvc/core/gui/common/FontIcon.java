/*
 * Marks a GUI object that supplies a font icon string.
 */
package com.lantato.tvc.core.gui.common;

public interface FontIcon extends GUIObject {

    String getFontIcon();

}
