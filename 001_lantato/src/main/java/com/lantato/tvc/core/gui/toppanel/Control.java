package com.lantato.tvc.core.gui.toppanel;

import com.lantato.tvc.core.gui.toppanel.definition.ControlDef;
import com.lantato.tvc.core.gui.toppanel.definition.ControlType;

import java.awt.Dimension;

/**
 * Representation of a single control in the top panel.
 * 
 */
public interface Control {

    /**
     * Fetch the type of the control (button or view). The UI may
     * display the controls differently depending on the type of
     * the control.
     * <p>
     * Only one control of the type {@link ControlType#VIEW} should
     * be available in the top panel at a time.
     * 
     * @return The type of the control.
     */
    ControlType getType();

    /**
     * Fetch the icon image for the control.
     * 
     * @return The icon or {@code null}.
     */
    String getIcon();

    /**
     * Fetch the icon CSS class for the control. This is an
     * alternative way to show an icon for buttons.
     * 
     * @return The icon CSS class or {@code null}.
     */
    String getIconClass();

    /**
     * Fetch the reference for the control.
     * 
     * @return The reference or {@code null}.
     */
    String getHref();

    /**
     * Fetch the unique ID for the control.
     * 
     * @return The ID.
     */
    String getId();

    /**
     * Fetch the size of the screen if the control is shown
     * in a popup screen.
     * 
     * @return The size.
     */
    Dimension getPopupSize();

    /**
     * Fetch the localized label for the control.
     * 
     * @return The label or {@code null}.
     */
    String getLabel();

    /**
     * Fetch the height specified for the control. If the height
     * value is negative, it shall be ignored.
     * 
     * @return The height.
     */
    int getHeight();

    /**
     * Fetch the definition that describes this specific control.
     * 
     * @return The definition.
     */
    ControlDef getDef();

}
