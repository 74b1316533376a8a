/*
 * Captures a leader's pattern, rule style, tab position and tab alignment from a converter
 * Context, then turns them into a ParProperties.Tab. initialize reads the property values by fixed
 * index, and Tab() maps those keyword codes to the small integers that the Tab constructor takes.
 */
package com.lantato.tvc.xmlmind.fo.converter.rtf;

import com.lantato.tvc.xmlmind.fo.converter.Context;
import com.lantato.tvc.xmlmind.fo.properties.Value;

/**
 * A Leader corresponds to a fo:leader flow object.
 */
public final class Leader
{
    public int pattern;
    public int style;
    public double position;
    public int align;

    /**
     * The properties are read at construction, and initialize can be called again to reload them
     * from another context.
     */
    public Leader(Context context)
    {
        initialize(context);
    }

    public void initialize(Context context)
    {
        Value[] v = context.properties.values;

        // Leader pattern.
        pattern = v[153].keyword();
        
        // Rule style.
        style = v[237].keyword();

        // Tab position.
        if (v[319] != null)
            position = v[319].length();

        // Tab alignment keyword.
        if (v[320] != null)
            align = v[320].keyword();
        else
            align = 100;
    }

    public ParProperties.Tab Tab()
    {
        int pos = Rtf.toTwips(position);
        int leader;
        // Pattern 48 gives leader 1. Pattern 171 depends on the rule style: 42 or 49 give 1, 125
        // gives 0 and any other style gives 2. Every other pattern gives 0.
        switch (pattern) {
        case 48:
            leader = 1;
            break;

        case 171:
            switch (style) {
            case 42:
            case 49:
                leader = 1;
                break;

            case 125:
                leader = 0;
                break;

            default:
                leader = 2;
                break;
            }
            break;

        default:
            leader = 0;
            break;
        }

        int align;
        // Alignments 165, 31 and 245 map to 1, 2 and 3. Anything else maps to 0, including the
        // default 100 that initialize sets when no alignment value is present.
        switch (this.align) {
        case 165:
            align = 1;
            break;
        case 31:
            align = 2;
            break;
        case 245:
            align = 3;
            break;
        default:
            align = 0;
            break;
        }

        return new ParProperties.Tab(pos, leader, align);
    }
}
