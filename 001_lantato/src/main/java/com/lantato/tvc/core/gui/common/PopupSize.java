/*
 * Names fixed popup window sizes as width-by-height pixel pairs and parses text names into them.
 * DEFAULT is 700 by 600, matching the window defaults declared in Hyperlink.
 */
package com.lantato.tvc.core.gui.common;

import com.lantato.tvc.core.util.StringUtils;

/**
 * Encapsulates popup window sizes.
 *
 */
public enum PopupSize
{
    DEFAULT (700, 600), 
    LARGE   (960, 700), 
    MEDIUM  (812, 500), 
    SMALL   (412, 400), 
    SMALLTALL (412, 700), 
    MEDIUMTALL (812, 700);

    private final int width;
    private final int height;

    PopupSize(int width, int height)
    {
        this.width = width;
        this.height = height;
    }

    public int getWidth()
    {
        return (width);
    }

    public int getHeight()
    {
        return (height);
    }

    /**
     * Falls back to DEFAULT, so this never returns null.
     */
    public static PopupSize parse(String str)
    {
        return parse(str, DEFAULT);
    }

    /**
     * The input is lowercased first, so "Large" and "LARGE" both give LARGE (960x700). "default"
     * has no branch and yields defaultValue like any unknown text, which only matters when a
     * caller passes a fallback other than DEFAULT.
     */
    public static PopupSize parse(String str, PopupSize defaultValue)
    {
        if (!StringUtils.isOnlyWhitespaceOrEmpty(str))
        {
            str = str.toLowerCase();
            if ("large".equals(str))
            {
                return LARGE;
            }
            if ("medium".equals(str))
            {
                return MEDIUM;
            }
            if ("small".equals(str))
            {
                return SMALL;
            }
            if ("smalltall".equals(str))
            {
                return SMALLTALL;
            }
            if ("mediumtall".equals(str))
            {
                return MEDIUMTALL;
            }
        }
        return defaultValue;
    }
}
