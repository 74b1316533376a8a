package com.lantato.tvc.core.gui.util;

import com.lantato.tvc.log4j.Logger;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.StringTokenizer;

public final class FontUtils
{
	private static final Logger logger = Logger.getLogger( FontUtils.class );

	/**
	 * A single shared Graphics2D on a 1x1 image provides font metrics without needing a visible
	 * component.
	 */
	private static Graphics2D fmg;
	static
	{
		// Set up an offscreen image, so that we may get Graphics2D objects
		BufferedImage bi = new BufferedImage( 1, 1, BufferedImage.TYPE_INT_ARGB );
		fmg = bi.createGraphics();
	}

	private FontUtils()
	{
	}

	/**
	 * Returns text metrics for a given font.
	 * 
	 * @param font
	 *            the font for which to get metrics
	 * @return font metrics for the specified font
	 * @throws NullPointerException
	 *             If the font is <code>null</code>
	 */
	public static FontMetrics getFontMetrics( Font font )
	{
		if ( font == null )
		{
			throw new NullPointerException();
		}

		// Graphics2D is not documented as thread-safe, so access to the shared instance is
		// serialized.
		synchronized ( fmg )
		{
			return fmg.getFontMetrics( font );
		}
	}

	/**
	 * Parses the font name, style and font size from a string.
	 * <p>
	 * <b>Syntax:</b><br>
	 * Format: <code><i>fontname</i>, <i>style</i>, <i>size</i></code><br>
	 * where 'fontname' is the name of the font family, style must be one of 'bold', 'italic', 'bold+italic',
	 * 'italic+bold', 'normal' or 'plain' and size is the font point size.
	 * <p>
	 * Trailing tokens may be left out. If no font name is found, the font name of the <code>defaultFont</code> is
	 * used instead. If the style is omitted, plain is used. If the font size is omitted, <code>11</code> is used
	 * instead.
	 * 
	 * @param s
	 *            The string from which the font is parsed. This may be <code>null</code>.
	 * @param defaultFont
	 *            a default if the string is <code>null</code> or empty
	 * @return The font parsed from the string. If the string is <code>null</code> or empty,
	 *         <code>defaultFont</code> is returned.
	 */
	public static Font getFont( String s, Font defaultFont )
	{
		if ( s == null )
		{
			return defaultFont;
		}
		s = s.trim();
		if ( s.length() == 0 )
		{
			return defaultFont;
		}

		StringTokenizer tok = new StringTokenizer( s, ",", false );
		// defaultFont is dereferenced even when the string supplies a name, so a null default
		// throws NullPointerException for any non-blank input.
		String fontName = defaultFont.getName();
		int style = Font.PLAIN;
		int size = 11;

		if ( tok.hasMoreTokens() )
		{
			String token = tok.nextToken().trim();
			fontName = token;

			if ( tok.hasMoreTokens() )
			{
				token = tok.nextToken().trim();

				if ( "bold".equalsIgnoreCase( token ) )
				{
					style = Font.BOLD;
				}
				else if ( "italic".equalsIgnoreCase( token ) )
				{
					style = Font.ITALIC;
				}
				else if ( "bold+italic".equalsIgnoreCase( token ) || "italic+bold".equalsIgnoreCase( token ) )
				{
					style = Font.ITALIC | Font.BOLD;
				}
				else if ( "normal".equalsIgnoreCase( token ) || "plain".equalsIgnoreCase( token ) )
				{
					style = Font.PLAIN;
				}
				else
				{
					// An unknown style or size only logs a warning and keeps the fallback value,
					// so a bad token never makes parsing fail.
					logger.warn( "Failed to parse font style: " + token );
				}

				if ( tok.hasMoreTokens() )
				{
					token = tok.nextToken().trim();

					// An empty size token, such as "Arial, bold, ", keeps the default size of 11.
					if ( token.length() > 0 )
					{
						try
						{
							size = Integer.parseInt( token );
						}
						catch ( NumberFormatException nfe )
						{
							logger.warn( "Failed to parse font size: " + token );
						}
					}
				}
			}
		}

		if ( logger.isDebugEnabled() )
		{
			logger.debug( "Parsed font name=" + fontName + ", style=" + style + ", size=" + size + " from string: " + s );
		}

		return new Font( fontName, style, size );
	}
}
