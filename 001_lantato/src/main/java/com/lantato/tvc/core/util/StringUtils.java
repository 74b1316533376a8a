package com.lantato.tvc.core.util;

import com.lantato.tvc.core.TVCSystem;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.Collator;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeMap;

import matrix.util.StringList;

public final class StringUtils {

	public static final String[] EMPTY_STRING_ARRAY = new String[0];
	public static final String EMPTY_STRING = "";
	public static final char[] EMPTY_CHAR_ARRAY = new char[0];

	private StringUtils() {
	}

	public static String getStackTrace( Throwable ex ) {
		if( ex == null ) {
			return null;
		} else {
			StringWriter writer = new StringWriter();
			// The PrintWriter is created with autoflush so the trace is in the StringWriter before
			// it is read.
			ex.printStackTrace( new PrintWriter( writer, true ) );
			return writer.toString();
		}
	}

	public static String[] getStackTraceArray( Throwable ex ) {
		String text = getStackTrace( ex );
		// Lines come from splitting on "\n" only, so on platforms with "\r\n" each line keeps a
		// trailing "\r"; null gives null.
		return split( text, "\n" );
	}

	/**
	 * Always returns a new array one longer than origin; a null or empty origin gives a
	 * one-element array.
	 */
	public static String[] append( String[] origin, String s ) {
		if( origin == null || origin.length == 0 ) {
			return new String[] { s };
		}
		String[] newArr = new String[origin.length + 1];
		System.arraycopy( origin, 0, newArr, 0, origin.length );
		newArr[origin.length] = s;
		return newArr;
	}

	/**
	 * Result order is unspecified and duplicates are collapsed, since the values pass through a
	 * HashSet.
	 */
	public static String[] intersection( String[] array1, String[] array2 ) {
		if( array1 == null || array1.length == 0 ) {
			return EMPTY_STRING_ARRAY;
		}
		if( array2 == null || array2.length == 0 ) {
			return EMPTY_STRING_ARRAY;
		}
		Set<String> s = new HashSet<String>();
		s.addAll( Arrays.asList( array1 ) );
		s.retainAll( Arrays.asList( array2 ) );
		return toStringArray( s );
	}

	public static String[] split( String str ) {
		return split( str, null );
	}

	/**
	 * A null delim means StringTokenizer's default whitespace set. Empty tokens are never
	 * returned, so "a,,b" split on "," gives two elements; null text gives null and text with no
	 * tokens gives the shared empty array.
	 */
	public static String[] split( String text, String delim ) {
		if( text == null ) {
			return null;
		}
		StringTokenizer tok;

		if( delim == null ) {
			tok = new StringTokenizer( text );
		} else {
			tok = new StringTokenizer( text, delim );
		}
		// The array is sized from countTokens before reading, so every slot is filled once.
		int tokenCount = tok.countTokens();
		if( tokenCount == 0 ) {
			return EMPTY_STRING_ARRAY;
		}
		String[] s = new String[tokenCount];
		for( int i = 0; tok.hasMoreTokens() && i < s.length; i++ ) {
			s[i] = tok.nextToken();
		}
		return s;
	}

	public static String concat( String[] strings, String delim ) {
		return concat( (Object[])strings, delim );
	}

	/**
	 * Null elements are appended as "null"; an empty or null collection gives "".
	 */
	public static String concat( Collection<String> strings, char separator ) {
		if( strings == null || strings.isEmpty() ) {
			return "";
		} else {
			StringBuilder buf = new StringBuilder();
			Iterator<String> itr = strings.iterator();
			while( itr.hasNext() ) {
				buf.append( itr.next() );
				if( itr.hasNext() ) {
					buf.append( separator );
				}
			}
			return buf.toString();
		}
	}

	/**
	 * Elements are written with String.valueOf semantics, so null elements appear as "null". A
	 * null delim joins with nothing between.
	 */
	public static String concat( Object[] objects, String delim ) {
		if( objects == null || objects.length == 0 ) {
			return "";
		} else {
			if( delim == null ) {
				delim = "";
			}
			StringBuilder buf = new StringBuilder();
			for( int i = 0; i < objects.length - 1; i++ ) {
				buf.append( objects[i] );
				buf.append( delim );
			}
			buf.append( objects[objects.length - 1] );
			return buf.toString();
		}
	}

	public static String concat( Collection<String> strings, String delim ) {
		if( strings == null || strings.isEmpty() ) {
			return "";
		} else {
			if( delim == null ) {
				delim = "";
			}
			StringBuilder buf = new StringBuilder();
			Iterator<String> itr = strings.iterator();
			while( itr.hasNext() ) {
				buf.append( itr.next() );
				if( itr.hasNext() ) {
					buf.append( delim );
				}
			}
			return buf.toString();
		}
	}

	public static String removeBreakAtEnd( String s ) {
		int len = s.length();
		if( len > 0 && s.charAt( len - 1 ) == '\n' ) {
			// Removes one trailing "\n" or one trailing "\r\n", never more; a lone trailing "\r"
			// is left. s must not be null.
			if( --len > 0 && s.charAt( len - 1 ) == '\r' ) {
				len--;
			}
		}
		if( len != s.length() ) {
			if( len == 0 ) {
				return "";
			} else {
				s = s.substring( 0, len );
			}
		}
		return s;
	}

	/**
	 * Strips every trailing occurrence of removeChar; a text made only of removeChar becomes the
	 * empty string.
	 */
	public static String removeTrailingCharacter( String text, char removeChar ) {
		if( text == null ) {
			return null;
		}
		char[] c = text.toCharArray();
		int remove = 0;
		for( int i = 0; i < c.length; i++ ) {
			if( removeChar == c[c.length - i - 1] ) {
				remove++;
			} else {
				break;
			}
		}
		return remove == 0 ? text : new String( c, 0, c.length - remove );
	}

	/**
	 * Keeps the first character of each whitespace run with its original type and drops the rest.
	 * Example: "a \t\nb" becomes "a b". s must not be null.
	 */
	public static String removeConsecutiveWhitespaces( String s ) {
		char[] ch = s.toCharArray();
		char[] ch2 = new char[ch.length];
		int len = 0;
		for( int i = 0; i < ch.length; i++ ) {
			// Just copy the character
			ch2[len++] = ch[i];
			if( Character.isWhitespace( ch[i] ) ) {
				// Whitespace characters encountered. Skip until we encounter a
				// non whitespace character
				while( i + 1 < ch.length && Character.isWhitespace( ch[i + 1] ) ) {
					i++;
				}
			}
		}
		return new String( ch2, 0, len );
	}

	/**
	 * Strips every leading occurrence of removeChar; null gives null.
	 */
	public static String removeLeadingCharacter( String text, char removeChar ) {
		if( text == null ) {
			return null;
		}
		char[] c = text.toCharArray();
		int remove = 0;
		for( char element : c ) {
			if( removeChar == element ) {
				remove++;
			} else {
				break;
			}
		}
		return remove == 0 ? text : new String( c, remove, c.length - remove );
	}

	public static boolean containsWhitespace( String s ) {
		for( int i = 0; i < s.length(); i++ ) {
			char c = s.charAt( i );
			if( Character.isWhitespace( c ) ) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Replaces every non-overlapping occurrence, scanning left to right from the end of the last
	 * replacement. Example: replace("aaa", "aa", "b") gives "ba". None of the arguments may be
	 * null.
	 */
	public static String replace( String orig, String pattern, String newvalue ) {
		StringBuilder sb = new StringBuilder();
		int end = orig.indexOf( pattern );
		int start = 0;
		int stringSize = pattern.length();

		while( end != -1 ) {
			sb.append( orig.substring( start, end ) );
			sb.append( newvalue );
			start = end + stringSize;
			end = orig.indexOf( pattern, start );
		}
		end = orig.length();
		sb.append( orig.substring( start, end ) );
		return sb.toString();
	}

	// Converts a character to the name of its entity reference
	public static String getEntityRef( int ch ) {
		// Encode special XML characters into the equivalent character entity
		// references.
		switch( ch ) {
			case '<':
				return "lt";
			case '>':
				return "gt";
			case '"':
				return "quot";
			case '\'':
				return "#039";
			case '&':
				return "amp";
		}
		// no known entity reference for this character
		return null;
	}

	/**
	 * Escapes the XML in a way that is appropriate for embedding inside of
	 * HTML.
	 *
	 * @param source
	 *            The source XML.
	 * @param out
	 *            Where to write the raw characters.
	 */
	@Deprecated
	public static void escapeXML( String source, StringBuffer out ) {

		for( int i = 0; i < source.length(); i++ ) {
			// Get character at position i
			int ch = source.charAt( i );
			// If it's part of a surrogate pair, reconstruct full character.
			if( (ch & 0xFC00) == 0xD800 && (i + 1) < source.length() ) {
				int lowch = source.charAt( i + 1 );
				if( (lowch & 0xFC00) == 0xDC00 ) {
					ch = ((ch - 0xD800) << 10) + 0x10000 + lowch - 0xDC00;
					i++;
				}
			}
			escapeXMLChar( out, ch );
		}
	}

	/**
	 * Escapes a single character in a way that is appropriate for embedding
	 * inside of HTML.
	 *
	 * @param target
	 *            Where to write the escaped character.
	 * @param ch
	 *            The character to escape.
	 */
	@Deprecated
	public static void escapeXMLChar( StringBuffer target, int ch ) {
		String charRef = getEntityRef( ch );
		if( charRef != null ) {
			target.append( '&' ).append( charRef ).append( ';' );
		} else if( (ch >= 0x20 && ch <= 0xff && ch != 0xf7) || ch == '\n' || ch == '\r' || ch == '\t' ) {
			if( ch < 0x10000 ) {
				target.append( (char)ch );
			} else { // surrogate pair
				target.append( (char)(0xd800 | (((ch - 0x10000) >> 10))) ).append( (char)(0xdc00 | ((ch - 0x10000) & 0x3ff)) );
			}
		} else {
			// Use a character reference to represent the character
			target.append( "&#x" ).append( Integer.toHexString( ch ) ).append( ';' );
		}
	}

	@Deprecated
	public static String escapeString( String source ) {
		return escapeXML( source );
	}

	/**
	 * Escapes the XML in a way that is appropriate for embedding inside of
	 * HTML.
	 *
	 * @param source
	 *            The source XML.
	 * @return the escaped XML, or null if source is null
	 */
	public static String escapeXML( final String source ) {
		if( source == null ) {
			return null;
		}
		final StringBuilder out = new StringBuilder();
		escapeXML( source, out );
		return out.toString();
	}

	/**
	 * Escapes a single character in a way that is appropriate for embedding
	 * inside of HTML.
	 *
	 * @param ch
	 *            The character to escape.
	 * @return the escaped character
	 */
	public static String escapeXMLChar( int ch ) {
		final StringBuilder sb = new StringBuilder();
		escapeXMLChar( sb, ch );
		return sb.toString();
	}

	/**
	 * Escapes the XML in a way that is appropriate for embedding inside of
	 * HTML.
	 *
	 * @param source
	 *            The source XML.
	 * @param out
	 *            Where to write the raw characters.
	 */
	public static void escapeXML( String source, StringBuilder out ) {
		for( int i = 0; i < source.length(); i++ ) {
			// Get character at position i
			int ch = source.charAt( i );
			// If it's part of a surrogate pair, reconstruct full character.
			if( (ch & 0xFC00) == 0xD800 && (i + 1) < source.length() ) {
				int lowch = source.charAt( i + 1 );
				if( (lowch & 0xFC00) == 0xDC00 ) {
					ch = ((ch - 0xD800) << 10) + 0x10000 + lowch - 0xDC00;
					i++;
				}
			}
			escapeXMLChar( out, ch );
		}
	}

	/**
	 * Escapes a single character in a way that is appropriate for embedding
	 * inside of HTML.
	 *
	 * @param target
	 *            Where to write the escaped character.
	 * @param ch
	 *            The character to escape.
	 */
	public static void escapeXMLChar( StringBuilder target, int ch ) {
		String charRef = getEntityRef( ch );
		if( charRef != null ) {
			target.append( '&' ).append( charRef ).append( ';' );
		} else if( (ch >= 0x20 && ch <= 0xff && ch != 0xf7) || ch == '\n' || ch == '\r' || ch == '\t' ) {
			if( ch < 0x10000 ) {
				target.append( (char)ch );
			} else { // surrogate pair
				target.append( (char)(0xd800 | (((ch - 0x10000) >> 10))) ).append( (char)(0xdc00 | ((ch - 0x10000) & 0x3ff)) );
			}
		} else {
			// Use a character reference to represent the character
			target.append( "&#x" ).append( Integer.toHexString( ch ) ).append( ';' );
		}
	}

	public static void escapeXML( final String source, final Writer out )
			throws IOException {
		// Escaped into a StringBuilder first, then written to the writer in
		// one go.
		StringBuilder sb = new StringBuilder();

		for( int i = 0; i < source.length(); i++ ) {
			// Get character at position i
			int ch = source.charAt( i );
			// If it's part of a surrogate pair, reconstruct full character.
			if( (ch & 0xFC00) == 0xD800 && (i + 1) < source.length() ) {
				int lowch = source.charAt( i + 1 );
				if( (lowch & 0xFC00) == 0xDC00 ) {
					ch = ((ch - 0xD800) << 10) + 0x10000 + lowch - 0xDC00;
					i++;
				}
			}
			escapeXMLChar( sb, ch );
		}
		out.write( sb.toString() );
	}

	@Deprecated
	public static String escapeSpecial( String s ) {
		return escapeJavaString( s );
	}

	/**
	 * Escapes only return, newline, quote, apostrophe, backslash and tab; other control characters
	 * pass through unchanged. s must not be null.
	 */
	public static String escapeJavaString( String s ) {
		StringBuilder buf = new StringBuilder( s.length() );

		for( int i = 0; i < s.length(); i++ ) {
			char c = s.charAt( i );

			switch( c ) {
				case '\r':
					buf.append( "\\r" );
					break;

				case '\n':
					buf.append( "\\n" );
					break;

				case '"':
					buf.append( "\\\"" );
					break;

				case '\'':
					buf.append( "\\'" );
					break;

				case '\\':
					buf.append( "\\\\" );
					break;

				case '\t':
					buf.append( "\\t" );
					break;

				default:
					buf.append( c );
			}

		}

		return buf.toString();
	}

	/**
	 * Same as escapeJavaString except the apostrophe is left as is, since "\'" is not a valid JSON
	 * escape.
	 */
	public static String escapeJavaStringForJSON( String s ) {
		StringBuilder buf = new StringBuilder( s.length() );

		for( int i = 0; i < s.length(); i++ ) {
			char c = s.charAt( i );

			switch( c ) {
				case '\r':
					buf.append( "\\r" );
					break;

				case '\n':
					buf.append( "\\n" );
					break;

				case '"':
					buf.append( "\\\"" );
					break;

				case '\\':
					buf.append( "\\\\" );
					break;

				case '\t':
					buf.append( "\\t" );
					break;

				default:
					buf.append( c );
			}

		}

		return buf.toString();
	}

	/**
	 * Removes all leading and trailing characters 'removeChar'.
	 *
	 * @param text
	 * @param removeChar
	 * @return
	 */
	public static String trim( String text, char removeChar ) {
		// Trailing characters are removed first, then leading ones; null gives null.
		return removeLeadingCharacter( removeTrailingCharacter( text, removeChar ), removeChar );
	}

	/**
	 * Removes all leading and trailing whitespace.
	 *
	 * @param text
	 * @return
	 */
	public static String trim( String text ) {
		return text == null ? null : text.trim();
	}

	/**
	 * Removes all leading whitespace.
	 *
	 * @param text
	 * @return
	 */
	public static String trimLeft( String text ) {
		if( text == null ) {
			return null;
		}
		char[] c = text.toCharArray();
		int remove = 0;
		for( int i = 0; i < c.length; i++ ) {
			if( Character.isWhitespace( c[i] ) ) {
				remove++;
			} else {
				break;
			}
		}
		return remove == 0 ? text : new String( c, remove, c.length - remove );
	}

	/**
	 * Removes all trailing whitespace.
	 *
	 * @param text
	 * @return
	 */
	public static String trimRight( String text ) {
		if( text == null ) {
			return null;
		}
		char[] c = text.toCharArray();
		int remove = 0;
		for( int i = 0; i < c.length; i++ ) {
			if( Character.isWhitespace( c[c.length - i - 1] ) ) {
				remove++;
			} else {
				break;
			}
		}
		return remove == 0 ? text : new String( c, 0, c.length - remove );
	}

	/**
	 * Removes duplicate whitespace, i.e. more than one whitespace character
	 * will be converted to one whitespace character. The case when a newline is
	 * within the whitespace sequence will shrink to one newline.
	 *
	 * @param text
	 * @return
	 */
	public static String normalizeSpace( String text ) {
		// Each run of whitespace becomes one separator: a newline if the run holds any '\n',
		// otherwise a single space. Leading and trailing runs are dropped, since a separator is
		// only written before a following non-whitespace character and only when output already
		// exists. Example: "  a \t b\n  c " gives "a b\nc".
		if( text == null ) {
			return null;
		}
		char[] c = text.toCharArray();
		char spaceCharacter = 0;
		StringBuilder buffer = new StringBuilder();
		for( char element : c ) {
			if( Character.isWhitespace( element ) ) {
				if( spaceCharacter == '\n' ) {
					// A newline has higher priority than the space character
					continue;
				}
				if( element == '\n' ) {
					// This is a newline, set as the new spaceCharacter. This
					// will never be replaced.
					spaceCharacter = element;
				} else {
					// It's a whitespace of unknown type. We prefer the space
					// character now.
					spaceCharacter = ' ';
				}
			} else {
				if( spaceCharacter != 0 ) {
					if( buffer.length() > 0 ) {
						buffer.append( spaceCharacter );
					}
					spaceCharacter = 0;
				}
				buffer.append( element );
			}
		}
		return buffer.toString();
	}

	public static boolean matchIgnoreCase( String string, String pattern ) {
		if( string == null ) {
			throw new NullPointerException();
		}
		if( pattern == null ) {
			throw new NullPointerException();
		}
		// Both an upper-cased and a lower-cased comparison are tried because some characters only
		// compare equal in one of the two case forms.
		return StringUtils.match( string.toUpperCase(), pattern.toUpperCase() ) ||
				StringUtils.match( string.toLowerCase(), pattern.toLowerCase() );
	}

	public static boolean match( String s, String pattern ) {
		if( s == null ) {
			throw new NullPointerException();
		}
		if( pattern == null ) {
			throw new NullPointerException();
		}
		// An empty pattern matches only the empty string; an empty string still matches a pattern
		// made of '*' only, because the loop never reads the input then.
		if( pattern.length() == 0 && s.length() != 0 ) {
			return false;
		}
		int wild = -1;
		int off = -1;
		// Single pass over the pattern with one backtrack point: wild holds the index of the last
		// '*' seen and off the input index where the character after it last matched; on a later
		// mismatch the scan restarts just after the '*' with the input one past off. Example:
		// "abcbd" against "*bd" first matches 'b' at 1, fails at 'c', then restarts from input 2
		// and succeeds at 3.
		for( int i = 0, j = 0; i < pattern.length(); ) {
			char c = pattern.charAt( i );
			// Wildcard handling. If wildcard is detected, then continue ahead
			// in pattern, and try match directly afterwards. We first look for
			// a hit for the character after the wildcard without responding
			// here. If that character is encountered in the input string, then
			// we are done. If it's not found, we give up at the end of the
			// input
			// string.
			if( c == '*' ) {
				wild = i;
				// Jump to next
				i++;
				continue;
			}
			// Default case, match a single character, or a single wildcard.
			for( ;; ) {
				if( j >= s.length() ) {
					// Pattern contains more to match than the input. Bail out.
					return false;
				}
				if( s.charAt( j ) != c && c != '?' ) {
					// Currently no match for the character c. Restart if a
					// wildcard was detected. If the wildcard was directly
					// before the current character, just try next character in
					// input. Otherwise, go back in pattern and try again with
					// next character in input.
					if( wild == -1 ) {
						// We have no recovery. Bail out.
						return false;
					}
					// When the mismatch comes after some characters already matched past the '*',
					// the pattern is rewound to just after the '*' and the input to one past the
					// start of that partial match, so no earlier start is retried.
					if( wild + 1 != i ) {
						j = off + 1;
						i = wild + 1;
						break;
					}
					// The mismatching character sits right after the '*', so the '*' simply
					// swallows one more input character.
					j++;
					continue;
				}
				// We have a character match. Move to next in both the pattern
				// and input.
				if( wild != -1 && wild + 1 == i ) {
					off = j;
				}
				i++;
				j++;
				break;
			}
			// Check if we have reached the end of pattern
			if( i == pattern.length() && j != s.length() ) {
				// Pattern is exhausted, but input is not. This is OK if we had
				// a wildcard before.
				if( wild != -1 ) {
					// Let it run greedy
					j = off + 1;
					i = wild + 1;
				} else {
					return false;
				}
				continue;
			}
		}
		return true;
	}

	public static boolean matchAny( String str, String[] patterns ) {
		if( patterns != null ) {
			for( String pattern : patterns ) {
				if( pattern != null && match( str, pattern ) ) {
					return true;
				}
			}
		}
		return false;
	}

	public static boolean matchAnyIgnoreCase( String str, String[] patterns ) {
		if( patterns != null ) {
			for( String pattern : patterns ) {
				if( pattern != null && matchIgnoreCase( str, pattern ) ) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Sort using the TVCSystem Locale and ignoring case.
	 *
	 * @param s
	 *            - the array to sort.
	 */
	public static void sort( String[] s ) {
		Arrays.sort( s, getComparator() );
	}

	/**
	 * Sort using the TVCSystem Locale and ignoring case.
	 *
	 * @param s
	 *            - the list to sort.
	 */
	public static void sort( List<String> s ) {
		Collections.sort( s, getComparator() );
	}

	/**
	 * Get a comparator for use with Arrays.sort and Collections.sort, that will
	 * sort using the TVCSystem Locale and ignoring case.
	 *
	 * @return
	 */
	private static Comparator<? super String> getComparator() {
		// Sort using the configured Locale
		Locale locale = TVCSystem.getInstance().getLocale();
		if( locale == null ) {
			// If unconfigured, use the system default.
			locale = Locale.getDefault();
		}
		Collator collator = Collator.getInstance( locale );
		collator.setStrength( Collator.SECONDARY );
		return collator;
	}

	/**
	 * Check if a String is only whitespace or empty.
	 *
	 * @param s
	 * @return
	 */
	public static boolean isOnlyWhitespaceOrEmpty( String s ) {
		// Null counts as blank, so callers like pad and nullIfEmpty treat null and whitespace
		// alike.
		if( s == null ) {
			return true;
		}
		for( int i = 0; i < s.length(); i++ ) {
			if( !Character.isWhitespace( s.charAt( i ) ) ) {
				return false;
			}
		}
		return true;
	}

	public static String[] toStringArray( String s ) {
		if( s == null ) {
			return EMPTY_STRING_ARRAY;
		}
		return new String[] { s };
	}

	/**
	 * Converts an Object[] to a String[] array by calling toString() on all the
	 * Object array's elements.
	 *
	 * @param array
	 *            - in array
	 * @return the elements as a String array
	 */
	public static String[] toStringArray( Object[] array ) {
		if( array == null ) {
			return StringUtils.EMPTY_STRING_ARRAY;
		}
		// A String[] is returned as the same array rather than a copy, so changes by the caller
		// affect the input.
		if( array instanceof String[] ) {
			return (String[])(String[])array;
		}
		String[] result = new String[array.length];
		for( int i = 0; i < array.length; i++ ) {
			result[i] = String.valueOf( array[i] );
		}
		return result;
	}

	public static String[] toArray( StringList sl ) {
		if( sl == null || sl.isEmpty() ) {
			return EMPTY_STRING_ARRAY;
		}
		// Returns the shared empty array for null or empty lists.
		return (String[])(String[])sl.toArray( new String[sl.size()] );
	}

	public static String[] toStringArray( final Collection<String> c ) {
		if( c == null || c.isEmpty() ) {
			return EMPTY_STRING_ARRAY;
		}
		// A null or empty collection gives the shared empty array, so callers must not write into
		// it.
		return c.toArray( new String[c.size()] );
	}

	/**
	 * Returns a copy of the given array.
	 *
	 * @param s
	 *            the array to copy.
	 * @return the new copy
	 */
	public static String[] copy( String[] s ) {
		if( s == null ) {
			return null;
		}
		String[] copied = new String[s.length];
		System.arraycopy( s, 0, copied, 0, s.length );
		return copied;
	}

	/**
	 * Cut the string if the length is over the limit.
	 *
	 * @param s
	 *            the string to cut
	 * @param max
	 *            the desired max length
	 * @return the string to a length of max if the length is greater than max,
	 *         and ends with three dots. Otherwise the string unchanged
	 */

	public static String cut( String s, int max ) {
		// The result is at most max characters long with "..." as the last three, and whitespace
		// right before the cut point is backed over so the dots do not follow a space. Example:
		// cut("hello world", 8) keeps "hello", giving "hello..." of 8 characters, and
		// cut("hello world", 9) backs over the space to give the same. A max of 3 or less yields
		// just "...".
		if( s != null && max > 0 && s.length() > max ) {
			// grab the first max characters, ignoring trailing whitespace
			int cut = max - 3;
			if( cut <= 0 ) {
				return "...";
			}
			// The character at index cut - 1 is the last one kept; backing up while it is
			// whitespace keeps the kept text from ending in a space.
			while( cut > 0 && Character.isWhitespace( s.charAt( cut - 1 ) ) ) {
				cut--;
			}
			if( cut == 0 ) {
				return "...";
			}
			char[] ch = new char[cut + 3];
			System.arraycopy( s.substring( 0, cut ).toCharArray(), 0, ch, 0, cut );
			for( int i = cut; i < ch.length; i++ ) {
				ch[i] = '.';
			}
			return new String( ch );
		}
		return s;
	}

	public static boolean contains( final String[] arr, String s ) {
		if( arr != null && arr.length > 0 ) {
			for( String element : arr ) {
				if( element != null ) {
					if( element.equals( s ) ) {
						return true;
					}
				}
			}
		}
		return false;
	}

	public static boolean containsNull( String[] arr ) {
		if( arr != null ) {
			for( String s : arr ) {
				if( s == null ) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Find a String in a Collection of Strings using contains().
	 *
	 * @param collection
	 *            the collection to look in
	 * @return true if found, false if not
	 */
	public static boolean contains( Collection<String> collection, String s ) {
		if( collection != null && !collection.isEmpty() ) {
			return collection.contains( s );
		}
		return false;
	}

	/**
	 * Find a String in a Iterator of Strings using compare(). This Iterator
	 * will likely be exhausted on completion.
	 *
	 * @param itr
	 *            the iterator to look in
	 * @return true if found, false if not
	 */
	public static boolean contains( Iterator<String> itr, String s ) {
		if( itr != null ) {
			while( itr.hasNext() ) {
				// The iterator is consumed up to and including the match, or fully when there is
				// none.
				if( CompareUtils.compare( s, itr.next() ) == 0 ) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * CRLF. On Windows platforms CR (cursor return) + LF (line feed) is used.
	 */
	public static final String CRLF;
	static {
		// Reading the system property can be refused under a security manager; "\n" is used then.
		String crlf;
		try {
			crlf = System.getProperty( "line.separator" );
		} catch( SecurityException e ) {
			crlf = "\n";
		}
		CRLF = crlf;
	}

	/**
	 * Returns the End Of Line character, e.g. CRLF on Windows and LF
	 * &#92;n on UNIX/OSX.
	 *
	 * @return
	 */
	public static String getEOL() {
		return CRLF;
	}

	/**
	 * Iterate over an array, and extract non-duplicate values and insert them
	 * in the same order into a new array.
	 *
	 * @param arr
	 *            - original array. May be null
	 * @return array were each value is only present once
	 */
	public static String[] getUniqueValues( String[] arr ) {
		// LinkedHashSet keeps the first occurrence of each value in its original order; a single
		// null element is kept too.
		Set<String> set = new LinkedHashSet<String>();
		if( arr != null && arr.length > 0 ) {
			for( String element : arr ) {
				set.add( element );
			}
		}
		return StringUtils.toStringArray( set );
	}

	/**
	 * Convert a vararg String to a StringList. If the vararg is null or
	 * "missing", the returning StringList will never be null (but may be
	 * empty).
	 *
	 * @param elements
	 *            a vararg (may be null)
	 * @return a StringList with all the elements in 'elements'
	 */
	public static StringList toStringList( String... elements ) {
		StringList sl = new StringList();
		if( elements != null ) {
			for( String element : elements ) {
				sl.addElement( element );
			}
		}
		return sl;
	}

	public static StringList toStringList( Collection<String> c ) {
		// A StringList argument is returned as is, not copied. A null collection is not handled
		// here.
		if( c instanceof StringList ) {
			return (StringList)c;
		} else {
			StringList sl = new StringList();
			// addAll on a null collection throws.
			sl.addAll( c );
			return sl;
		}
	}

	/**
	 * Tests if a String contains only numbers 0-9, optionally with a leading
	 * minus sign.
	 *
	 * @param s
	 *            - String to check for integer.
	 * @return true if the String contains integers only, otherwise false.
	 */
	public static boolean isInteger( String s ) {
		// Only ASCII digits with an optional leading minus are accepted; "-" alone, "+1" and
		// whitespace are rejected, and no range check is made, so values too big for int still
		// pass.
		if( s == null || s.length() == 0 ) {
			return false;
		}
		int len = s.length();
		for( int i = 0; i < len; i++ ) {
			char ch = s.charAt( i );
			if( ch < '0' || ch > '9' ) {
				if( i == 0 && ch == '-' && len > 1 ) {
					continue;
				}
				return false;
			}
		}
		return true;
	}

	/**
	 * Tests if a String is a boolean, i.e. "true" or "false" ignoring case.
	 *
	 * @param s
	 *            - String to test.
	 * @return true if the String is "true" or "false" only, otherwise false
	 */
	public static boolean isBoolean( String s ) {
		if( s == null || s.length() == 0 ) {
			return false;
		}
		s = s.toLowerCase();
		return "true".equals( s ) || "false".equals( s );
	}

	/**
	 * Tests if a String contains only numbers 0-9, optionally with a leading
	 * minus sign and one dot (.) or comma (,) somewhere inside the string.
	 *
	 * @param s
	 *            - String to check for integer.
	 * @return true if the String contains numbers only, otherwise false.
	 */
	public static boolean isNumber( String s ) {
		// At most one '.' or ',' is accepted anywhere, including first or last, so "1." and ",5"
		// pass while "1.2.3" does not.
		if( s == null || s.length() == 0 ) {
			return false;
		}
		boolean sep = false;
		int len = s.length();
		for( int i = 0; i < len; i++ ) {
			char ch = s.charAt( i );
			if( ch < '0' || ch > '9' ) {
				if( i == 0 && ch == '-' && len > 1 ) {
					continue;
				}
				if( !sep && (ch == '.' || ch == ',') ) {
					sep = true;
					continue;
				}
				return false;
			}
		}
		return true;
	}

	/**
	 * Checks if a string is true or not. It is strict on the definition of
	 * "true", ignoring case. <br>
	 * If false or null, false will be returned.
	 *
	 * @param s
	 *            - the string to test.
	 * @return true or false
	 */
	public static boolean isTrue( String s ) {
		return isTrue( s, false );
	}

	/**
	 * Checks if a string is true or not. It is strict on the definition of
	 * "true", ignoring case. <br>
	 * If null, defaultValue is returned.
	 *
	 * @param s
	 *            - the string to test.
	 * @param defaultValue
	 * @return true or false
	 */
	public static boolean isTrue( String s, boolean defaultValue ) {
		// Only "true" in any case counts; "yes", "1" and any other text give false, never
		// defaultValue.
		if( s == null ) {
			return defaultValue;
		}
		return "true".equalsIgnoreCase( s );
	}

	/**
	 * Parses a boolean from a String. If String is null, or not a boolean.
	 * defaultValue is returned.
	 *
	 * @param s
	 *            - the string to parse.
	 * @param defaultValue
	 * @return the parsed boolean
	 */
	public static boolean parseBoolean( String s, boolean defaultValue ) {
		// Returns defaultValue for null and for anything other than "true" or "false" in any case.
		if( s != null ) {
			s = s.toLowerCase();
			if( "true".equals( s ) ) {
				return true;
			}
			if( "false".equals( s ) ) {
				return false;
			}
		}
		return defaultValue;
	}

	/**
	 * Checks if a string is true or not. It is strict on the definition of
	 * "true" or "yes", ignoring case.<br>
	 * If false or null, false will be returned.
	 *
	 * @param s
	 *            - the string to test.
	 * @return true or false
	 */
	public static boolean isTrueOrYes( String s ) {
		return isTrueOrYes( s, false );
	}

	/**
	 * Checks if a string is true or not. It is strict on the definition of
	 * "true" or "yes", ignoring case.<br>
	 * If null, the defaultValue is returned.
	 *
	 * @param s
	 *            - the string to test.
	 * @param defaultValue
	 * @return true or false
	 */
	public static boolean isTrueOrYes( String s, boolean defaultValue ) {
		if( s == null ) {
			return defaultValue;
		}
		s = s.toLowerCase();
		return "true".equals( s ) || "yes".equals( s );
	}

	/**
	 * Checks if a string is false or not. It is strict on the definition of
	 * "false" or "no", ignoring case.<br>
	 * If null, false is returned.
	 *
	 * @param s
	 *            - the string to test.
	 * @return true or false
	 */
	public static boolean isFalseOrNo( String s ) {
		return isFalseOrNo( s, false );
	}

	/**
	 * Checks if a string is false or not. It is strict on the definition of
	 * "false" or "no", ignoring case.<br>
	 * If null, defaultValue is returned.
	 *
	 * @param s
	 *            - the string to test.
	 * @param defaultValue
	 * @return true or false
	 */
	public static boolean isFalseOrNo( String s, boolean defaultValue ) {
		if( s == null ) {
			return defaultValue;
		}
		s = s.toLowerCase();
		return "false".equals( s ) || "no".equals( s );
	}

	/**
	 * Checks if a string is a valid Java identifier or not, i.e. only letters, digits, dollar ($) and
	 * underscore (_), not starting with a digit.<br>
	 *
	 * For example, nsVersion will match, whereas ns.Version won't, because of the dot.
	 *
	 * @see {@link Character#isJavaIdentifierStart(char)} for more information.
	 * @param identifier
	 *            - the string to test.
	 * @return true or false
	 */
	public static boolean isJavaIdentifier( String identifier ) {
		if( identifier == null || identifier.length() == 0 ) {
			return false;
		}
		for( int i = 0; i < identifier.length(); i++ ) {
			if( i == 0 ) {
				if( !Character.isJavaIdentifierStart( identifier.charAt( i ) ) ) {
					return false;
				}
			} else if( !Character.isJavaIdentifierPart( identifier.charAt( i ) ) ) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Splits <code>str</code> around matches of the given delimiter and escape the contents
	 * using XML escape.
	 *
	 * @param str
	 * @param delim
	 * @return the split strings, escaped. Maybe null.
	 */
	public static String[] splitAndEscape( String str, String delim ) {
		String[] arr = split( str, delim );
		if( arr != null ) {
			for( int i = 0; i < arr.length; i++ ) {
				arr[i] = escapeXML( arr[i] );
			}
		}
		return arr;
	}

	/**
	 * arr and start must describe a valid range; System.arraycopy throws if start + len exceeds
	 * arr.length. A len below 1 gives the shared empty array.
	 */
	public static String[] subarr( String[] arr, int start, int len ) {
		if( len < 1 ) {
			return EMPTY_STRING_ARRAY;
		}
		String[] newArr = new String[len];
		System.arraycopy( arr, start, newArr, 0, len );
		return newArr;
	}

	/**
	 * Checks if <code>text</code> contains the token <code>token</code>,
	 * possibly ignoring case if <code>ignoreCase</code> is true.
	 *
	 * @param text
	 *            the text to look in.
	 * @param token
	 *            the token to look for.
	 * @param delim
	 *            the delimiter.
	 * @param ignoreCase
	 *            if true, disregard case in the comparision.
	 *
	 * @return true if text contains token, false if not or if any of text,
	 *         token or delim is null.
	 */
	public static boolean contains( String text, String token, String delim, boolean ignoreCase ) {
		if( text == null || token == null || delim == null ) {
			return false;
		}
		// Tokens are compared whole, so "ab" is not found in "abc,d".
		StringTokenizer tokens = new StringTokenizer( text, delim, false );
		while( tokens.hasMoreTokens() ) {
			if( ignoreCase ) {
				if( token.equalsIgnoreCase( tokens.nextToken() ) ) {
					return true;
				}
			} else {
				if( token.equals( tokens.nextToken() ) ) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Checkes if a string contains a wildcard i.e. '*' or '?'.
	 *
	 * @param s
	 *            - string to test.
	 * @return true if the string contains a wildcard.
	 * @see StringUtils#match(String, String)
	 */
	public static boolean containsWildCard( String s ) {
		if( s != null ) {
			char[] ch = s.toCharArray();
			for( char element : ch ) {
				if( element == '?' || element == '*' ) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Checks if a string is null or equal to the string "null".
	 *
	 * @param s
	 *            - the string to test.
	 * @return true if the string is null or equal to "null".
	 */
	public static boolean isNullOrEqualToNull( String s ) {
		return s == null || "null".equals( s );
	}

	/**
	 * Checks if a string is a valid Java class name. Like Javas Character.isJavaIdentifierStart rules allow
	 * with a few exceptions/additions:<ul>
	 *
	 * <li>Also allow . (dot).
	 * <li>Dot cannot be first character in class name.
	 * <li>Dot cannot be last character in class name.
	 *
	 * @param s
	 *            - the string to test.
	 * @return true if the string is a valid Java class name, otherwise false
	 */
	public static boolean isJavaClassName( String s ) {
		// Each dot starts a new identifier that must itself begin with a valid start character, so
		// "a..b", ".a" and "a." are rejected.
		if( s == null ) {
			return false;
		}
		int len = s.length();
		char c;
		// Is first char
		boolean start = true;
		for( int i = 0; i < len; i++ ) {
			c = s.charAt( i );

			if( start ) {
				if( !Character.isJavaIdentifierStart( c ) ) {
					return false;
				}
				start = false;
			} else {
				if( c == '.' ) {
					// A dot means the next character is the start of a new
					// identifier.
					start = true;
				} else if( !Character.isJavaIdentifierPart( c ) ) {
					return false;
				}
			}
		}
		if( start ) {
			// The string is empty or ends with a dot, so the last identifier
			// is missing.
			return false;
		}
		return true;
	}

	/**
	 * Splits a string to a list of strings, using the delimiter.
	 *
	 * @param s
	 *            - string to split.
	 * @param delimiter
	 *            - delimiter.
	 * @return the string as a list.
	 */
	public static List<String> splitToList( String s, String delimiter ) {
		String[] arr = StringUtils.split( s, delimiter );
		if( arr == null ) {
			return Collections.emptyList();
		} else {
			// Arrays.asList returns a fixed-size list; adding or removing elements throws.
			return Arrays.asList( arr );
		}
	}

	/**
	 * Splits a string to a list of strings, using the delimiter and put the string in <code>list</code>. This
	 * method does not work on null string.
	 *
	 * @param s
	 *            - string to split.
	 * @param delim
	 *            - delimiter.
	 * @param list
	 *            - output list.
	 */
	public static void splitToList( String s, String delim, List<String> list ) {
		// Tokens are appended to the caller's list; s and delim must not be null.
		StringTokenizer tok = new StringTokenizer( s, delim );

		while( tok.hasMoreTokens() ) {
			list.add( tok.nextToken() );
		}
	}

	public static String notNull( String s ) {
		if( s == null ) {
			return "";
		}
		return s;
	}

	/**
	 * Comparison goes through CompareUtils.compare, so null entries can be matched when s is null,
	 * depending on that method.
	 */
	public static int indexOf( String[] arr, String s ) {

		if( arr != null ) {

			for( int i = 0; i < arr.length; i++ ) {
				if( CompareUtils.compare( arr[i], s ) == 0 ) {
					return i;
				}
			}
		}
		return -1;
	}

	public static String leftpad( String s, int len, char c ) {
		return pad( s, len, c, true );
	}

	public static String rightpad( String s, int len, char c ) {
		return pad( s, len, c, false );
	}

	/**
	 * A blank or null s is not kept: the result is len copies of c. Longer input is returned
	 * unchanged, never truncated. Example: leftpad("7", 3, '0') gives "007".
	 */
	private static String pad( String s, int len, char c, boolean leftPad ) {
		if( len <= 0 ) {
			return "";
		}
		if( StringUtils.isOnlyWhitespaceOrEmpty( s ) ) {
			char[] ch = new char[len];
			for( int i = 0; i < len; i++ ) {
				ch[i] = c;
			}
			return new String( ch );
		}
		if( s.length() < len ) {
			StringBuilder b = new StringBuilder( s );
			for( int i = b.length(); i < len; i++ ) {
				if( leftPad ) {
					b.insert( 0, c );
				} else {
					b.append( c );
				}
			}
			return b.toString();
		}
		return s;
	}

	/**
	 * Return null instead of an empty string.
	 *
	 * @param s
	 *            string
	 * @return null if input is empty
	 */
	public static String nullIfEmpty( String s ) {
		// Whitespace-only text also gives null, not just the empty string.
		if( StringUtils.isOnlyWhitespaceOrEmpty( s ) ) {
			return null;
		}
		return s;
	}

	public static String emptyIfNull( String s ) {
		return s != null ? s : "";
	}

	public static String[] emptyIfNull( String[] in ) {
		return in != null ? in : StringUtils.EMPTY_STRING_ARRAY;
	}

	/**
	 * Removes nulls from an array, keeping the order of the remaining
	 * elements.
	 *
	 * @param in
	 * @return
	 */
	public static String[] removeNulls( String[] in ) {
		// Returns the same array when nothing needs removing; otherwise a new, shorter array
		// keeping order.
		if( in == null || in.length == 0 ) {
			return in;
		}
		int n = 0;
		for( String element : in ) {
			if( element == null ) {
				n++;
			}
		}
		if( n > 0 ) {
			String[] ret = new String[in.length - n];
			int j = 0;
			for( int i = 0; i < in.length; i++ ) {
				if( in[i] != null ) {
					ret[j++] = in[i];
				}
			}
			return ret;
		} else {
			return in;
		}
	}

	/**
	 * Only NumberFormatException is caught; Integer.parseInt throws that for null too, so null
	 * gives the default.
	 */
	public static int parseInt( String s, int i ) {
		try {
			return Integer.parseInt( s );
		} catch( NumberFormatException nfe ) {
			return i;
		}
	}

	/**
	 * Parses an String to a long. If String is null, or not a long. defaultValue is
	 * returned.
	 *
	 * @param s
	 * @param defaultValue
	 * @return the long
	 */
	public static long parseLong( String s, long defaultValue ) {
		try {
			return Long.parseLong( s );
		} catch( NumberFormatException nfe ) {
			return defaultValue;
		}
	}

	/**
	 * Double.parseDouble throws NullPointerException for null, which is not caught here.
	 */
	public static double parseDouble( String s, double defaultValue ) {
		try {
			return Double.parseDouble( s );
		} catch( NumberFormatException nfe ) {
			return defaultValue;
		}
	}

	/**
	 * Wraps a StringTokenizer as an Enumeration.
	 *
	 * @param st
	 * @return
	 */
	public static Enumeration<String> toEnumeration( final StringTokenizer st ) {
		return new Enumeration<String>() {

			@Override
			public boolean hasMoreElements() {
				return st.hasMoreTokens();
			}

			@Override
			public String nextElement() {
				return st.nextToken();
			}
		};
	}

	/**
	 * Removes matching ' or &quot; at start and end of a string.
	 *
	 * @param text
	 * @return unquoted value
	 */
	public static String unquote( String text ) {
		// Removes one pair of quotes only when both ends hold the same quote character; a
		// single-character string is left alone.
		int len = text != null ? text.length() : -1;
		if( len > 1 ) {
			char first = text.charAt( 0 );
			char last = text.charAt( len - 1 );
			if( (first == '\'' || first == '\"') && first == last ) {
				text = text.substring( 1, len - 1 );
			}
		}
		return text;
	}

	public static String toLowerCase( String s ) {
		if( s == null ) {
			return null;
		}
		return s.toLowerCase();
	}

	public static String toUpperCase( String s ) {
		if( s == null ) {
			return null;
		}
		return s.toUpperCase();
	}

	/**
	 * Reverses the given array.
	 *
	 * @param arr
	 *            the array to invert
	 * @return a new reversed array from arr
	 */
	public static String[] reverse( final String[] arr ) {
		// Null and empty arrays are returned as is; otherwise a new array is made and the input is
		// untouched.
		if( arr == null || arr.length == 0 ) {
			return arr;
		}
		final int count = arr.length;
		final String[] ret = new String[count];

		for( int i = 0; i < count; i++ ) {
			ret[i] = arr[count - i - 1];
		}
		return ret;
	}

	/**
	 * Parses arguments on the form name1=value1|name2=value2.
	 *
	 * @param inputString
	 *            the arguments
	 * @return a Map of arguments
	 */
	public static Map<String, String> parseArgs( String inputString ) {
		return parseArgs( inputString, '=', '|', false, true );
	}

	/**
	 * Parses arguments on the form name1=value1<sep>name2=value2.
	 *
	 * @param inputString
	 *            the arguments
	 * @param argSeparator
	 *            - the separator between arguments
	 * @param caseInsensitiveKeys
	 *            if true, keys in the returned map will be case-insensitive
	 * @return a Map of arguments
	 */
	public static Map<String, String> parseArgs( String inputString, char argSeparator, boolean caseInsensitiveKeys ) {
		return parseArgs( inputString, '=', argSeparator, caseInsensitiveKeys, true );
	}

	/**
	 * The name runs up to valueSeparator and the value up to argSeparator; a backslash, when
	 * escapeBackslashes is set, makes the next character literal so separators can appear inside
	 * names or values. Example: "a=1|b=x\|y" gives a -> "1" and b -> "x|y". Names and values are
	 * trimmed, entries with an empty name are dropped, and a later duplicate name replaces the
	 * earlier one.
	 */
	public static Map<String, String> parseArgs( String inputString,
			char valueSeparator, char argSeparator, boolean caseInsensitiveKeys, boolean escapeBackslashes ) {
		// With caseInsensitiveKeys the TreeMap treats "Name" and "name" as one key, so the last of
		// them wins.
		Map<String, String> ret = caseInsensitiveKeys ?
				new TreeMap<String, String>( String.CASE_INSENSITIVE_ORDER ) :
				new HashMap<String, String>();

		if( !StringUtils.isOnlyWhitespaceOrEmpty( inputString ) ) {
			char[] ch = inputString.toCharArray();
			int len = ch.length;
			StringBuilder name = new StringBuilder();
			StringBuilder value = new StringBuilder();
			for( int i = 0; i < len; i++ ) {
				name.setLength( 0 );
				value.setLength( 0 );
				// Parse name
				i = parseArgPart( name, ch, i, len, valueSeparator, escapeBackslashes );
				// Skip value separator
				i += 1;
				// Parse value
				i = parseArgPart( value, ch, i, len, argSeparator, escapeBackslashes );
				if( name.length() > 0 ) {
					ret.put( name.toString().trim(), value.toString().trim() );
				}
			}
		}
		return ret;
	}

	/**
	 * Returns the index of the breakAt character that ended the part, or len when the input ran
	 * out; the caller relies on this to step over the separator. A trailing lone backslash is
	 * dropped.
	 */
	private static int parseArgPart( StringBuilder buf,
			char[] ch, int i, int len, char breakAt, boolean escapeBackslashes ) {
		boolean lastEscape = false;
		for( ; i < len; i++ ) {
			if( lastEscape ) {
				// Do not look at this character, just append it
				buf.append( ch[i] );
				// Reset escape
				lastEscape = false;
			} else {
				if( escapeBackslashes && ch[i] == '\\' ) {
					// Escape detected. Skip this character
					lastEscape = true;
				} else if( ch[i] == breakAt ) {
					return i;
				} else {
					buf.append( ch[i] );
				}
			}
		}
		// Parsing finished
		return i;
	}

	/**
	 * Converts a string in property-file format to a Map.
	 *
	 * @param s
	 *            - the string to import as properties
	 * @return a property map
	 */
	public static Map<String, String> asPropertyMap( String s ) {
		return StringUtils.asPropertyMap( s, null );
	}

	/**
	 * Converts a string in property-file format to a Map.<br>
	 * If <code>target</code> is not null then properties will be put directly into
	 * that Map. Otherwise a HashMap
	 * will be created. <code>target</code> may be e.g. a TreeMap, to sort the
	 * properties.
	 *
	 * @param s
	 *            - the string to import as properties
	 * @return a property map
	 */
	public static Map<String, String> asPropertyMap( String s, Map<String, String> target ) {
		if( target == null ) {
			// Don't use Properties, as these implement Hashtable and does not
			// sort the
			// output Map in a determined order.
			target = new HashMap<String, String>();
		}
		final Map<String, String> fTarget = target;
		// Properties.load calls put for each entry, so overriding put routes every parsed pair
		// straight into the target map instead of the Hashtable itself.
		Properties props = new Properties() {

			private static final long serialVersionUID = 1L;

			@Override
			public synchronized Object put( Object key, Object value ) {
				return fTarget.put( key.toString(), value.toString() );
			}
		};
		try {
			// getBytes uses the platform default charset, while Properties.load reads the stream
			// as ISO 8859-1, so non-Latin-1 characters may not survive the round trip.
			props.load( new ByteArrayInputStream( s.getBytes() ) );
		} catch( IOException e ) {
			// Not expected when reading from an in-memory stream
		}
		return target;
	}

	/**
	 * Equivalent method to {@link StringUtils#isOnlyWhitespaceOrEmpty}
	 *
	 * @param s input string
	 * @return true if input is only empty or whitespace
	 */
	public static boolean isBlank( String s ) {
		return isOnlyWhitespaceOrEmpty( s );
	}

	/**
	 * Equivalent method to {@link StringUtils#isOnlyWhitespaceOrEmpty}
	 *
	 * @param s input string
	 * @return false if input is only empty or whitespace
	 */
	public static boolean isNotBlank( String s ) {
		return !isOnlyWhitespaceOrEmpty( s );
	}

	/**
	 * Equivalent method to {@link com.lantato.tvc.commons.lang.StringUtils#trimToNull}
	 *
	 * @param s input string
	 * @return trimmed string or null
	 */
	public static String trimToNull( String s ) {
		return com.lantato.tvc.commons.lang.StringUtils.trimToNull( s );
	}

	/**
	 * Equivalent method to {@link com.lantato.tvc.commons.lang.StringUtils#trimToEmpty}
	 *
	 * @param s input string
	 * @return trimmed string or ""
	 */
	public static String trimToEmpty( String s ) {
		return com.lantato.tvc.commons.lang.StringUtils.trimToEmpty( s );
	}

	/**
	 * Equivalent method to {@link com.lantato.tvc.commons.lang.StringUtils#capitalize}
	 *
	 * @param s input string
	 * @return an uppercase initial of input string
	 */
	public static String capitalize( String s ) {
		return com.lantato.tvc.commons.lang.StringUtils.capitalize( s );
	}

	/**
	 * Equivalent method to {@link com.lantato.tvc.commons.lang.StringUtils#equals(String, String)}
	 *
	 * @param left left String
	 * @param right right String
	 * @return true if the left and right are both null or equal.
	 */
	public static boolean equals( String left, String right ) {
		return com.lantato.tvc.commons.lang.StringUtils.equals( left, right );
	}

	/**
	 * Equivalent method to {@link com.lantato.tvc.commons.lang.StringUtils#contains(String, String)}
	 *
	 * <p/>
	 * This method is case sensitive.
	 *
	 * @param source source string
	 * @param search pattern to search
	 * @return true if source contains search, false otherwise
	 */
	public static boolean contains( String source, String search ) {
		return com.lantato.tvc.commons.lang.StringUtils.contains( source, search );
	}

	/**
	 * Equivalent methods to {@link com.lantato.tvc.commons.lang.StringUtils#contains(String, String)} and
	 * {@link com.lantato.tvc.commons.lang.StringUtils#containsIgnoreCase(String, String)}
	 *
	 * @param source source string
	 * @param search pattern to search
	 * @param caseSensitive if true this method call is case sensitive
	 * @return true if source contains search, false otherwise
	 */
	public static boolean contains( String source, String search, boolean caseSensitive ) {
		return caseSensitive ? contains( source, search ) : containsIgnoreCase( source, search );
	}

	/**
	 * Equivalent method to {@link com.lantato.tvc.commons.lang.StringUtils#containsIgnoreCase(String, String)}
	 *
	 * <p/>
	 * This method is case insensitive.
	 *
	 * @param source source string
	 * @param search pattern to search
	 * @return true if source contains search, false otherwise
	 */
	public static boolean containsIgnoreCase( String source, String search ) {
		return com.lantato.tvc.commons.lang.StringUtils.containsIgnoreCase( source, search );
	}

	/**
	 * Equivalent method to {@link com.lantato.tvc.commons.lang.StringUtils#startsWith(String, String)}
	 *
	 * <p/>
	 * This method is case sensitive.
	 *
	 * @param source source string
	 * @param prefix pattern to check prefix
	 * @return true if source starts with prefix, false otherwise
	 */
	public static boolean startsWith( String source, String prefix ) {
		return com.lantato.tvc.commons.lang.StringUtils.startsWith( source, prefix );
	}

	/**
	 * Equivalent method to {@link com.lantato.tvc.commons.lang.StringUtils#startsWithIgnoreCase(String, String)}
	 * or to {@link com.lantato.tvc.commons.lang.StringUtils#startsWith(String, String)} based on given parameter.
	 *
	 * @param source source string
	 * @param prefix pattern to check prefix
	 * @param caseSensitive is method call case sensitive
	 * @return true if source starts with prefix, false otherwise
	 */
	public static boolean startsWith( String source, String prefix, boolean caseSensitive ) {
		return caseSensitive ? startsWith( source, prefix ) : startsWithIgnoreCase( source, prefix );
	}

	/**
	 * Equivalent method to {@link com.lantato.tvc.commons.lang.StringUtils#startsWithIgnoreCase(String, String)}
	 *
	 * <p/>
	 * This method is case insensitive.
	 *
	 * @param source source string
	 * @param prefix pattern to check prefix
	 * @return true if source starts with prefix, false otherwise
	 */
	public static boolean startsWithIgnoreCase( String source, String prefix ) {
		return com.lantato.tvc.commons.lang.StringUtils.startsWithIgnoreCase( source, prefix );
	}

	/**
	 * If non-blank string is empty or null return a fallback string
	 *
	 * @param value non-blank String, might be null or empty
	 * @param fallback a fallback string, might be null
	 * @return fallback if non-blank String is null or empty, otherwise non-blank String.
	 */
	public static String toString( String value, String fallback ) {
		// Blank here includes whitespace-only text, which also falls back.
		return isNotBlank( value ) ? value : fallback;
	}

	/**
	 * If non-blank string is empty or null return a fallback string
	 *
	 * @param value non-blank String, might be null or empty
	 * @param fallback a fallback string, might be null
	 * @return fallback if non-blank String is null or empty, otherwise non-blank String.
	 */
	public static String defaultIfEmpty( String value, String fallback ) {
		return toString( value, fallback );
	}

	/**
	 * Obtain next element from iterator or return fallback
	 *
	 * @param itr iterator to obtain next element from, might be null
	 * @param fallback fallback if iterator is null or next element is null or blank, might be null
	 * @return fallback if iterator is null or next element is null or blank, next element otherwise
	 */
	public static String next( Iterator<String> itr, String fallback ) {
		// Iterator might be null
		return itr == null || !itr.hasNext() ? fallback : defaultIfEmpty( itr.next(), fallback );
	}

	/**
	 * Obtain next element from iterator or return null
	 *
	 * @param itr iterator to obtain next element from, might be null
	 * @return null if iterator is null or next element is null or blank, next element otherwise
	 */
	public static String next( Iterator<String> itr ) {
		return next( itr, null );
	}

	/**
	 * Strips a string of non-valid XML characters.
	 *
	 * @param source the string to strip
	 * @return source without non-valid XML characters
	 */
	public static String stripNonValidXMLCharacters( final String source ) {
		if( source == null ) {
			return null;
		}
		StringBuilder builder = null;
		for( int i = 0; i < source.length(); i++ ) {
			final int current = source.codePointAt( i );
			// Keeps only characters allowed by XML 1.0. The builder is created lazily at the first
			// invalid character, so an input that is entirely valid is returned as the same
			// instance without copying.
			if( current == 0x9 ||
					current == 0xA ||
					current == 0xD ||
					current >= 0x20 && current <= 0xD7FF ||
					current >= 0xE000 && current <= 0xFFFD ||
					current >= 0x10000 && current <= 0x10FFFF ) {
				// current is a valid XML character, continue checking next
				if( builder != null ) {
					builder.appendCodePoint( current );
				}
			} else {
				// current is an invalid XML character
				if( builder == null ) {
					// initialize StringBuilder
					builder = new StringBuilder( source.length() ).append( source, 0, i );
				}
			}
			i += Character.charCount( current ) - 1;
		}
		return builder == null ? source : builder.toString();
	}

	/**
	 * Removes all whitespaces in a String.
	 *
	 * @param s
	 *            a String.
	 * @return the String without any whitespaces.
	 */
	public static String removeAllWhitespaces( String s ) {
		char[] ch = s.toCharArray();
		char[] ch2 = new char[ch.length];
		int len = 0;
		for( int i = 0; i < ch.length; i++ ) {
			if( !Character.isWhitespace( ch[i] ) ) {
				ch2[len++] = ch[i];
			}
		}
		return new String( ch2, 0, len );
	}

	/**
	 * Adds a single whitespace between all two single characters, or single symbols.
	 *
	 * @param s
	 *            the source
	 * @return the source, with a single whitespace between all characters.
	 */
	public static String addWhitespaceBetweenCharacters( String s ) {

		if( s == null ) {
			return s;
		}

		StringBuilder result = new StringBuilder();
		char[] ch = s.toCharArray();

		// Whitespace in the input is dropped and one space put between each remaining character.
		// Example: "a b c" and "abc" both give "a b c".
		boolean ignoreFirstSpace = true;

		for( int i = 0; i < ch.length; i++ ) {
			if( !Character.isWhitespace( ch[i] ) ) {
				if( !ignoreFirstSpace ) {
					result.append( ' ' );
				}
				result.append( ch[i] );
				// After the first character has been encountered, a whitespace
				// is added before each following character.
				ignoreFirstSpace = false;
			}
		}
		return result.toString();
	}
}
