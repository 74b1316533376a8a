/*
 * Wraps a DOM document in a JXPath context so values can be written and read by XPath. The
 * setValue overloads turn their value into a string and create any missing elements on the way
 * through Factory. The getValue overloads read a string and parse it, falling back to the given
 * default. iterate yields child builders that share the same document, each with a context rooted
 * at a matched node.
 */
package com.lantato.tvc.core.xml;

import com.lantato.tvc.commons.collections15.IteratorUtils;
import com.lantato.tvc.commons.collections15.Transformer;
import com.lantato.tvc.commons.jxpath.AbstractFactory;
import com.lantato.tvc.commons.jxpath.JXPathContext;
import com.lantato.tvc.commons.jxpath.JXPathNotFoundException;
import com.lantato.tvc.commons.jxpath.Pointer;
import com.lantato.tvc.core.util.XMLUtils;
import com.lantato.tvc.log4j.Logger;

import java.util.Iterator;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * A simplistic Document Object Model (DOM) builder using JXPath to navigate.
 *
 */
public class DOMBuilder {
	
	/**
	 * JXPath calls this while creating a path that has a missing step. It appends an empty element
	 * with the step's name to the parent, which is assumed to be a DOM node, and ignores the
	 * index. Returning true tells JXPath the step now exists.
	 */
	private class Factory extends AbstractFactory {
		@Override
		public boolean createObject( final JXPathContext context, final Pointer pointer, final Object parent, final String name,
				final int index) {
			((Node)parent).appendChild( document.createElement( name ));
			return true;
		}
	}
	
	/**
	 * Class logger.
	 */
	private static final Logger logger = Logger.getLogger( DOMBuilder.class );
	
	/**
	 * Document of builder.
	 */
	private final Document document;
	private final JXPathContext xpath;
	
	public DOMBuilder( final Document document ) {
		if ( document == null ) {
			throw new IllegalArgumentException( "document cannot be null" );
		}
		this.document = document;
		xpath = JXPathContext.newContext( document );
		xpath.setFactory( new Factory() );
	}
	
	/**
	 * Used only by iterate. The context it receives comes from an existing builder, so no null
	 * check or factory is set here.
	 */
	private DOMBuilder( final Document doc, final JXPathContext context ) {
		document = doc;
		xpath = context;
	}
	
	public JXPathContext getContext() {
		return xpath;
	}
	
	public void setValue( final String path, final String value ) {
		xpath.createPathAndSetValue( path, value );
	}
	
	public void setValue( final String path, final int value ) {
		setValue( path, String.valueOf( value ) );
	}
	
	public void setValue( final String path, final float value ) {
		setValue( path, String.valueOf( value ) );
	}
	
	public void setValue( final String path, final boolean value ) {
		setValue( path, String.valueOf( value ) );
	}
	
	/**
	 * Null comes back both for a null value and for a path that matches nothing, so callers cannot
	 * tell the two apart.
	 */
	public String getValue( final String path ) {
		try {
			final Object value = xpath.getValue( path );
			if ( value == null ) {
				return null;
			}
			return value.toString();
		}
		catch ( final JXPathNotFoundException e ) {
			logger.debug( String.format( "The xpath %s did not match anything!", path ) );
			return null;
		}
	}
	
	public String getValue( final String path, final String defaultValue ) {
		final String value = getValue( path );
		if ( value == null ) {
			return defaultValue;
		}
		return value;
	}
	
	public int getValue( final String path, final int defaultValue ) {
		final String value = getValue( path );
		if ( value == null ) {
			return defaultValue;
		}
		try {
			// The text is trimmed first, so " 42 " gives 42, while "4.2" fails to parse and gives
			// the default.
			return Integer.parseInt( value.trim() );
		}
		catch ( final NumberFormatException e ) {
			return defaultValue;
		}
	}
	
	public float getValue( final String path, final float defaultValue ) {
		final String value = getValue( path );
		if ( value == null ) {
			return defaultValue;
		}
		try {
			// A decimal comma is accepted: "3,5" becomes "3.5", which parses to 3.5f.
			return Float.parseFloat( value.trim().replace( ',', '.' ) );
		}
		catch ( final NumberFormatException e ) {
			return defaultValue;
		}
	}
	
	public boolean getValue( final String path, final boolean defaultValue ) {
		final String value = getValue( path );
		if ( value == null ) {
			return defaultValue;
		}
		// Any text other than "true" in any case, such as "yes" or "1", gives false rather than
		// the default.
		return "true".equalsIgnoreCase( value.trim() );
	}
	
	public Iterator<DOMBuilder> iterate( final String path ) {
		return IteratorUtils.transformedIterator( xpath.iterate( path ), new Transformer<Object, DOMBuilder>(){
			@Override
			public DOMBuilder transform( final Object element ) {
				// Each match gets a child context of this one, rooted at that node, so relative
				// paths resolve from the match.
				return new DOMBuilder( document, JXPathContext.newContext( xpath, element ) );
			}
		});
	}
	
	@Override
	public String toString() {
		final String xml = XMLUtils.prettyPrint( document );
		return xml == null ? "" : xml;
	}
}
