package com.lantato.tvc.core.db;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.TVCSystem;
import com.lantato.tvc.core.db.model.AttributeConstants;
import com.lantato.tvc.core.db.model.AttributeInfo;
import com.lantato.tvc.core.db.transaction.TxManager;
import com.lantato.tvc.core.gui.table.impl.BooleanValueFormat;
import com.lantato.tvc.core.gui.table.impl.DateValueFormat;
import com.lantato.tvc.core.gui.table.impl.IntValueFormat;
import com.lantato.tvc.core.gui.table.impl.RealValueFormat;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.log4j.Logger;

import java.util.List;
import java.util.Locale;

import matrix.util.StringList;

/**
 * An utility class for attributes.
 */
public final class AttributeUtils implements AttributeConstants
{
    /**
     * The logger for this class.
     */
    private static final Logger logger = Logger.getLogger( AttributeUtils.class );
    
    private AttributeUtils()
    {
    }
    
    /**
     * Returns the pretty human readable value of <code>value</code>, or
     * <code>value</code> itself as a fallback.
     * 
     * @param value the value to format.
     * @param type the attribute type.
     * @return The pretty human readable value of <code>value</code>, or
     * <code>value</code> itself as a fallback, or an empty String if
     * <code>value</code> is <code>null</code>.
     */
    public static String getDisplayValue( String value, int type )
    {
        return getDisplayValue( value, type, null );
    }
    
    /**
     * Returns the pretty human readable value of <code>value</code>, or
     * <code>value</code> itself as a fallback.
     * 
     * @param value the value to format.
     * @param type the attribute type.
     * @param locale the locale for date formatting.
     * @return The pretty human readable value of <code>value</code>, or
     * <code>value</code> itself as a fallback, or an empty String if
     * <code>value</code> is <code>null</code>.
     */
    public static String getDisplayValue( String value, int type, Locale locale )
    {
        // Blank or whitespace-only input, including null per the contract above, yields an empty
        // string before the type is looked at, so no formatter ever sees it.
        if ( StringUtils.isOnlyWhitespaceOrEmpty( value ) )
        {
            return "";
        }
        // The type codes here follow the same numbering as toString(int): 8 real, 4 integer, 2
        // timestamp, 1 boolean; any other code, such as 16 for string, falls through and the raw
        // value is returned unchanged.
        if ( type == 8 )
        {
            return RealValueFormat.getInstance().formatDisplayValue( value );
        }
        if ( type == 4 )
        {
            return IntValueFormat.getInstance().formatDisplayValue( value );
        }
        if ( type == 2 )
        {
            // With no locale given, the locale of the current transaction wins over the
            // system-wide locale, so dates follow the caller's session when one is available.
            if ( locale == null )
            {
                if ( TxManager.available() )
                {
                    locale = TxManager.getLocalTxContext().getLocale();
                }
                else
                {
                    locale = TVCSystem.getInstance().getLocale();
                }
            }
            return DateValueFormat.getInstance( locale ).formatDisplayValue( value );
        }
        if ( type == 1 )
        {
            return BooleanValueFormat.getInstance().formatDisplayValue( value );
        }
        return value;
    }
    
    /**
     * Checks whether the specified attribute type exists.
     * 
     * @param attributeName the attribute type.
     * @return <code>true</code> if the attribute type exists, otherwise
     * <code>false</code>.
     */
    public static boolean exists( String attributeName )
    {
        try
        {
            // Lookup failures are logged and reported as "does not exist", so callers cannot tell
            // a missing attribute from a failed lookup.
            return AttributeInfo.exists( attributeName );
        }
        catch ( TVCException ignore )
        {
            logger.warn( "Error while checking existence of attribute type '" + attributeName + "'", ignore );
            return false;
        }
    }
    
    /**
     * Gets the type of the specified attribute.
     * 
     * @param attribute the attribute.
     * @return the type of the specified attribute.
     */
    public static int getType( String attribute )
    {
        try
        {
            return AttributeInfo.getInstance( attribute ).getType();
        }
        catch ( TVCException ignored )
        {
            logger.warn( "Error while getting attribute type", ignored );
        }
        // Zero is returned when the type cannot be read; it matches no type code handled in this
        // class, so getDisplayValue returns such values unformatted.
        return 0;
    }
    
    /**
     * Checks whether the specified attribute should be allowed to have a multiline value.
     * 
     * @param attribute the attribute.
     * @return <code>true</code> if the specified attribute should be allowed to have a multiline value, otherwise
     * <code>false</code>.
     */
    public static boolean isMultiline( String attribute )
    {
        try
        {
            return AttributeInfo.getInstance( attribute ).isMultiline();
        }
        catch ( TVCException ignored )
        {
            logger.warn( "Error while checking if attribute is multiline", ignored );
        }
        return false;
    }
    
    /**
     * Gets the choices of an attribute.
     * 
     * @param attribute the attribute.
     * @return the choices of an attribute.
     */
    public static StringList getRange( String attribute )
    {
        try
        {
            // The choices are copied into a new StringList sized to the source list.
            List<String> l = AttributeInfo.getInstance( attribute ).getChoices();
            StringList sl = new StringList( l.size() );
            sl.addAll( l );
            return sl;
        }
        catch ( TVCException ignored )
        {
            logger.warn( "Error while getting attribute choices", ignored );
        }
        // Null, not an empty list, signals a lookup failure, so callers must check for null before
        // iterating.
        return null;
    }

    public static boolean usesProgram( String attribute )
    {
        try
        {
            return AttributeInfo.getInstance( attribute ).getUsesProgram();
        }
        catch ( TVCException ignored )
        {
            logger.warn( "Error while getting whether attribute uses a program for range values", ignored );
        }
        return false;
    }
    
    /**
     * Translates an ADK AttributeType type into a TVC attribute type.
     * 
     * @param matrixType the ADK AttributeType type.
     * @return the corresponding TVC attribute type, or <code>0</code> if no match was found for the specified ADK
     * type.
     */
    public static int translateFromMatrixType( short matrixType )
    {
        // Maps the ADK codes to TVC codes: 5 to 1, 2 to 4, 3 to 8, 1 to 16 and 4 to 2. Both
        // numbering schemes use the same names, so this method, toString(short) and toString(int)
        // must be changed together.
        if ( matrixType == 5 )
        {
            return 1;
        }
        else if ( matrixType == 2 )
        {
            return 4;
        }
        else if ( matrixType == 3 )
        {
            return 8;
        }
        else if ( matrixType == 1 )
        {
            return 16;
        }
        else if ( matrixType == 4 )
        {
            return 2;
        }
        return 0;
    }
    
    /**
     * Gets a ADK AttributeType type's string representation.
     * 
     * @param matrixType the ADK AttributeType type.
     * @return the string representation of the specified AttributeType type, or "unknown" if no match was found for the
     * specified type.
     */
    public static String toString( short matrixType )
    {
        if ( matrixType == 5 )
        {
            return "boolean";
        }
        else if ( matrixType == 2 )
        {
            return "integer";
        }
        else if ( matrixType == 3 )
        {
            return "real";
        }
        else if ( matrixType == 1 )
        {
            return "string";
        }
        else if ( matrixType == 4 )
        {
            return "timestamp";
        }
        return "unknown";
    }
    
    /**
     * Gets a TVC attribute type's string representation.
     * 
     * @param type the TVC attribute type.
     * @return the string representation of the specified attribute type, or "unknown" if no match was found for the
     * specified type.
     */
    public static String toString( int type )
    {
        if ( type == 1 )
        {
            return "boolean";
        }
        else if ( type == 4 )
        {
            return "integer";
        }
        else if ( type == 8 )
        {
            return "real";
        }
        else if ( type == 16 )
        {
            return "string";
        }
        else if ( type == 2 )
        {
            return "timestamp";
        }
        return "unknown";
    }
    
    /**
     * Parses a String into a TVC attribute type.
     * 
     * @param type the string to parse.
     * @return the corresponding TVC attribute type, or <code>0</code> if no valid match was found for the
     * specified string.
     */
    public static int parseString( String type )
    {
        // The match is exact and case-sensitive, and a null argument throws NullPointerException;
        // for example "Real" returns 0, not 8.
        if ( type.equals( "string" ) )
        {
            return 16;
        }
        else if ( type.equals( "real" ) )
        {
            return 8;
        }
        else if ( type.equals( "integer" ) )
        {
            return 4;
        }
        else if ( type.equals( "boolean" ) )
        {
            return 1;
        }
        else if ( type.equals( "timestamp" ) )
        {
            return 2;
        }
        return 0;
    }
}
