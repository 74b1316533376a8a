package com.lantato.tvc.core.gui.theme.impl;

import com.lantato.tvc.core.gui.theme.Icon;

/**
 * Icon of a theme: a font icon given by its css class, or an image given by its src.
 */
public class IconImpl implements Icon {

    private final IconType type;
    private final String iconClass;
    private final String imgSrc;

    public IconImpl(IconType type, String iconClass, String imgSrc) {
        this.type = type;
        this.iconClass = iconClass;
        this.imgSrc = imgSrc;
    }

    @Override
    public IconType getType() {
        return type;
    }

    @Override
    public String getIconClass() {
        return iconClass;
    }

    @Override
    public String getImgSrc() {
        return imgSrc;
    }

    @Override
    public String toString() {
        // Any type other than FONT_ICON is shown by its src.
        return type == IconType.FONT_ICON ? "icon:" + iconClass : "icon:" + imgSrc;
    }
}
