/*
 * Runs MQL code after substituting ${key} macros from an environment map, then enumerates the
 * output, either split on a fixed string or reshaped line by line. For reshaping, compilePattern
 * reads the pattern once. Each ${name} or * takes one position in a line, and the character before
 * the last such marker becomes the separator. It then splits the format on that separator and
 * records, for each format piece, which input position to emit and the text around it. nextElement
 * splits each output line on the same separator and joins the selected parts in format order.
 */
package com.lantato.tvc.core.db.inquiry.xml;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.MQLUtils;
import com.lantato.tvc.core.util.CollectionUtils;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.log4j.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;

public class PatternToFormatMapperEnumeration implements Enumeration<String>
{
    private static final Logger logger = Logger.getLogger(PatternToFormatMapperEnumeration.class);

    private final String pattern;
    private final String format;
    private final String[] resultArr;
    /**
     * Position of the next line to hand out from resultArr.
     */
    private int index = 0;
    /**
     * Output fields in format order, built once by compilePattern and read for every line.
     */
    private OutField[] fields;
    /**
     * Separator character taken from the pattern. It splits the format and each result line, and
     * joins the output fields. It stays 0 when no ${...} or * marker in the pattern has a
     * character before it.
     */
    private char sepToken = 0;
    /**
     * Number of positions the pattern declares, counting each ${name} and each * once. nextElement
     * compares it with each line's actual part count.
     */
    private int expectedPartCount;

    PatternToFormatMapperEnumeration(String result, String pattern,
            String format)
    {
        // Each line of the output becomes one element of the enumeration.
        this.resultArr = StringUtils.split(result, "\n");
        this.pattern = pattern;
        this.format = format;
        // Must run before the debug block, which reads fields.
        compilePattern();

        if(logger.isDebugEnabled())
        {
            StringBuilder sb = new StringBuilder("Compiled pattern/fmt '");
            sb.append(pattern).append("' / '").append(format).append("'");

            for(int i = 0; i < fields.length; i++)
            {
                sb.append(" [").append(i).append(":");
                if(fields[i].prefix != null)
                    sb.append(fields[i].prefix);
                sb.append("${").append(fields[i].in.name).append("}");
                if(fields[i].suffix != null)
                    sb.append(fields[i].suffix);
                sb.append(":").append(fields[i].in.fieldNo).append("]");
            }

            logger.debug(sb.toString());
        }
    }

    /**
     * Example: pattern "${type}|${name}|*" gives InFields type:0 and name:1, separator '|' and a
     * count of 3. Format "${name}|T=${type}" then yields OutFields name (no prefix, empty suffix)
     * and type (prefix "T=", empty suffix).
     */
    private void compilePattern()
    {
        int count = 0;
        List<InField> fields = new ArrayList<InField>();

        char[] ch = pattern.toCharArray();

        for(int i = 0; i < ch.length; i++)
        {
            if(ch[i] == '$')
            {
                // A $ not followed by { is left as plain text, and so is a ${ with no closing }.
                if(lookAhead(ch, i + 1, '{'))
                {
                    int endbracePos = indexOfChar(ch, '}', i + 1);
                    if(endbracePos != -1)
                    {
                        InField inField = new InField(new String(ch, i + 2,
                                endbracePos - i - 2), count++);
                        fields.add(inField);
                        // The character just before the macro becomes the separator; with several
                        // markers, the last one wins.
                        if(i > 0)
                            sepToken = ch[i - 1];
                        // Jumps past the macro body so its characters are not scanned again.
                        i = endbracePos;
                    }
                }
            }
            else if(ch[i] == '*')
            {
                if(i > 0)
                    sepToken = ch[i - 1];
                // A * holds a position without a name, so no format piece can refer to it and its
                // part is never output.
                count++;
            }
        }

        List<OutField> targetFields = new ArrayList<OutField>();
        String[] formatFields = StringUtils.split(format,
                String.valueOf(sepToken));

        for(String formatField : formatFields)
        {
            // Each format piece is checked against every input field. Each match becomes its own
            // OutField carrying the text around the macro, so one input field can be emitted more
            // than once.
            for(int j = 0; j < fields.size(); j++)
            {
                InField infield = fields.get(j);
                String fieldMacro = "${" + infield.name + "}";
                int pos = formatField.indexOf(fieldMacro);
                if(pos != -1)
                {
                    int macroLen = fieldMacro.length();
                    String suffix = null;
                    String prefix = null;
                    if(pos > 0)
                        prefix = formatField.substring(0, pos);
                    // When the macro ends the piece, the suffix becomes an empty string rather
                    // than null.
                    if(pos + macroLen <= formatField.length())
                        suffix = formatField.substring(pos + macroLen);
                    targetFields.add(new OutField(infield, prefix, suffix));
                }
            }

        }

        this.fields = targetFields.toArray(new OutField[targetFields.size()]);
        this.expectedPartCount = count;
    }

    private int indexOfChar(char[] arr, char ch, int from)
    {
        for(int i = from; i < arr.length; i++)
            if(arr[i] == ch)
                return i;
        return -1;
    }

    private boolean lookAhead(char[] arr, int index, char ch)
    {
        if(index >= arr.length)
            return false;
        return arr[index] == ch;
    }

    public boolean hasMoreElements()
    {
        return index < resultArr.length;
    }

    /**
     * Continuing the example in compilePattern: line "Part|A-1|rev" splits into three parts, so no
     * shift applies and the result is "A-1|T=Part".
     */
    public String nextElement()
    {
        String[] curr = split(resultArr[index++]);

        // When a line has more parts than the pattern declares, each field is read that many
        // places further right. It falls back to its own position when that index is past the end.
        // For a count of 3 and line "a|b|c|d" the shift is 1, so field 0 reads "b".
        int indexAdjust = Math.max(0, curr.length - expectedPartCount);
        int len = curr.length;

        StringBuilder buf = null;

        for(OutField field : fields)
        {
            int fieldNo = field.in.fieldNo;
            // A field whose number is beyond the line's part count is dropped, along with its
            // separator.
            if(fieldNo < curr.length)
            {
                // The separator goes only between emitted fields, never before the first.
                if(buf == null)
                    buf = new StringBuilder();
                else
                    buf.append(sepToken);

                if(fieldNo + indexAdjust < len)
                    field.formatInto(buf, curr[fieldNo + indexAdjust]);
                else
                    field.formatInto(buf, curr[fieldNo]);
            }

        }

        // No field fell within the line, so the element is an empty string.
        if(buf == null)
            return "";

        return buf.toString();
    }

    /**
     * Counts separators first to size the array: n separators give n+1 parts. An empty line
     * therefore gives one empty part, and a trailing separator gives a trailing empty part.
     */
    private String[] split(String str)
    {
        int count = 1;
        char[] ch = str.toCharArray();
        for(char element : ch)
            if(element == sepToken)
                count++;

        String[] ret = new String[count];
        int start = 0;
        int no = 0;

        for(int i = 0; i < ch.length; i++)
        {
            if(ch[i] == sepToken)
            {
                ret[no++] = new String(ch, start, i - start);
                start = i + 1;
            }
        }
        if(start <= ch.length)
            ret[no++] = new String(ch, start, ch.length - start);

        return ret;
    }

    private static final class InField
    {
        private final String name;
        private final int fieldNo;

        private InField(String name, int fieldNo)
        {
            this.name = name;
            this.fieldNo = fieldNo;
        }

        protected String paramString()
        {
            return "name=" + name + ", fieldNo=" + fieldNo;
        }

        @Override
        public String toString()
        {
            return "InField[" + paramString() + "]";
        }

    }

    private static final class OutField
    {
        private final InField in;
        private final String prefix;
        private final String suffix;

        private OutField(InField in, String prefix, String suffix)
        {
            this.in = in;
            this.prefix = prefix;
            this.suffix = suffix;
        }

        private void formatInto(StringBuilder buf, String value)
        {
            if(prefix != null)
                buf.append(prefix);
            buf.append(value);
            if(suffix != null)
                buf.append(suffix);
        }

        protected String paramString()
        {
            return "infield=" + in.toString() + ", prefix=" + prefix
                    + ", suffix=" + suffix;
        }

        @Override
        public String toString()
        {
            return "OutField[" + paramString() + "]";
        }

    }

    public static Enumeration<String> evaluate(String code, String splitBy,
            String pattern, String format, Map<String, String> env)
            throws TVCException
    {
        // Empty or whitespace-only code is rejected with a warning before any macro work or MQL
        // call.
        if(StringUtils.isOnlyWhitespaceOrEmpty(code))
        {
            logger.warn("Can not evaluate EMPTY code");
            return CollectionUtils.emptyEnumeration();
        }

        for(Map.Entry<String, String> entry : env.entrySet())
        {
            // Capacity is the key length plus the three characters $, { and }.
            String macro = new StringBuilder(entry.getKey().length() + 3)
                    .append("${").append(entry.getKey()).append("}")
                    .toString();
            code = StringUtils.replace(code, macro, entry.getValue());
        }

        String result = MQLUtils.mql(code).trim();
        if(StringUtils.isOnlyWhitespaceOrEmpty(result))
            return CollectionUtils.emptyEnumeration();

        // A non-null splitBy ignores pattern and format and splits the whole trimmed output on
        // that string.
        if(splitBy != null)
            return Collections.enumeration(Arrays.asList(StringUtils.split(
                    result, splitBy)));

        return new PatternToFormatMapperEnumeration(result, pattern, format);
    }

}
