package com.lantato.tvc.core.db;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.TVCSystem;
import com.lantato.tvc.core.db.util.AdminObjectNamesCache;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.core.xml.ParserFactory;
import com.lantato.tvc.log4j.Logger;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.xml.parsers.SAXParser;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Utils for working with page objects
 */
public final class PageUtils {

	private static final Logger logger = Logger.getLogger( PageUtils.class );

	private PageUtils() {}

	private static final AdminObjectNamesCache NAMES = new AdminObjectNamesCache( "page" );

	/**
	 * Deletes the page
	 *
	 * @param name
	 *            The page to delete
	 * @throws TVCException
	 *             MQL errors
	 */
	public static void delete( final String name ) throws TVCException {
		// The name is escaped because it sits inside a quoted MQL string.
		MQLUtils.mql( String.format( "escape delete page \"%s\"", MQLUtils.escapeString( name ) ) );
	}

	/**
	 * Creates an empty page
	 *
	 * @param name
	 *            The page name
	 * @throws TVCException
	 *             MQL errors
	 * @see #create(String,String)
	 */
	public static void create( final String name ) throws TVCException {
		create( name, null );
	}

	/**
	 * Creates a page with content
	 *
	 * @param name
	 *            The page name
	 * @param content
	 *            The content. May be null or empty string if not to create the page with content.
	 * @throws TVCException
	 *             MQL errors
	 * @see #create(String)
	 */
	public static void create( final String name, final String content ) throws TVCException {
		final StringBuilder s = new StringBuilder();
		s.append( "escape add page \"" );
		s.append( MQLUtils.escapeString( name ) );
		s.append( "\" content \"" );
		// A null content still gives content "", which makes the page empty.
		if( content != null ) s.append( MQLUtils.escapeString( content ) );
		s.append( "\"" );
		MQLUtils.mql( s.toString() );
	}

	/**
	 * Sets the page content
	 *
	 * @param name
	 *            The page to modify
	 * @param content
	 *            The content
	 * @throws TVCException
	 *             MQL errors
	 */
	public static void setContent( final String name, String content ) throws TVCException {
		if( content == null ) content = "";
		MQLUtils.mql( String.format( "escape modify page \"%s\" content \"%s\"",
				MQLUtils.escapeString( name ), MQLUtils.escapeString( content ) ) );
	}

	/**
	 * @param name
	 *            The page to get
	 * @return The page content or null if the page doesn't exist
	 * @throws TVCException
	 *             MQL errors
	 * @see #exists(String)
	 */
	public static String getContent( final String name ) throws TVCException {
		// Uses the cached names list, so a page added outside this cache may read as missing.
		return exists( name ) ? select( name, "content" ) : null;
	}

	/**
	 * @param name
	 *            The page to get
	 * @return The page properties
	 * @throws TVCException
	 *             Page content parsing and MQL errors
	 * @see Properties#load(java.io.InputStream)
	 */
	public static Properties getProperties( final String name ) throws TVCException {
		try {
			final Properties props = new Properties();
			// If the page is missing there is no stream, and the result is an empty Properties
			// object.
			final InputStream is = getInputStream( name );
			if( is != null ) props.load( is );
			return props;
		}
		catch( IOException ioe ) {
			throw new TVCException( ioe );
		}
	}

	/**
	 * Gets the page content as a Reader
	 *
	 * @param name
	 *            The page name
	 * @return A Reader on the content or null if the page wasn't found
	 * @throws TVCException
	 *             MQL error
	 */
	public static Reader getReader( final String name ) throws TVCException {
		String s = getContent( name );
		return s != null ? new StringReader( s ) : null;
	}

	/**
	 * Gets the page content as an InputStream
	 *
	 * @param name
	 *            The page name
	 * @return An InputStream on the content or null if the page wasn't found
	 * @throws TVCException
	 *             MQL error
	 */
	public static InputStream getInputStream( final String name ) throws TVCException {
		String s = getContent( name );
		if( s != null ) {
			try {
				return new ByteArrayInputStream( s.getBytes( TVCSystem.getInstance().getEncoding() ) );
			}
			catch( UnsupportedEncodingException e ) {
				throw new TVCException( e );
			}
		}
		return null;

	}

	/**
	 * @param name
	 *            The page to get
	 * @return The page Date modified
	 * @throws TVCException
	 *             MQL errors such as the page not found
	 * @see #exists(String)
	 */
	public static Date getModified( final String name ) throws TVCException {
		// Throws a TVCException through select if the page does not exist.
		return DateUtils.parse( select( name, "modified" ) );
	}

	/**
	 * A get modified date method which returns the string as returned by Matrix
	 *
	 * @param name
	 *            The page to get
	 * @return The page Date modified
	 * @throws TVCException
	 *             MQL errors such as the page not found
	 * @see #exists(String)
	 */
	public static String getModifiedStr( final String name ) throws TVCException {
		return select( name, "modified" );
	}

	/**
	 * The select argument goes into the MQL command unescaped, so it must be a fixed keyword.
	 */
	private static String select( final String name, final String select ) throws TVCException {
		return MQLUtils.mql( String.format( "escape print page \"%s\" select %s dump",
				MQLUtils.escapeString( name ), select ) );
	}

	/**
	 * Checks if the page exists
	 *
	 * @param name
	 *            The page to check
	 * @return True if exists
	 * @throws TVCException
	 *             Matrix error
	 * @see #names()
	 */
	public static boolean exists( final String name ) throws TVCException {
		return NAMES.exists( name );
	}

	/**
	 * Gets all page object names
	 *
	 * @return The names
	 * @throws TVCException
	 *             MQL errors
	 *
	 * @see AdminObjectNamesCache
	 */
	public static Collection<String> names() throws TVCException {
		return NAMES.get();
	}

	/**
	 * Gets page objects containing an XML root element like the argument string
	 *
	 * @param rootElementName
	 *            The root element name to search for, <code>&lt;root...</code>
	 * @return A list of page names where content starts with an element like the argument string
	 * @throws TVCException
	 *             MQL errors
	 * @see #names()
	 */
	public static String[] getXMLPageObjects( final String rootElementName ) throws TVCException {
		// Reads every page's content, so the cost is one MQL call per page.
		final Iterator<String> itr = names().iterator();

		SAXParser parser = null;
		try {
			parser = ParserFactory.newSAXParser();
		}
		catch( Exception e ) {
			logger.warn( "Unable to create SAX Parser", e );
			return StringUtils.EMPTY_STRING_ARRAY;
		}

		final DefaultHandler handler = new DefaultHandler() {

			@Override
			public void startDocument() throws SAXException {
				super.startDocument();
			}

			// only the root element is inspected, so external entities are never loaded
			@Override
			public InputSource resolveEntity( String publicId, String systemId )
					throws IOException, SAXException {
				return new InputSource( new StringReader( "" ) );
			}

			@Override
			public void startElement( String uri, String localName, String qName,
					Attributes attributes ) throws SAXException {
				// stops parsing at the root element
				throw new SearchResult( qName.equals( rootElementName ) );
			}
		};

		final List<String> ret = new ArrayList<String>();

		while( itr.hasNext() ) {
			final String name = itr.next();
			try {
				String s = select( name, "content" );
				if( !StringUtils.isOnlyWhitespaceOrEmpty( s ) ) {
					// Uses the default charset, unlike getInputStream, which uses the TVC
					// encoding.
					parser.parse( new ByteArrayInputStream( s.getBytes() ), handler );
				}
			}
			catch( SearchResult r ) {
				if( r.ok ) ret.add( name );
			}
			catch( Exception e ) {
				// ignore invalid xml
			}
		}
		return StringUtils.toStringArray( ret );
	}
}
