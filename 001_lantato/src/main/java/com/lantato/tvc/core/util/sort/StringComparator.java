package com.lantato.tvc.core.util.sort;

import com.lantato.tvc.core.TVCSystem;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/**
 * Compares two strings using the current locale and optional case sensitivity.
 * Uses the full power of the {@link Collator} class when doing the comparison. 
 */
public class StringComparator implements Comparator<String> {

    private final Collator collator;
    
    /**
     * Constructs a new comparator that ignores case and uses the current locale.
     */
    public StringComparator() {
        this(null);
    }
    
    /**
     * Constructs a new comparator that ignores case.
     * 
     * @param locale
     *         The locale to use, or <code>null</code> to use the current system locale.
     */
    public StringComparator(Locale locale) {
        this(true,locale);
    }
    
    /**
     * Constructs a new comparator.
     * 
     * @param ignoreCase
     *      If <code>true</code>, then case will be ignored during comparison. 
     */
    public StringComparator(boolean ignoreCase) {
        this(ignoreCase,null);
    }

    /**
     * Constructs a new comparator.
     * 
     * @param ignoreCase
     *      If <code>true</code>, then case will be ignored during comparison. 
     * @param locale
     *         The locale to use, or <code>null</code> to use the current system locale.
     */
    public StringComparator(boolean ignoreCase,Locale locale) {
        // With no locale given, the TVC system locale is used. Before the system is initialized it
        // falls back to English, so the comparator can be built early.
        if(locale==null) {
            if(TVCSystem.isInitialized()) locale=TVCSystem.getInstance().getLocale();
            else locale=Locale.ENGLISH;
        }
        collator=Collator.getInstance(locale);
        // SECONDARY strength ignores case but still separates accents. TERTIARY also separates
        // case, so "a" and "A" differ.
        if(ignoreCase) collator.setStrength(Collator.SECONDARY);
        else collator.setStrength(Collator.TERTIARY);
    }
    
    /*
     * (non-Javadoc)
     * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
     */
    @Override
    public int compare(String o1, String o2) {
        // Only the sign of the collator's result matters to callers.
        return collator.compare(o1,o2);
    }

    
}
