/*
 * Turns view names into display names for a locale by asking a view factory for each name, and
 * falls back to the raw name when that fails.
 */
package com.lantato.tvc.core.gui.view;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.log4j.Logger;

import java.util.Locale;

public class ViewUtils
{
    private static final Logger logger = Logger.getLogger(ViewUtils.class);
    
    public static String[] getDisplayNames(Locale locale, String[] viewNames)
    {
        return getDisplayNames(null, locale, viewNames);
    }
    
    public static String[] getDisplayNames(ViewFactory viewFactory, Locale loc, String[] viewNames)
    {
        // Null or empty input is returned as it came, the same array rather than a copy.
        if ( viewNames == null || viewNames.length == 0 )
        {
            return viewNames;
        }
        
        int len = viewNames.length;
        String[] retval = new String[len];
        if ( viewFactory == null )
        {
            // A null factory means the global instance from ViewFactory.getInstance().
            viewFactory = ViewFactory.getInstance();
        }
        // Example: {"a", null} where "a" is shown as "Alpha" gives {"Alpha", null}; null entries
        // stay null, and a failed or null lookup keeps the name itself.
        for ( int i = 0; i < len; i++ )
        {
            String name = viewNames[i];
            if ( name != null )
            {
                String displayName;
                try
                {
                    displayName = viewFactory.getDisplayName(name, loc);
                }
                catch (TVCException e)
                {
                    logger.error("Error getting display name for view: " + name, e);
                    displayName = null;
                }
                
                retval[i] = displayName != null ? displayName : name;
            }
            else
            {
                retval[i] = null;
            }
        }
        
        return retval;
    }
    
}
