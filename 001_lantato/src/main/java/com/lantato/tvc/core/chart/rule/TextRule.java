/*
 * Base for text rules: it stores the text to look for, and match(Value) rejects a null Value
 * before handing the value's text to the subclass's match(String).
 */
package com.lantato.tvc.core.chart.rule;

import com.lantato.tvc.core.chart.MappingRule;
import com.lantato.tvc.core.chart.Value;

public abstract class TextRule implements MappingRule
{
    /*================================================================*\
      Protected members
    \*================================================================*/

    protected String text;

    /*================================================================*\
      Public methods
    \*================================================================*/

    public TextRule( String text )
    {
        // The text is stored as given; subclasses read the protected field directly in their
        // match(String).
        this.text = text;
    }

    public String getText()
    {
        return text;
    }

    public /* virtual */ boolean match( Value value )
    {
        if (value == null)
            return false;
        return match( value.getText() );
    }

    protected abstract boolean match( String value );

}
