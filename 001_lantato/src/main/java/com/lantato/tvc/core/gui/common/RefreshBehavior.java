package com.lantato.tvc.core.gui.common;

import com.lantato.tvc.core.util.StringUtils;

/**
 * Specifies a behavior to use after overview page data is updated.
 *
 */
public enum RefreshBehavior
{
    /**
     * Use no special behavior.
     */
    NONE,
    /**
     * Use insert row javascript call.
     */
    INSERT,

    /**
     * Refresh table call.
     */
    REFRESH;

    public static RefreshBehavior parse(String s)
    {
        return parse(s, null);
    }

    /**
     * toString and name are the same here, so this is a case-insensitive match on the constant
     * name. Null or blank input gives defaultValue.
     */
    public static RefreshBehavior parse(String s, RefreshBehavior defaultValue)
    {
        if (!StringUtils.isOnlyWhitespaceOrEmpty(s))
        {
            for (RefreshBehavior value : RefreshBehavior.values())
            {
                if (value.toString().equalsIgnoreCase(s)
                    || value.name().equalsIgnoreCase(s))
                {
                    return value;
                }
            }
        }
        return defaultValue;
    }
}
