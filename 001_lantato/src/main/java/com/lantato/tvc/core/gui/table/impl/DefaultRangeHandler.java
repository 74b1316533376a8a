/*
 * Works out the selectable range values for a table column, each pairing a stored value with a
 * display text. A column whose settings name a range program gets its values from that program
 * through JPOUtils. Otherwise an attribute column gets them from its AttributeInfo: either fixed
 * TRUE/FALSE entries or the attribute's choices with localized names. A program may return a List,
 * used for both values and display texts, or a Map holding separate value and display lists. Each
 * path returns null rather than an empty list when nothing usable is found.
 */
package com.lantato.tvc.core.gui.table.impl;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.aef.AEFUtils;
import com.lantato.tvc.core.db.aef.env.Environment;
import com.lantato.tvc.core.db.jpo.JPOName;
import com.lantato.tvc.core.db.jpo.JPOUtils;
import com.lantato.tvc.core.db.model.AttributeInfo;
import com.lantato.tvc.core.gui.table.Column;
import com.lantato.tvc.core.gui.table.ColumnSettings;
import com.lantato.tvc.core.gui.table.RangeHandler;
import com.lantato.tvc.core.gui.table.RangeValue;
import com.lantato.tvc.log4j.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class DefaultRangeHandler implements RangeHandler
{

    /**
     * Shared instance handed out by getInstance; the constructor is protected so subclasses can
     * override the protected loading steps.
     */
    private static final DefaultRangeHandler INSTANCE = new DefaultRangeHandler();
    private static final Logger logger = Logger.getLogger(DefaultRangeHandler.class);

    /**
     * Keys looked up in a Map returned by a range program; they also name the two lists in the
     * length-mismatch log message.
     */
    private static final String FIELD_DISPLAY_CHOICES = "field_display_choices";
    private static final String FIELD_CHOICES = "field_choices";

    protected DefaultRangeHandler()
    {
    }

    public static DefaultRangeHandler getInstance()
    {
        return INSTANCE;
    }

    @Override
    public List<RangeValue> getRangeValues(Environment env, Column column) throws TVCException
    {
        // A range program takes precedence over attribute choices; a column with neither keeps
        // this null result.
        List<RangeValue> ret = null;

        ColumnSettings settings = column.getSettings();
        if (settings.getRangeProgram() != null) {
            ret = loadJPORangeValues(env, column);
        }
        else if (column.isAttributeExpression()) {
            ret = loadAttributeRangeValues(env, column);
        }

        return ret;
    }

    protected List<RangeValue> loadJPORangeValues(Environment env, Column column) throws TVCException
    {
        return loadJPORangeValues(env, column.getLocale(), column.getSettings().getRangeProgram(), column.getSettings().getRangeFunction());
    }

    public List<RangeValue> loadJPORangeValues(Environment env, Locale locale, String rangeProgram, String rangeFunction) throws TVCException
    {
        // Both the program and the function name are needed to build a JPOName; if either is
        // missing, no program is run and null is returned.
        if (rangeProgram != null && rangeFunction != null) {
            return loadJPORangeValues(env, locale, new JPOName(rangeProgram, rangeFunction));
        }

        return null;
    }

    public List<RangeValue> loadJPORangeValues(Environment env, Locale locale, JPOName jpoName) throws TVCException
    {
        List<RangeValue> jpoRangeValues = null;

        if (logger.isDebugEnabled()) {
            logger.debug("Getting range values from program [jpo=" + jpoName + "]");
        }

        Object rangeValues = null;
        // Any failure of the program call is logged and replaced by an empty list, which the
        // isEmpty checks below turn into a null result, so callers cannot tell a failed call from
        // a program that returned nothing.
        try {
            rangeValues = JPOUtils.getRangeValues(jpoName, env);
        }
        catch (Exception e) {
            logger.error("Failed to get range values: " + e);
            rangeValues = new ArrayList<>();
        }

        if (rangeValues instanceof List) {
            List<?> listRangeValues = (List<?>) rangeValues;
            if (!listRangeValues.isEmpty()) {
                jpoRangeValues = createJPORangeValues(jpoName, listRangeValues, locale);
            }
        }
        else if (rangeValues instanceof Map) {
            Map<?, ?> mapRangeValues = (Map<?, ?>) rangeValues;
            if (!mapRangeValues.isEmpty()) {
                jpoRangeValues = createJPORangeValues(jpoName, mapRangeValues, locale);
            }
        }
        else if (rangeValues != null) { // There was something, but we do not handle its type
            logger.error("Unknown return type from Range Program: " + rangeValues.getClass().getName());
        }

        return jpoRangeValues;
    }

    protected List<RangeValue> createJPORangeValues(JPOName jpo, List<?> rangeValues, Locale locale)
    {
        return createJPORangeValues(jpo, rangeValues, null, locale);
    }

    /**
     * Pairs values with display texts by index. When one list is missing, the other is used for
     * both. For each element a null value becomes "" and a null display text falls back to the
     * value. Example: values [a, null] and display texts [null, B] give (a, a) and ("", B).
     */
    protected List<RangeValue> createJPORangeValues(JPOName jpo, List<?> values, List<?> displayValues, Locale locale)
    {
        if (values != null || displayValues != null) {
            // One of values or displayValues can be null
            if (values == null) {
                values = displayValues;
            }
            else if (displayValues == null) {
                displayValues = values;
            }
            // Both values and displayValues are != null

            if (values.size() == displayValues.size()) {
                // Two empty lists of equal length end at the null return below.
                if (!values.isEmpty()) {
                    List<RangeValue> newJPORangeValues = new ArrayList<>(values.size());
                    for (int i = 0; i < values.size(); i++) {
                        Object value = values.get(i);
                        if (value == null) {
                            value = "";
                        }
                        Object display = displayValues.get(i);
                        if (display == null) {
                            display = value;
                        }

                        newJPORangeValues.add(new StringRangeValue(value.toString(), display.toString(), locale));
                    }
                    return newJPORangeValues;
                }
            }
            else {
                // With, say, 3 values and 2 display texts, the message reports both sizes and the
                // method falls through to return null.
                logger.error(new StringBuilder().append("The JPO ").append(jpo).append(" returned range values with ").append("different lengths [").append(FIELD_CHOICES).append("=").append(values.size()).append(", ")
                    .append(FIELD_DISPLAY_CHOICES).append("=").append(displayValues.size()).append("].").append(" Range values are therefore ignored.").toString());
            }
        }

        return null;
    }

    protected List<RangeValue> createJPORangeValues(JPOName jpo, Map<?, ?> rangeValues, Locale locale)
    {
        // A missing key yields null for that list, so a Map with only one of the keys is handled
        // by the single-list fallback in the method above.
        List<?> values = (List<?>) rangeValues.get(FIELD_CHOICES);
        List<?> displayValues = (List<?>) rangeValues.get(FIELD_DISPLAY_CHOICES);
        return createJPORangeValues(jpo, values, displayValues, locale);
    }

    protected List<RangeValue> loadAttributeRangeValues(Environment env, Column column) throws TVCException
    {
        // The attribute check is repeated because this protected method can be called or
        // overridden apart from getRangeValues.
        if (!column.isAttributeExpression()) {
            return null;
        }

        return loadAttributeRangeValues(column.getAttributeInfo(), column.getLocale());
    }

    public static List<RangeValue> loadAttributeRangeValues(AttributeInfo ai, Locale locale)
    {
        if (ai == null) {
            return null;
        }

        // The stored values are the fixed strings FALSE and TRUE; only their display texts come
        // from getBooleanValues, whose first element is used for FALSE and second for TRUE.
        if (ai.getType() == 1) {
            // Boolean attribute: always return true/false as range values.
            String[] boolValues = AttributeInfo.getBooleanValues(ai, locale);
            List<RangeValue> ret = new ArrayList<RangeValue>(2);
            ret.add(new StringRangeValue("FALSE", boolValues[0], locale));
            ret.add(new StringRangeValue("TRUE", boolValues[1], locale));
            return ret;
        }

        List<String> choices = ai.getChoices();
        if (choices != null && !choices.isEmpty()) {
            List<RangeValue> ret = new ArrayList<>(choices.size());
            Iterator<String> i = choices.iterator();
            while (i.hasNext()) {
                String range = i.next();
                // Each choice is kept as the stored value, and its display text is localized from
                // the attribute name together with the choice.
                String displayRange = AEFUtils.getLocalizedRangeName(ai.getName(), range, locale);
                ret.add(new StringRangeValue(range, displayRange, locale));
            }

            return ret;
        }

        // An attribute with a null or empty choice list gives null.
        return null;
    }

}
