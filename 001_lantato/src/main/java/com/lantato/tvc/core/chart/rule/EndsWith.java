/*
 * Matches non-empty text ending with the rule's text; the label puts an asterisk before it, so
 * "log" gives "*log".
 */
package com.lantato.tvc.core.chart.rule;

import java.util.Locale;

public class EndsWith extends TextRule
{
    public EndsWith( String text )
    {
        super( text );
    }

    protected /* virtual */ boolean match( String value )
    {
        return (value.length() > 0 && value.endsWith( text ));
    }

    public /* virtual */ String getDefaultGroup( Locale locale )
    {
        return new StringBuffer().append( '*' ).append( getText() ).toString();
    }

}
