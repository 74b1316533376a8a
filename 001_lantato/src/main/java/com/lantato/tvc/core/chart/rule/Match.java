package com.lantato.tvc.core.chart.rule;

import com.lantato.tvc.core.chart.MappingRule;
import com.lantato.tvc.core.chart.Value;
import com.lantato.tvc.oro.text.regex.MalformedPatternException;
import com.lantato.tvc.oro.text.regex.Pattern;
import com.lantato.tvc.oro.text.regex.PatternMatcher;
import com.lantato.tvc.oro.text.regex.Perl5Compiler;
import com.lantato.tvc.oro.text.regex.Perl5Matcher;

import java.util.Locale;

/**
 * The Match rule allows to specify a regular expression to be used for
 * matching text values.
 */
public class Match implements MappingRule
{
    /*================================================================*\
      Private members
    \*================================================================*/

    private boolean negate;
    private Pattern pattern;
    /**
     * Created on first match and reused afterwards, so one instance is not meant for concurrent
     * matching.
     */
    private PatternMatcher matcher;

    /*================================================================*\
      Public methods
    \*================================================================*/


    public Match()
    {
    }

    /**
     * No pattern is set here, so matching yields false until one is given, or true if negated.
     */
    public Match( boolean negate )
    {
        this.negate = negate;
    }

    /**
     * Construct a match rule from the given regular expression, see {@link MappingRule}.
     * @param pattern The String pattern.
     * @throws MalformedPatternException if the given regular expression has voilations
     *         to regular expression syntax.
     */
    public Match( String pattern ) throws MalformedPatternException
    {
        setPattern( pattern );
    }

    public Match( String pattern, boolean negate ) throws MalformedPatternException
    {
        setPattern( pattern );
        this.negate = negate;
    }

    /**
     * Construct a match rule.
     * @param pattern The compiled pattern
     * @param negate a value indicating whether to invert the result of the match
     * @throws MalformedPatternException
     */
    public Match( Pattern pattern, boolean negate ) throws MalformedPatternException
    {
        this.pattern = pattern;
        this.negate = negate;
    }

    /**
     * Convenience method to compile a String as a perl5 pattern.
     * @param s The perl5 pattern.
     * @return The compiled pattern.
     * @throws MalformedPatternException
     */
    public static Pattern compile( String s ) throws MalformedPatternException
    {
        return new Perl5Compiler().compile( s );
    }

    public void setNegate( boolean negate )
    {
        this.negate = negate;
    }

    public boolean isNegate()
    {
        return negate;
    }

    /**
     * Negation is applied last, so a negated rule without a pattern matches everything.
     */
    public /* virtual */ boolean match( Value value )
    {
        boolean res = matchImpl( value );
        return negate ? !res : res;
    }

    protected boolean matchImpl( Value value )
    {
        // Without a pattern the raw result is false, before negation.
        if (pattern == null)
            return false;
        String s = null;
        if (value != null)
            s = value.getText();
        // A null value or null text is matched as the empty string, so a pattern accepting empty
        // text matches it.
        if (s == null)
            s = "";
        if (matcher == null)
            matcher = new Perl5Matcher();
        // matches requires the whole text to fit the pattern, not just part of it.
        return matcher.matches( s, pattern );
    }

    /**
     * Get the compiled pattern.
     * @return The compiled pattern.
     */
    public Pattern getPattern()
    {
        return this.pattern;
    }

    /**
     * Set the pattern using a String in regular expression format (perl5).
     * @param regex The perl5 String pattern.
     * @throws MalformedPatternException if the pattern cannot be compiled
     */
    public void setPattern( String regex ) throws MalformedPatternException
    {
        // On a compile error the exception propagates and the earlier pattern stays in place.
        this.pattern = compile( regex );
    }

    /**
     * No separator is inserted after "matches", so the pattern text follows it directly; fails
     * when no pattern is set.
     */
    public String getDefaultGroup( Locale locale )
    {
        StringBuffer s = new StringBuffer();
        if (isNegate())
            s.append( "not " );
        s.append( "matches" );
        s.append( getPattern().getPattern() );
        return s.toString();
    }

}
