package com.lantato.tvc.core.gui.util;

import com.lantato.tvc.log4j.Logger;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TreeMap;

public final class ColorUtils
{
	private static final Logger logger = Logger.getLogger( ColorUtils.class );

	private ColorUtils()
	{
	}

	/**
	 * Parses a color value from a string.
	 * 
	 * <pre>
	 * &lt;color> := '#' &lt;2-hex-digit> &lt;2-hex-digit> &lt;2-hex-digit>
	 *             | '#' &lt;hex-digit> &lt;hex-digit> &lt;hex-digit>
	 *             | 'rgb(' &lt;decimal> ',' &lt;decimal> ',' &lt;decimal> ')'
	 * 
	 * This syntax does not support alpha.
	 * </pre>
	 * 
	 * @param s
	 *            Input string. This may be in any format described above.
	 * @return Value of the color as a {@link Color} instance. <code>null</code> if it could not be parsed.
	 */
	public static Color getColor( String s )
	{
		return getColor( s, null );
	}

	/**
	 * Parses a color value from a string.
	 * 
	 * <pre>
	 * &lt;color> := '#' &lt;2-hex-digit> &lt;2-hex-digit> &lt;2-hex-digit>
	 *             | '#' &lt;hex-digit> &lt;hex-digit> &lt;hex-digit>
	 *             | 'rgb(' &lt;decimal> ',' &lt;decimal> ',' &lt;decimal> ')'
	 * 
	 * This syntax does not support alpha.
	 * </pre>
	 * 
	 * @param s
	 *            Input string. This may be in any format described above, or <code>null</code>.
	 * @param defaultColor
	 *            Default return value, if the value could not be parsed from the input string.
	 * @return Value of the color as a {@link Color} instance. <code>defaultColor</code> if it could not be parsed.
	 */
	public static Color getColor( String s, Color defaultColor )
	{
		if ( s == null )
		{
			return defaultColor;
		}
		s = s.trim();
		if ( s.length() == 0 )
		{
			return defaultColor;
		}

		if ( s.startsWith( "#" ) )
		{
			String hexColor = s.substring( 1 ).trim();

			// Format: #RRGGBB
			if ( hexColor.length() == 6 )
			{
				try
				{
					return fromhex( hexColor );
				}
				catch ( NumberFormatException nfe )
				{
					if ( logger.isDebugEnabled() )
					{
						logger.debug( "Failed to parse color value: " + s, nfe );
					}
					return defaultColor;
				}
			}

			// Format: #RGB
			else if ( hexColor.length() == 3 )
			{
				try
				{
					// Each hex digit is doubled into a full byte by multiplying by 17, so "#f80"
					// gives 255, 136, 0, the same as "#ff8800".
					int redVal = Character.digit( hexColor.charAt( 0 ), 16 ) * 17;
					int greenVal = Character.digit( hexColor.charAt( 1 ), 16 ) * 17;
					int blueVal = Character.digit( hexColor.charAt( 2 ), 16 ) * 17;
					// Character.digit returns -1 for characters that are not hex digits
					if ( redVal < 0 || greenVal < 0 || blueVal < 0 )
					{
						throw new NumberFormatException( "Invalid hex digit in: " + s );
					}
					return new Color( redVal, greenVal, blueVal );
				}
				catch ( NumberFormatException nfe )
				{
					if ( logger.isDebugEnabled() )
					{
						logger.debug( "Failed to parse color value: " + s, nfe );
					}
					return defaultColor;
				}
			}
		}
		else if ( s.startsWith( "rgb(" ) )
		{
			// Input that starts with "rgb(" but lacks the closing parenthesis, or has fewer than
			// three numbers, falls through to the syntax-error log and returns the default.
			if ( s.endsWith( ")" ) )
			{
				StringTokenizer tok = new StringTokenizer( s.substring( 4, s.length() - 1 ), ",", false );
				int i = 0;
				int[] rgb = new int[3];

				while ( tok.hasMoreTokens() )
				{
					String token = tok.nextToken().trim();

					try
					{
						rgb[i] = Integer.parseInt( token.trim() );
						i += 1;

						// The color is returned as soon as three numbers are read, so any extra
						// tokens after the third are ignored rather than rejected.
						if ( i == rgb.length )
						{
							// Components outside 0 to 255 make the Color constructor throw
							// IllegalArgumentException, which is not caught here.
							return new Color( rgb[0], rgb[1], rgb[2] );
						}
					}
					catch ( NumberFormatException nfe )
					{
						if ( logger.isDebugEnabled() )
						{
							logger.debug( "Failed to parse color value: " + s, nfe );
						}
						return defaultColor;
					}
				}
			}
		}
		else
		{
			// The lookup ignores case because the map is built with CASE_INSENSITIVE_ORDER.
			Color c = COLOR_NAMES.get( s.trim() );
			if ( c != null )
			{
				// A fresh Color is returned so callers never share the instance held in the static
				// map.
				return new Color( c.getRed(), c.getGreen(), c.getBlue() );
			}
		}

		if ( logger.isDebugEnabled() )
		{
			logger.debug( "The color value was syntactically incorrect: " + s );
		}

		// If we reach this point parsing failed
		return defaultColor;
	}

	private static Color fromhex( String hexstr )
	{
		int r = Integer.parseInt( hexstr.substring( 0, 2 ), 16 );
		int g = Integer.parseInt( hexstr.substring( 2, 4 ), 16 );
		int b = Integer.parseInt( hexstr.substring( 4, 6 ), 16 );

		return new Color( r, g, b );
	}

	/**
	 * This field is declared after the logger, so the table is loaded once during class
	 * initialization.
	 */
	private static final Map<String, Color> COLOR_NAMES = initColorNames();

	/**
	 * Reads "name=RRGGBB" lines from colors.txt next to this class. A missing file, an I/O error,
	 * or a malformed line each yield fewer entries but never an exception, so an empty map is a
	 * valid outcome.
	 */
	private static Map<String, Color> initColorNames()
	{
		Map<String, Color> map = new TreeMap<String, Color>( String.CASE_INSENSITIVE_ORDER );
		InputStream in = ColorUtils.class.getResourceAsStream( "colors.txt" );
		if ( in != null )
		{
			try
			{
				BufferedReader reader = new BufferedReader( new InputStreamReader( in, "ISO-8859-1" ) );
				String line;
				while ( ( line = reader.readLine() ) != null )
				{
					int eq = line.indexOf( '=' );
					if ( eq != -1 )
					{
						String name = line.substring( 0, eq ).trim();
						String hexstr = line.substring( eq + 1 ).trim();
						// Only six-digit hex values are accepted here; the three-digit short form
						// is not supported in the file.
						if ( name.length() > 0 && hexstr.length() == 6 )
						{
							try
							{
								// A name that appears twice keeps the later value.
								map.put( name, fromhex( hexstr ) );
							}
							// Just skip items we cant understand
							catch ( NumberFormatException e )
							{
								// Ignore
							}
						}
					}
				}
				reader.close();
			}
			catch ( IOException e )
			{
				// Ignore
			}
		}
		return map;
	}

	public static String toString( Color c )
	{
		if ( c == null )
		{
			return null;
		}

		// The output uses the rgb() form, which getColor accepts, so a value survives a round
		// trip. Alpha is dropped.
		return "rgb(" + c.getRed() + "," + c.getGreen() + "," + c.getBlue() + ")";
	}
}
