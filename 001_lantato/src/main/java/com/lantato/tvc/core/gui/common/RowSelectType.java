/*
 * Lists row selection modes, printed in lowercase, and parses text with synonyms into them.
 */
package com.lantato.tvc.core.gui.common;

public enum RowSelectType
{
    NONE, SINGLE, MULTIPLE, PREVENT;

    @Override
    public String toString()
    {
        return name().toLowerCase();
    }

    /**
     * Matching ignores case: "zero" gives NONE, "one" gives SINGLE, any text starting with "multi"
     * (such as "multiple") or exactly "many" gives MULTIPLE; null or unknown text returns null.
     */
    public static RowSelectType parse(String s)
    {
        if (s != null)
        {
            s = s.toLowerCase();

            if ("none".equals(s) || "zero".equals(s))
            {
                return NONE;
            }

            if ("single".equals(s) ||"one".equals(s))
            {
                return SINGLE;
            }

            if (s.startsWith("multi") || "many".equals(s))
            {
                return MULTIPLE;
            }

            if ("prevent".equals(s))
            {
                return PREVENT;
            }
        }
        return null;
    }
}
