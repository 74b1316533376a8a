/*
 * Matches text that holds the rule's text anywhere inside it; an empty value never matches, and
 * the label wraps the text in asterisks, as "*b*".
 */
package com.lantato.tvc.core.chart.rule;

import java.util.Locale;

public class Contains extends TextRule
{
    public Contains( String text )
    {
        super( text );
    }

    protected /* virtual */ boolean match( String value )
    {
        return (value.length() > 0 && value.indexOf( text ) != -1);
    }

    public /* virtual */ String getDefaultGroup( Locale locale )
    {
        return new StringBuffer().append( '*' ).append( getText() ).append( '*' ).toString();
    }

}
