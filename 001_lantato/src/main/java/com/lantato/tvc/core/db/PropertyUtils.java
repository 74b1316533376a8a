package com.lantato.tvc.core.db;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.TVCSystem;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.log4j.Logger;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Utilities for working with object properties.
 * <p/>
 * This class also contains strongly typed representation of the output from {@code list property} and {@code print}
 * MQL commands, e.g. {@link Property} and flexible parsing code. 
 * <p/>
 * Furthermore, this class has convenient methods for easily getting all properties of an object.
 */
public final class PropertyUtils
{
  
  private final static Logger logger = Logger.getLogger(PropertyUtils.class);

  /**
   * Whether the {@code list property} MQL command is used instead of {@code print}. Detected lazily.
   */
  private static volatile Boolean listWithQuoteOn;

	/**
	 * Checks if {@code list property} should be used instead of {@code print}.
	 * 
	 * @return {@code true} if {@code list property} should be used, otherwise {@code false}
	 */
  private static boolean isListWithQuoteOn()
  {
    // Double-checked locking: the field is volatile, so the unlocked read sees a fully set value,
    // and detection runs at most once.
    if ( listWithQuoteOn == null )
    {
      synchronized (PropertyUtils.class)
      {
        if ( listWithQuoteOn == null )
        {
          listWithQuoteOn = detectMode();
          if ( logger.isInfoEnabled() )
            logger.info(String.format("PropertyUtils is using %s to get properties", listWithQuoteOn ? "LIST" : "PRINT"));
        }
      }
    }
    return listWithQuoteOn;
  }

  private static Boolean detectMode()
  {
    final String[] alternatives = {"yes", "no", "auto"};

    // Unknown or missing values fall back to "auto" (index 2) in the next step.
    String value = StringUtils.emptyIfNull(StringUtils.toLowerCase(TVCSystem.getInstance().getProperty("tvc.core.db.propertyListWithQuote", "auto")));
    int alternative = StringUtils.indexOf(alternatives, value);
    if ( alternative == -1 )
      alternative = 2; // auto mode

    // List mode sends several MQL commands in one call ("quote on; ...; quote off;"), so auto
    // picks it only when multiple commands per call are allowed; "yes" forces it regardless.
    String allowMultiple = StringUtils.nullIfEmpty(MxUtils.getInitParamValue("MX_ALLOW_MULTIPLE_MQL_COMMAND_EXECUTION"));
    if ( StringUtils.isTrueOrYes(allowMultiple, false) )
    {
      // multiple MQL commands per call are allowed
      return alternative == 0 || alternative == 2; // yes/auto -> list, no -> print
    }
    return alternative == 0; // yes -> list, no/auto -> print
  }
	/**
	 * Hidden constructor...
	 */
  private PropertyUtils()
  {
    // not used
  }

	/**
	 * Lists all properties on an object of the given type. 
	 *
	 * @param adminType type
	 * @param name      name
	 *
	 * @return map containing name-property mappings
	 */
	public static Map<String, Property> listPropertiesOn( String adminType, String name ) throws TVCException
	{
		return listPropertiesOn(adminType, name, null, null);
	}

	/**
	 * Lists all properties on an object of the given type that is connected to another object of the given type.
	 *
	 * @param onAdminType   administration type of the object holding the properties
	 * @param onName        name of the object holding the properties
	 * @param toAdminType   administration type of the connected object, or {@code null}
	 * @param toName        name of the connected object, or {@code null}
	 *
	 * @return map containing name-property mappings
	 */
	public static Map<String, Property> listPropertiesOn( String onAdminType, String onName, String toAdminType, String toName ) throws TVCException
	{
		// validate input parameters
		if ( onAdminType == null )
			throw new IllegalArgumentException("onAdminType is null");
		if ( onName == null )
			throw new IllegalArgumentException("onName is null");

    if ( isListWithQuoteOn() )
      return listPropertiesWithQuote(onAdminType, onName, toAdminType, toName);
    else
      return listPropertiesUsingPrint(onAdminType, onName, null, toAdminType, toName);
  }

  private static Map<String, Property> listPropertiesUsingPrint(String onAdminType, String onName, String property, String toAdminType, String toName) throws TVCException
  {
    StringBuilder cmd = new StringBuilder();
    cmd.append("escape print ").append(onAdminType).append(" \"").append(MQLUtils.escapeString(onName)).append('"');
    // Tables are addressed with the "system" keyword; without it the print would look up a
    // different kind of table.
    if ( "table".equals(onAdminType) )
      cmd.append(" system");
    cmd.append(" select property");
    if ( property != null )
      cmd.append('[').append(property).append(']');
    cmd.append(".* dump tcl");

    List<String> names = new LinkedList<String>();
    List<String> tos = new LinkedList<String>();
    List<String> values = new LinkedList<String>();

    // parse the tcl dump: names, values and targets
    char[] ch = MQLUtils.mql(cmd.toString()).toCharArray();
    // The tcl dump holds three brace lists in a fixed order: names, then values, then targets.
    // Each parse continues from where the last one stopped, so the order of these calls must
    // match.
    int pos = parseItems(names, ch, 0);
    pos = parseItems(values, ch, pos);
    pos = parseItems(tos, ch, pos);

    Map<String, Property> ret = new HashMap<String, Property>();
    int count = names.size();
    for ( int i = 0; i < count; i++ )
    {
      // A target looks like "<adminType> <name>"; the part before the first space is the type and
      // the rest is the name. For example, "role Foo Bar" gives type "role" and name "Foo Bar".
      String to = StringUtils.trimToNull(tos.get(i));
      int space = to != null ? to.indexOf(' ') : -1;

      // A property with a target is stored without a value. Without a target, the value comes from
      // the same index in the values list, so the three lists must be of equal length.
      Property prop = new Property(onName, onAdminType,
                to != null ? to.substring(space + 1) : null, to != null ? to.substring(0, space) : null,
                names.get(i), to != null ? null : values.get(i));

      ret.put(names.get(i), prop);
    }
    // The print output cannot be filtered by target, so matching is done afterwards. Both
    // toAdminType and toName must be given, or no filtering happens.
    if ( toAdminType != null && toName != null )
    {
      Iterator<Map.Entry<String, Property>> i = ret.entrySet().iterator();
      while ( i.hasNext() )
      {
        Property p = i.next().getValue();
        if ( p.getTo() == null || p.getToAdminType() == null || !(p.getTo().equals(toName) && p.getToAdminType().equals(toAdminType)) )
          i.remove();
      }
    }
    return ret;
  }

  private static int parseItems(List<String> dest, char[] ch, int start)
  {
    StringBuilder buf = new StringBuilder();
    // Starts two characters past start to step over the opening brace and the space or brace that
    // follows it. Each inner "{...}" becomes one item, and a backslash makes the next character
    // literal.
    for ( int i = start + 2; ch.length > i; i++ )
    {
      if ( ch[i] == '{' ) // start list
      {
        buf.setLength(0);
        boolean escape = false;
        // This has no bounds check, so an inner brace that is never closed runs past the end of
        // the array.
        for ( int j = i + 1; ; j++ )
        {
          if ( escape )
          {
            buf.append(ch[j]);
            escape = false;
          }
          else if ( ch[j] == '\\' )
          {
            escape = true;
            continue;
          }
          else if ( ch[j] == '}' )
          {
            dest.add(buf.toString());
            i = j;
            break;
          }
          else
            buf.append(ch[j]);
        }
      }
      else if ( ch[i] == '}' ) // end of all list
        return i + 1;
    }
    // Returns 0 when no closing brace is found, so the next parse starts again from the beginning
    // of the output.
    return 0;
  }

  private static Map<String, Property> listPropertiesWithQuote(String onAdminType, String onName, String toAdminType, String toName) throws TVCException
  {
    StringBuilder buf = new StringBuilder();
    buf.append("quote on;");

    buf.append("escape list property on \"").append(MQLUtils.escapeString(onAdminType)).append("\" \"").append(MQLUtils.escapeString(onName)).append('"');
    if ( "table".equals(onAdminType) )
      buf.append(" system");
    if ( toAdminType != null && toName != null )
    {
      buf.append(" to \"").append(MQLUtils.escapeString(toAdminType)).append("\" \"").append(MQLUtils.escapeString(toName)).append('"');
      if ( "table".equals(toAdminType) )
        buf.append(" system");
    }
    buf.append(";quote off;");

    String result = MQLUtils.mql(buf.toString());
    Map<String, Property> map = new HashMap<String, Property>();
    // Each non-empty line is one property. A line that fails to parse is logged and skipped, so
    // one bad line does not lose the rest.
    StringTokenizer tok = new StringTokenizer(result, "\r\n", false);
    while ( tok.hasMoreTokens() )
    {
      String token = tok.nextToken();
      try
      {
        Property prop = Property.newInstance(token);
        if ( prop != null )
          map.put(prop.name, prop);
      }
      catch ( Exception e )
      {
        logger.warn(String.format("The property list output contained unparseable data: '%s'", token));
      }
    }
    return map;
  }

	/**
	 * Prints the given property on the given object.
	 *
	 * @param adminType     administration type of the object
	 * @param name          name of the object
	 * @param property      name of the property
	 *
	 * @return object containing the property information
	 */
  public static Property printPropertyOn( String adminType, String name, String property ) throws TVCException
  {
		// validate input parameters
		if ( adminType == null )
			throw new IllegalArgumentException("adminType is null");
		if ( name == null )
			throw new IllegalArgumentException("name is null");

    if ( isListWithQuoteOn() )
      return printPropertyWithQuote(adminType, name, property);
    else
      return listPropertiesUsingPrint(adminType, name, property, null, null).get(property);
  }

  private static Property printPropertyWithQuote( String adminType, String name, String property ) throws TVCException
  {
    StringBuilder buf = new StringBuilder();
    buf.append("quote on;");
    buf.append("escape print ").append(adminType).append(" \"").append(MQLUtils.escapeString(name)).append("\" ");
    // add the system keyword for tables
    if ( "table".equals(adminType) )
      buf.append("system ");
    buf.append("select property[").append(property).append("] dump").append(";quote off;");

    String result = MQLUtils.mql(buf.toString());
    StringTokenizer tok = new StringTokenizer(result, "\r\n", false);
    Property prop = null;
    // Stops at the first line that parses into a property; blank lines give null and are passed
    // over.
    while ( tok.hasMoreTokens() && prop == null )
      prop = Property.newInstance(tok.nextToken(), adminType, name);

    return prop;
  }

	/**
	 * Container class for properties.
	 * <p/>
	 * Various properties of a property is mapped by this class.
	 */
  public static final class Property implements Serializable
  {
		private static final long serialVersionUID = 1L;

    public final String on;
    public final String onAdminType;
    public final String to;
    public final String toAdminType;
    public final String name;
    public final String value;

			/**
			 * Parses a line from "list property": name, " on ", admin type, name, then an optional
			 * " to " type and name, and an optional " value ". The value is read as a single
			 * token, so an unquoted value with spaces is cut off at the first space.
			 */
			private static Property newInstance( String line )
			{
				if ( line == null )
					return null;

				line = line.trim();

				if ( line.length() == 0 )
					return null;

				// default values for local vars, just in case
				String name = null;
				String toAdminType = null;
				String onAdminType = null;
				String on = null;
				String to = null;
				String value = null;

				PropertyParser pp = new PropertyParser(line);

				name = pp.read();
				// Assumes the separator after the name is exactly " on " (4 chars) and does not
				// check it.
				pp.skip(4); // " on "
				onAdminType = pp.read();
				pp.swallowSpace();
				on = pp.read();
				if ( pp.isNext(" to ") )
				{
					toAdminType = pp.read();
					pp.swallowSpace();
					to = pp.read();
				}

				if ( pp.isNext(" value ") )
					value = pp.read();

				return new Property(on, onAdminType, to, toAdminType, name, value);
			}

			/**
		 * Parses the <code>line</code> which should adhere to the the format that MQL's {@code print} command 
		 * uses to print properties.
		 * 
		 * @param line          the data to parse
		 * @param onAdminType   the administration type of the object that this property exist on
		 * @param on            the name of the object that this property exist on
		 * 
		 * @return a created property object representing the passed in {@code line} 
		 */		
		private static Property newInstance( String line, String onAdminType, String on )
		{
			if ( line == null )
				return null;

			line = line.trim();

			if ( line.length() == 0 )
				return null;

			// default values for local vars, just in case
			String name = null;
			String value = null;
			String toAdminType = null;
			String to = null;

			PropertyParser pp = new PropertyParser(line);

			name = pp.read();

			if ( pp.isNext(" to ") )
			{
				toAdminType = pp.read();
				pp.swallowSpace();
				to = pp.read();
			}

			if ( pp.isNext(" value ") )
				value = pp.readRemaining();

			return new Property(on, onAdminType, to, toAdminType, name, value);
		}
	
			protected Property(String on, String onAdminType, String to, String toAdminType, String name, String value)
			{
				this.on = on;
				this.onAdminType = onAdminType;
				this.to = to;
				this.toAdminType = toAdminType;
				this.name = name;
				this.value = value;
			}

			/**
			 * @return the name of the object that this is a property on
			 */
		public String getOn()
		{
			return on;
		}

			/**
			 * @return the administrator type of the object that this is a property on
			 */
		public String getOnAdminType()
		{
			return onAdminType;
		}

			/**
			 * @return the name of the object that this property is connected to
			 */
		public String getTo()
		{
			return to;
		}

			/**
			 * @return the administrator type of the object that this property is connected to
			 */
		public String getToAdminType()
		{
			return toAdminType;
		}

			/**
			 * @return the name of the property
			 */
		public String getName()
		{
			return name;
		}

			/**
			 * @return the value of the property or {@code null} if it has none
			 */
		public String getValue()
		{
			return value;
		}

			@Override
		public String toString()
			{
				return getClass().getName() + " [name=" + name + ", value=" + value + ", on=" + onAdminType + "->" + on + ", to=" + toAdminType + "->" + to + ']';
			}
	}
  
  private static final class PropertyParser {
		private final char[] chars;
		private final int len;
		
    private int start = 0;
    private int end = 0;

			private PropertyParser(String source)
			{
				this.chars = source.toCharArray();
				this.len = chars.length;
			}

			/**
			 * Read from current position to the end of the {@code source} string.
			 *
			 * @return the remaining chars as a string
			 */
    public String readRemaining() {
				return new String(chars, start, len - start);
    }
  
    private String read() {
      // A token that starts with ' or " runs to the next matching quote, and the quote is
      // consumed. Otherwise the token runs to the next space or to the end of the line. An empty
      // remainder throws ArrayIndexOutOfBoundsException.
      boolean quoted = chars[start] == '\'' || chars[start] == '"';
      if (quoted) {
				end = findNext(chars[start], ++start);
      } else {
        end = findNext(' ', start);
      }
      
      String ret = new String(chars, start, end - start);
      
      if (quoted) {
        end++; // consume trailing quote
      }
      
      start = end;
      return ret;
    }

			/**
			 * Finds the position of the next given character.
			 *
			 * @param ch    character to find
			 * @param from  position to start from
			 *
			 * @return the next position of the given character
			 */
		private int findNext (char ch, int from)
			{
		for (int i = from; i < len; i++)
		{
			if (chars[i] == ch)
			{
				return i;
			}
		}

			// character not found, return length of string
			return chars.length;
			}

			/**
			 * Swallow next character if it's a space.
			 */
	private void swallowSpace()
	{
		// Like read(), this indexes without a length check, so calling it at the end of the line
		// throws.
		if (chars[start] == ' ')
		{
			start++;
    }
  }
  
			/**
			 * Skip the given number of chars, starting with the current position.
			 *
			 * @param count number of chars to skip
			 */
  private void skip(int count) {
			start += count;
  }
  
			/**
			 * Tests if the next chars matches the given {@code string}. Position will be updated if the
			 * given {@code string} is found.
			 *
			 * @param string    test string
			 *
			 * @return {@code true} if the next chars matches {@code string}, otherwise {@code false}
			 */
		public boolean isNext(String string)
		{
      char[] test = string.toCharArray();
      for (int i = 0; i < test.length; i++)
			{
				// The position only moves when the whole string matches; a partial or cut-off
				// match leaves it unchanged.
				if ( (i + start) >= len )
					return false;

				if (chars[i + start] != test[i])
        {
          return false;
        }
      }
      
			// these chars should be skipped
      start += string.length();
      return true;
    }
  }

	/**
	 * Sets the value of a property on an object.
	 *
	 * @param type            administration type
	 * @param name            name of the object
	 * @param propertyName    name of the property to set
	 * @param propertyValue   value of the property to set
	 */
  public static void setPropertyOn(String type, String name, String propertyName, String propertyValue) throws TVCException
  {
    // check if the property is already set
    StringBuilder mql = new StringBuilder();
    mql.append("escape list property on ").append(type).append(" \"").append(MQLUtils.escapeString(name)).append("\"");
    // add the system keyword for tables
    if ( "table".equals(type) )
      mql.append(" system");
    
    // Lines are matched by the prefix "<name> on <type>", so a property whose name begins with the
    // same text followed by " on <type>" would also count as present.
    String[] result = StringUtils.split(MQLUtils.mql(mql.toString()), "\n");
    String check = propertyName + " on " + type;
    boolean propertyExists = false;
    for(String line : result)
    {
      if(line.startsWith(check))
      {
        propertyExists = true;
        break;
      }
    }
    mql.setLength(0);
    
    // mod ... add property zzz value 1
    mql.append("escape mod ");
    mql.append(type);
    mql.append(" \"");
    mql.append(MQLUtils.escapeString(name));
    mql.append("\" ");
    // add the system keyword for tables
    if ( "table".equals(type) )
      mql.append("system ");
    
    // An existing property is changed with "mod ... property"; a new one needs "add property". A
    // null value is written as an empty string.
    if(!propertyExists)
    {
    	mql.append("add");
    }
    mql.append(" property \"");
    mql.append(MQLUtils.escapeString(propertyName));
    mql.append("\" value \"");
    if(propertyValue != null)
    {
    	mql.append(MQLUtils.escapeString(propertyValue));
    }
    mql.append("\"");
			MQLUtils.mql(mql.toString());
  }
}
