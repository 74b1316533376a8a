/*
 * Matches non-empty text beginning with the rule's text; the label appends an asterisk, so "ab"
 * gives "ab*".
 */
package com.lantato.tvc.core.chart.rule;

import java.util.Locale;

public class StartsWith extends TextRule
{
    public StartsWith( String text )
    {
        super( text );
    }

    protected /* virtual */ boolean match( String value )
    {
        return (value.length() > 0 && value.startsWith( text ));
    }

    public /* virtual */ String getDefaultGroup( Locale locale )
    {
        return new StringBuffer().append( getText() ).append( '*' ).toString();
    }

}
