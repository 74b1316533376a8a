/*
 * Provides a single shared rule that matches every value, null included, and labels its group
 * "All"; the private constructor leaves getInstance as the only way to obtain it.
 */
package com.lantato.tvc.core.chart.rule;

import com.lantato.tvc.core.chart.MappingRule;
import com.lantato.tvc.core.chart.Value;

import java.util.Locale;

public final class Everything implements MappingRule
{
    /*================================================================*\
      Private members
    \*================================================================*/

    private static final Everything INSTANCE = new Everything();

    /*================================================================*\
      Public methods
    \*================================================================*/

    public static Everything getInstance()
    {
        // The same instance is returned on every call, so instances can be compared by identity.
        return INSTANCE;
    }

    public /* virtual */ boolean match( Value value )
    {
        return true;
    }

    private Everything()
    {
    }

    public /* virtual */ String getDefaultGroup( Locale locale )
    {
        return "All";
    }

}
