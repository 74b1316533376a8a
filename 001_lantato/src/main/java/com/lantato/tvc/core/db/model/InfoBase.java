/*
 * Base for the schema-info model classes. It provides name storage, name-based equality, and a
 * toString built from an overridable paramString. The nested MQLPrint runs an "escape print"
 * command for one admin object and parses the text output into a map from each printed select to
 * its values. Subclasses then read that map through getValue, getBooleanValue or getValues.
 */
package com.lantato.tvc.core.db.model;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.MQLUtils;
import com.lantato.tvc.core.util.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

abstract class InfoBase implements SchemaInfo
{
    private String name;
    
    InfoBase()
    {
        this(null);
    }
    
    InfoBase(String name)
    {
        this.name = name;
    }
    
    void setName(String name)
    {
        this.name = name;
    }
    
    public String getName()
    {
        return name;
    }
    
    /**
     * Derived from the name alone, which keeps it consistent with equals; a null name hashes to 0.
     */
    public int hashCode()
    {
        int hash = 0;
        
        if (name != null) hash ^= name.hashCode();
        return hash;
    }
    
    /**
     * Objects are equal when their names are equal or both names are null, and the subclass is not
     * checked, so any two InfoBase subclasses with the same name compare equal.
     */
    public boolean equals(Object o)
    {
        if(this == o) return true;
        if(!(o instanceof InfoBase)) return false;
        InfoBase other = (InfoBase)o;
        if(name == null) return other.name == null;
        return other.name != null && name.equals(other.name);
    }
    
    String paramString()
    {
        return new StringBuilder(64).append("name=").append(getName()).toString();
    }
    
    /**
     * Joins the items with commas and no spaces; a null list appends nothing.
     */
    void appendList(final List<String> list, final StringBuilder sb)
    {
        if (list != null)
        {
            for (int i=0; i<list.size(); i++)
            {
                if (i>0) sb.append(",");
                sb.append(list.get(i));
            }
        }
    }
    
    /**
     * Final, so subclasses add their fields by overriding paramString instead.
     */
    public final String toString()
    {
        return new StringBuilder(getClass().getName()).append(" [")
            .append(this.paramString()).append("]").toString();
    }
    
    static class MQLPrint
    {
        /**
         * Splits the "list" output on newlines and sorts it in place; the list is backed by the
         * split array and then wrapped as unmodifiable.
         */
        static List<String> listNames(final String type) throws TVCException
        {
            final String[] mqlResult = StringUtils.split(MQLUtils.mql("list " + type), "\n");
            final List<String> l = Arrays.asList(mqlResult);
            
            Collections.sort(l);
            return Collections.unmodifiableList(l);
        }

        /**
         * A LinkedHashMap keeps selects in the order they first appear, and both the prefix
         * fallback in getValue and the iteration in getValues follow that order.
         */
        private final Map<String, List<String>> results;
        
        /**
         * For type "group", name "Eng" and selects {hidden, person}, the command is: escape print
         * group "Eng" select hidden person.
         */
        public MQLPrint(final String type, final String name,
            final String[] selects) throws TVCException
        {
            final StringBuilder cmd = new StringBuilder(256);
            
            cmd.append("escape print ").append(type).append(" \"")
                .append(MQLUtils.escapeString(name)).append("\" select ");
            
            for (int i=0; i<selects.length; i++)
            {
                if (i>0) cmd.append(" ");
                cmd.append(selects[i]);
            }
            
            final String result = MQLUtils.mql(cmd.toString());
            
            results = new LinkedHashMap<String, List<String>>();
            
            {
                int j, i, rowLen, selectLen, selectStart, selectEnd, valueStart;
                int current = 0;
                StringTokenizer rows = new StringTokenizer(result, "\r\n");
                String[] identifiers = null;
                String row, select = null;
                StringBuilder value = new StringBuilder(256);
                
                // Skip first row, we already know the object name
                if (rows.hasMoreTokens()) rows.nextToken(); 
                
                rows:
                while (rows.hasMoreTokens())
                {
                    row = rows.nextToken();
                    
                    // For example, a first row "    hidden = FALSE" gives a 4-space prefix, so
                    // each identifier becomes four spaces followed by the select.
                    if (identifiers == null)
                    {
                        // Leading whitespace on the first select row is used as a prefix
                        // for all select identifiers
                        rowLen = row.length();
                        
                        for (i=0; i<rowLen; i++)
                        {
                            if (!Character.isWhitespace(row.charAt(i)))
                            {
                                if (i>0)
                                {
                                    identifiers = new String[selects.length];
                                    
                                    String prefix = row.substring(0, i);
                                    
                                    for (j=0; j<selects.length; j++) identifiers[j] = prefix + selects[j];
                                }
                                else identifiers = selects;
                                break;
                            }
                        }
                    }
                    
                    if (identifiers == null) continue; // no non-blank row found yet
                    
                    // Matching starts at the last select found, so the output is expected to
                    // follow the select order. A row that matches only an earlier select is
                    // treated as continuation text.
                    for (i=current; i<identifiers.length; i++)
                    {
                        if (row.startsWith(identifiers[i]))
                        {
                            rowLen = row.length();
                            selectLen = selects[i].length();
                            // Extends the match over the following non-whitespace, so a printed
                            // "person[x]" becomes its own select key instead of "person".
                            selectStart = row.indexOf(selects[i]);
                            selectEnd = selectStart + selectLen;
                            
                            while (selectEnd < rowLen && !Character.isWhitespace(row.charAt(selectEnd)))
                            {
                                selectEnd++;
                            }
                            
                            // A row with no " = " after the select is not a new entry.
                            valueStart = row.indexOf(" = ", selectEnd);
                            
                            if (valueStart != -1) // new select/value
                            {
                                // Stores the previous select's accumulated value before starting
                                // the new one.
                                if (select != null) addValue(select, value.toString());
                                if (value.length() > 0) value.setLength(0);
                                
                                current = i;
                                
                                // Keep the full select as printed when it is longer than the requested one
                                if (selectEnd-selectStart > selectLen) select = row.substring(selectStart, selectEnd);
                                else select = selects[i];
                                
                                valueStart += 3;
                                
                                // When nothing follows " = ", the value starts out empty.
                                if (valueStart < row.length()) value.append(row.substring(valueStart));

                                continue rows;
                            }
                            // Continuation rows are appended with no separator, because the
                            // tokenizer has already dropped the line breaks.
                            if (select != null) value.append(row); // part of a multirow value
                            continue rows;
                        }
                    }
                    if (select != null) value.append(row); // part of a multirow value
                }
                // Stores the last pending value, which no later row would flush.
                if (select != null) addValue(select, value.toString());
            }
        }
        
        /**
         * A select printed more than once collects all of its values, in output order.
         */
        private void addValue(final String select, final String value)
        {
            List<String> list = results.get(select);
            if (list == null)
            {
                list = new ArrayList<String>();
                results.put(select, list);
            }
            list.add(value);
        }
        
        /**
         * Tries the exact key first, then the first key in output order that starts with select,
         * and returns that key's first value, or null.
         */
        public String getValue(final String select)
        {
            String value = null;
            List<String> list = results.get(select);
            
            if (list != null && !list.isEmpty()) value = (String) list.get(0);
            if (value == null)
            {
                Iterator<String> itr = results.keySet().iterator();
                String identifier;
                
                while (itr.hasNext())
                {
                    identifier = itr.next();
                    
                    if (identifier.startsWith(select))
                    {
                        list = results.get(identifier);
                        if (list != null && !list.isEmpty())
                        {
                            value = list.get(0);
                            break;
                        }
                    }
                }
            }
            return value;
        }
        
        /**
         * Returns TRUE only when the value, ignoring surrounding whitespace, is "true" in any
         * letter case. For example, " True " gives TRUE, while "t rue", "trueish" and "" give
         * FALSE, and a missing value gives null. The check stops once j reaches 4, so TRUE is
         * never indexed past its end.
         */
        public Boolean getBooleanValue(final String select)
        {
            final String value = getValue(select);
            
            if (value == null) return null;
            
            final int len = value.length();
            int i, j;
            char c;
            
            for (i=0,j=0; i<len; i++)
            {
                c = value.charAt(i);
                
                if (Character.isWhitespace(c))
                {
                    if (j != 0) return Boolean.FALSE;
                }
                else if (Character.toUpperCase(c) != TRUE[j++]) return Boolean.FALSE;
                else if (j == TRUE.length)
                {
                    for (i++; i<len; i++)
                    {
                        if (!Character.isWhitespace(value.charAt(i))) return Boolean.FALSE;
                    }
                    return Boolean.TRUE;
                }
            }
            return Boolean.FALSE;
        }
        
        private static final char[] TRUE = new char[]{ 'T', 'R', 'U', 'E' };
        
        /**
         * Yields the values of every key that starts with select, key by key in output order. One
         * value is prefetched, with next == null as the empty marker; this works because stored
         * values are never null.
         */
        public Iterator<String> getValues(final String select)
        {
            return new Iterator<String>()
            {
                Iterator<String> identifiers = results.keySet().iterator();
                Iterator<String> values;
                String next;
                
                public boolean hasNext()
                {
                    if (next == null)
                    {
                        String identifier;
                        List<String> list;
                        
                        identifiers: while ((values == null || !values.hasNext()) && identifiers.hasNext())
                        {
                            while (identifiers.hasNext())
                            {
                                identifier = (String) identifiers.next();
                                
                                if (identifier.startsWith(select))
                                {
                                    list = results.get(identifier);
                                    if (list != null)
                                    {
                                        values = list.iterator();
                                        if (values.hasNext()) break;
                                    }
                                }
                            }
                            break identifiers;
                        }
                        
                        if (values != null && values.hasNext()) next = values.next();
                    }
                    
                    return next != null;
                }

                public String next()
                {
                    if (!hasNext()) throw new NoSuchElementException();
                    
                    String current = next;
                    
                    next = null;
                    return current;
                }

                public void remove()
                {
                    throw new UnsupportedOperationException("remove() not supported");
                }
            };
        }
        
        public List<String> getValues(final String select, List<String> addTo)
        {
            Iterator<String> itr = getValues(select);
            
            // A null target is replaced by a new Vector, and the list that was filled is returned.
            if (addTo == null) addTo = new Vector<String>();
            while (itr.hasNext())
            {
                addTo.add(itr.next());
            }
            return addTo;
        }
        
        /**
         * Keys are the selects as recorded, including any names extended past the requested
         * select.
         */
        public Iterator<String> getIdentifiers()
        {
            return results.keySet().iterator();
        }
    }
}
