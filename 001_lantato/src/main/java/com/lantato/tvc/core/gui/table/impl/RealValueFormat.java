/*
 * Normalizes loosely written real numbers into one canonical text that uses the NumberUtils
 * decimal symbol, and turns that text into a BigDecimal. parseRealString does the work. Display
 * and edit formatting return its result, or the original text when it throws. parseReal hands its
 * output to BigDecimal.
 */
package com.lantato.tvc.core.gui.table.impl;

import com.lantato.tvc.core.db.NumberUtils;
import com.lantato.tvc.core.util.StringUtils;

import java.math.BigDecimal;

/**
 * Formatter for floating point numbers.
 */
public class RealValueFormat implements ValueFormat {

    private static final RealValueFormat INSTANCE = new RealValueFormat();
    private static final BigDecimal ZERO = new BigDecimal("0.0");
    private static final String ZERO_STRING = "0" + NumberUtils.getDecimalSymbol() + "0";

    public static RealValueFormat getInstance() {
        return INSTANCE;
    }

    private RealValueFormat() {}

    @Override
    public String formatDisplayValue(String source) {
        try {
            return parseRealString(source);
        } catch (NumberFormatException nfe) {
            return source;
        }
    }

    @Override
    public String formatForEdit(String source) {
        return formatDisplayValue(source);
    }

    public String parseRealString(String source) {
        if (StringUtils.isOnlyWhitespaceOrEmpty(source)) {
            return ZERO_STRING;
        }

        char[] ch = source.toCharArray();
        int off = 0;
        int end = ch.length;

        while ((end > 0) && Character.isWhitespace(ch[end - 1])) {
            --end;
        }

        while ((off < end) && Character.isWhitespace(ch[off])) {
            ++off;
        }

        StringBuilder sb = new StringBuilder(end - off);

        // Blank input has already returned, so after trimming at least one character remains. A
        // minus sign is kept and a plus sign is dropped.
        if (ch[off] == '-') {
            sb.append('-');
            ++off;
        } else if (ch[off] == '+') {
            ++off;
        }

        boolean intDigit = false;
        while ((off < end) && Character.isDigit(ch[off])) {
            intDigit = true;
            sb.append(ch[off]);
            ++off;
        }

        // A missing integer part becomes 0, so ".5" gives "0.5" and a lone "-" gives "-0.0" (shown
        // with a dot symbol).
        if (!intDigit) {
            sb.append('0');
        }

        if (off < end) {
            if ((ch[off] == '.') || (ch[off] == ',')) {
                sb.append(NumberUtils.getDecimalSymbol());
                boolean fractionDigit = false;

                // A trailing separator, as in "3.", skips the digit loop and gets a 0 appended,
                // giving "3.0". Leftover characters, as in "1.5x" or "1.2.3", reject the whole
                // string.
                if (++off < end) {
                    while ((off < end) && Character.isDigit(ch[off])) {
                        fractionDigit = true;
                        sb.append(ch[off]);
                        ++off;
                    }

                    if (off < end) {
                        throw new NumberFormatException(source);
                    }
                }

                if (!fractionDigit) {
                    sb.append('0');
                }
            } else {
                throw new NumberFormatException(source);
            }
        } else {
            // Input without a separator gets a zero fraction, so " +42 " becomes "42.0".
            sb.append(NumberUtils.getDecimalSymbol()).append('0');
        }

        return sb.toString();
    }

    public Number parseReal(String source) {
        if (StringUtils.isOnlyWhitespaceOrEmpty(source)) {
            return ZERO;
        }

        // Mapping a comma back to a dot lets BigDecimal read a comma-symbol result, so "1,25"
        // gives 1.25. A NumberFormatException from parsing propagates.
        return new BigDecimal(parseRealString(source).replace(',', '.'));
    }
}
