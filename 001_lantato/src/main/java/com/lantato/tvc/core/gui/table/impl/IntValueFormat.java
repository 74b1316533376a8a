package com.lantato.tvc.core.gui.table.impl;

import com.lantato.tvc.core.util.StringUtils;

import java.math.BigInteger;

/**
 * Specific format class for Integer values. This class is implemented as a
 * singleton.
 */
public class IntValueFormat implements ValueFormat
{

    private static final IntValueFormat INSTANCE = new IntValueFormat();

    public static IntValueFormat getInstance()
    {
        return INSTANCE;
    }

    private IntValueFormat()
    {
    }

    /**
     * See {@link #parseIntegerString(String)}.
     */
    public String formatDisplayValue(String source)
    {
        try {
            return parseIntegerString(source);
        }
        catch (NumberFormatException nfe) {
            return source;
        }
    }

    /**
     * See {@link #parseIntegerString(String)}.
     */
    public String formatForEdit(String source)
    {
        return formatDisplayValue(source);
    }

    /**
     * Parses any string into a number or throws a NumberFormatException if not
     * format pattern doesn't match an integer.
     * @param source String to parse
     * @return Integer string representation
     * @throws NumberFormatException If value is not a number
     */
    public String parseIntegerString(String source) throws NumberFormatException
    {
        // Return 0 as default integer representation
        if (StringUtils.isOnlyWhitespaceOrEmpty(source)) {
            return "0";
        }

        // Accepts optional surrounding whitespace, an optional leading '-'
        // and at least one digit.
        int off = 0, end = source.length();
        while (off < end && Character.isWhitespace(source.charAt(off))) {
            off++;
        }

        int check = off;
        // The blank check earlier guarantees a non-whitespace character here, so this index is in
        // range.
        if (source.charAt(check) == '-')
            check++;

        if (check == end) { // Nothing follows the minus sign
            throw new NumberFormatException(source);
        }
        else if (!Character.isDigit(source.charAt(check))) {
            throw new NumberFormatException(source);
        }

        while (check < end && Character.isDigit(source.charAt(check)))
            check++;

        end = check;

        if (check < source.length()) {
            // The rest of the characters must be whitespace or there is a format
            // error.
            while (check < source.length()) {
                if (!Character.isWhitespace(source.charAt(check))) {
                    throw new NumberFormatException(source);
                }
                check++;
            }
        }

        // Only take a substring if there was leading or trailing whitespace
        if (off > 0 || end < source.length()) {
            // Remove whitespace
            source = source.substring(off, end);
        }
        return source;
    }

    /**
     * Blank input gives zero, and there is no size limit because the result is a BigInteger.
     */
    public Number parseInteger(String source) throws NumberFormatException
    {
        if (StringUtils.isOnlyWhitespaceOrEmpty(source)) {
            return BigInteger.ZERO;
        }
        return new BigInteger(parseIntegerString(source));
    }

}
