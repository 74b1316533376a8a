package com.lantato.tvc.core.util.sort;

import com.lantato.tvc.core.html.util.TextParser;

/**
 * A comparator that compares the text values of two HTML strings by first parsing
 * the HTML into plain text and then comparing them using the
 * {@link TextAndNumberComparator} comparator. 
 * <p>
 * See {@link #equals(Object)} for rules regarding equality and use with {@link Comparator}.
 * 
 * @see TextParser
 */
public class HtmlComparator extends TextAndNumberComparator {

    /**
     * Constructs a comparator that compares HTML text values and ignores case
     * during comparison. 
     */
    public HtmlComparator() {
        // Empty.
    }
    
    /**
     * Constructs a comparator that compares HTML text values.
     *     
     * @param ignoreCase
     *      If <code>true</code>, then case will be ignored during comparison. 
     */
    public HtmlComparator(boolean ignoreCase) {
        super(ignoreCase);
    }
    
    /*
     * (non-Javadoc)
     * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
     */
    @Override
    public int compare(String o1, String o2) {
        // Markup is parsed away first, so the superclass compares only the plain text values. A
        // new parser is made for each call.
        TextParser parser = new TextParser();
        o1 = parser.parse(o1);
        o2 = parser.parse(o2);
        return super.compare(o1,o2);
    }

    /**
     * Compares for equality.
     * 
     * @param o the object to compare with.
     * @return true if o is this object or if they 
     * 		both are {@link HtmlComparator} objects with
     * 		the same underlying behavior (i.e. default or ignore case)
     */
    @Override
    public boolean equals(Object o) {
    	// The superclass check covers the ignore-case setting. This adds the rule that the other
    	// object must also be an HtmlComparator.
    	return super.equals(o) && (o instanceof HtmlComparator);
    }

    
}
