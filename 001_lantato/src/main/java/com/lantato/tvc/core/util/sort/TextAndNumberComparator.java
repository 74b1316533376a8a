package com.lantato.tvc.core.util.sort;

import com.lantato.tvc.core.TVCSystem;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/**
 * Compares two strings with text and numbers in a way that look most natural to humans.
 * Numbers are compared by their numeric value and sort before text, e.g.:
 * 
 * <blockquote>
 * <tt>1, 3.5, 10, 11, A, B, C</tt>
 * </blockquote>
 * 
 * Non-ASCII character sort order is locale-dependent.
 *      
 * <h3>Collation</h3>
 * If a character is not considered to be a part of a number during comparison, then it
 * is collated (using the {@link Collator#compare(String, String)} method) on it's own,
 * even if it's not a single word.
 * <p>
 * Collation should only be used when not one of the digits <tt>0-9</tt> or <tt>+,-,.</tt>
 * are encountered,
 * 
 * <h3>Equality</h3>
 * See {@link #equals(Object)} for rules regarding equality and the
 * {@link Comparator#equals(Object)} method.
 */
public class TextAndNumberComparator implements Comparator<String> {

    /**
     * Kept separately from the collator because equals compares only this flag and ignores the
     * locale.
     */
    private final boolean ignoreCase;
    private final Collator collator;

    /**
     * Constructs a comparator that ignores case and uses the locale settings
     * of the current system.
     */
    public TextAndNumberComparator() {
        this(null);
    }
    
    /**
     * Constructs a comparator that ignores case.
     * 
     * @param locale the locale to use, or <code>null</code> the use locale as set by the TVC system
     */
    public TextAndNumberComparator(Locale locale) {
        this(true,locale);
    }
    
    /**
     * Constructs a comparator that compares case sensitive or not using the locale settings
     * of the current system.
     * <h4>Note:</h4>
     * The {@link #equals(Object)} method is overridden so only ignore case is compared for
     * equality. This is so the equals method can properly determine if two comparators yields
     * the same results.
     * <p>
     * If an object is equal to another, using one object (for the default locale)
     * instead of the other will always yield the same order while this would not always be
     * the case for locale specific comparators.
     * <p>
     * This means that if ignore case is set, two objects will be considered equal if, and only if:
     * <ul>
     *    <li> the objects are identical, or</li>
     *    <li> the objects contains the same numbers in the same order (where the length of a number is determined after conversion to a {@link Double}).
     *    		and all characters that are not part of numbers are equal ignoring case.
     * </ul>
     *      
     * @param ignoreCase
     *      If <code>true</code>, then case will be ignored during comparison. 
     */
    public TextAndNumberComparator(boolean ignoreCase) {
        this(ignoreCase,null);
    }
    
    /**
     * Constructs a comparator that compares case sensitive or not using the specified locale.
     * <h4>Note:</h4>
     * The {@link #equals(Object)} method is overridden so only ignore case is compared for
     * equality. This is so the equals method can properly determine if two comparators yields
     * the same results.
     * <p>
     * If an object is equal to another, using one object (for the default locale)
     * instead of the other will always yield the same order while this would not always be
     * the case for locale specific comparators.
     * <p>
     * This means that if ignore case is set, two objects will be considered equal if, and only if:
     * <ul>
     *    <li> the objects are identical, or</li>
     *    <li> the objects contains the same numbers in the same order (where the length of a number is determined after conversion to a {@link Double}).
     *    		and all characters that are not part of numbers are equal ignoring case.
     * </ul>
     *      
     * @param ignoreCase
     *      If <code>true</code>, then case will be ignored during comparison. 
     * @param locale
     *      The locale to use, or <code>null</code> to use the current system locale.
     */
    public TextAndNumberComparator(boolean ignoreCase,Locale locale) {
        this.ignoreCase=ignoreCase;
        // A null locale requires the TVC system to supply one. Unlike StringComparator, there is
        // no English fallback here.
        if(locale==null) locale=TVCSystem.getInstance().getLocale();
        collator=Collator.getInstance(locale);
        collator.setStrength(ignoreCase ? Collator.SECONDARY : Collator.TERTIARY);
    }
    
    /**
     * Compares to objects for equality. 
     * <p>
     * See {@link #TextAndNumberComparator(boolean)} and
     * {@link #TextAndNumberComparator(boolean, Locale)} for rules regarding equality.
     * 
     * @param o the object to compare with
     * @return <code>true</code> if the object argument is a {@link TextAndNumberComparator} with the
     *      same ignore case setting, <code>false</code> otherwise.
     */
    @Override
    public boolean equals(Object o) {
        // Locale is left out, so two comparators with different locales but the same ignore-case
        // setting are equal.
        if(!(o instanceof TextAndNumberComparator)) return false;
        TextAndNumberComparator b=(TextAndNumberComparator)o;
        if(this.ignoreCase!=b.ignoreCase) return false;
        return true;
    }
    
    /*
     * (non-Javadoc)
     * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
     */
    @Override
    public int compare(String s1, String s2) {
        // i and j move independently because the same number can take a different number of
        // characters in each string. For example, "a10b" and "a010b" both read 10 and compare as
        // equal.
        int i=0;
        int j=0;
        for(;i<s1.length();i++,j++) {
            // s2 ran out while s1 still has characters, so s1 sorts after.
            if(j>=s2.length()) return 1; // s1 is longer (and the rest is equal)
            char c1=s1.charAt(i);
            char c2=s2.charAt(j);
            // Parsing is tried at every text position. A number is therefore picked up wherever
            // its first digit, sign or separator appears.
            Num n1=Num.parse(s1,i);
            Num n2=Num.parse(s2,j);
            if(n1!=null) {
                // A number sorts before text at the same position, e.g. "1" before "A".
                if(n2==null) return -1; // numbers sort before text
                int r=n1.compareTo(n2);
                if(r!=0) return r;
                // Both indexes jump to the end of their number. The loop increment then lands on
                // the first character after it.
                i=n1.end-1; // -1 to compensate for loop increment
                j=n2.end-1; // -1 to compensate for loop increment
            }
            else {
                if(n2!=null) return 1; // numbers sort before text
                if(c1==c2) continue;
                // Any two whitespace characters match each other, e.g. a tab and a space.
                if(Character.isWhitespace(c1) && Character.isWhitespace(c2)) continue;
                // Both case mappings are tried because some characters only match after one of
                // them.
                if(ignoreCase) {
                    c1=Character.toUpperCase(c1);
                    c2=Character.toUpperCase(c2);
                    if(c1==c2) continue;
                    c1=Character.toLowerCase(c1);
                    c2=Character.toLowerCase(c2);
                    if(c1==c2) continue;
                }
                // Characters that are not part of a number are collated one at a time, never as
                // whole words.
                int r=collator.compare(s1.substring(i,i+1),s2.substring(j,j+1)); 
                // The collator result is reduced to -1 or 1.
                if(r!=0) return r>0 ? 1 : -1;
            }
        }
        // s1 ran out first with everything equal so far, so s2 being longer puts s1 first.
        if(j<s2.length()) return -1; // s2 is longer (and the rest is equal)
        return 0; 
    }
    
    /*
     * Represents a number found in a string. 
     */
    private static class Num implements Comparable<Num> {
        private final int end;
        private final double value;
        
        /**
         * Attempts to parse a number from the specified string starting at the
         * specified index.
         * 
         * @param s the string to parse
         * @param i the index to start parsing at
         * @return the number or null if no number represented by the string
         */
        public static Num parse(String s,int i) {
            // end stays -1 when the number runs to the end of the string.
            int end=-1;
            boolean sep=false;
            boolean digit=false;
            loop:
            for(int j=i;j<s.length();j++) {
                char c=s.charAt(j);
                switch(c) {
                case '0': case '1': case '2': case '3': case '4': case '5': case '6': case '7': case '8': case '9':
                    digit=true;
                    break;
                case '+': case '-':
                    // A sign is only accepted as the first character. A later sign ends the
                    // number, so "5-3" reads 5 and stops at '-'.
                    if(i!=j) {
                        end=j;
                        break loop;
                    }
                    // A leading sign must be at the string start or after whitespace. In "3-4" the
                    // '-' therefore becomes text, and the string reads 3, '-', 4.
                    if(i>0 && !Character.isWhitespace(s.charAt(i-1))) return null; // a number can not start with eg. 'a+'
                    break;
                // Only one separator is allowed, and a comma counts as a decimal point ("3,5" is
                // 3.5). A second one ends the number, so "1.2.3" reads 1.2 and then .3 as 0.3.
                case '.': case ',':
                    if(sep) {
                        end=j;
                        break loop;
                    }
                    sep=true;
                    break;
                default:
                    end=j;
                    break loop;
                }
            }
            // Without a digit there is no number, so a lone "+", "-", "." or "," is compared as
            // text.
            if(!digit) return null;
            if(end==-1) end=s.length();
            // The value is a double. Digit runs longer than double precision can parse to the same
            // value and then compare as equal.
            return new Num(Double.parseDouble(s.substring(i,end).replace(',','.')),end);
        }
        
        private Num(double value, int end) {
            this.value=value;
            this.end=end;
        }
        /*
         * (non-Javadoc)
         * @see java.lang.Comparable#compareTo(java.lang.Object)
         */
        @Override
        public int compareTo(Num o) {
            // The value always comes from digits, so it is never NaN and this ordering is total.
            if(value==o.value) return 0;
            return value>o.value ? 1 : -1;
        }
    }
    
}
