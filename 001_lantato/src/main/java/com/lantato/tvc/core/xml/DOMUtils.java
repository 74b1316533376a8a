package com.lantato.tvc.core.xml;

import com.lantato.tvc.commons.collections15.IteratorUtils;
import com.lantato.tvc.commons.collections15.Predicate;
import com.lantato.tvc.core.html.io.XMLWriter;
import com.lantato.tvc.core.util.IteratorUtils2;

import java.util.Iterator;
import java.util.NoSuchElementException;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Utility class for DOM related tasks.
 *
 */
public abstract class DOMUtils {
	
	private static final class ElementItr implements Iterator<Element> {
		private final NodeList nodes;
		private int i;
		private Element next;
		private final String name;
		
		private ElementItr( final NodeList nodes, final String name ) {
			this.nodes = nodes;
			this.name = name;
		}
		
		@Override
		public void remove() {
			throw new UnsupportedOperationException();
		}
		
		@Override
		public boolean hasNext() {
			// A found element is cached in next, so repeated hasNext calls do not skip nodes.
			if ( next == null ) {
				Node node;
				do {
					if ( i >= nodes.getLength() ) {
						// The list is exhausted; next is still null here, so this returns false.
						return next != null;
					}
					node = nodes.item( i++ );
				}
				while ( node.getNodeType() != Node.ELEMENT_NODE || ( name != null && !node.getNodeName().equals( name ) ) );

				next = (Element) node;
			}
			return next != null;
		}
		
		@Override
		public Element next() {
			if ( !hasNext() ) {
				throw new NoSuchElementException();
			}
			final Element o = next;
			next = null;
			return o;
		}
	}
	
	public static Element getFirstChild( final Node parent, final String name ) {
		final NodeList nl = parent.getChildNodes();
		for ( int i = 0; i < nl.getLength(); i++ ) {
			final Node node = nl.item( i );
			if ( node.getNodeType() == Node.ELEMENT_NODE ) {
				final Element elem = (Element) node;
				// Matches on the exact tag name, with case and any prefix; only direct children
				// are searched.
				if ( elem.getTagName().equals( name ) ) {
					return elem;
				}
			}
		}
		return null;
	}
	
	public static String getText( final Node parent, final boolean trim, final boolean empty ) {
		final StringBuilder s = new StringBuilder();
		final NodeList nl = parent.getChildNodes();
		for ( int i = 0; i < nl.getLength(); i++ ) {
			final Node node = nl.item( i );
			switch ( node.getNodeType() ) {
				// Only text and CDATA are collected; text inside child elements is ignored.
				case Node.TEXT_NODE:
					// Fall through.
				case Node.CDATA_SECTION_NODE:
					// Append the text data.
					s.append( node.getNodeValue() );
					break;
				default:
					break;
			}
		}
		String text = s.toString();
		if ( trim ) {
			text = text.trim();
		}
		// When empty is false, an empty result becomes null so callers can tell "no text" apart.
		if ( !empty && text.length() == 0 ) {
			return null;
		}
		return text;
	}
	
	public static String getFirstChildText( final Node parent, final String name, final boolean empty ) {
		final Element child = getFirstChild( parent, name );
		if ( child == null ) {
			return null;
		}
		return getText( child, true, empty );
	}
	
	public static String getFirstChildText( final Node parent, final String name ) {
		return getFirstChildText( parent, name, false );
	}
	
	/**
	 * Retrieves an Iterator for the element children of the specified node.
	 * @param parent The node to extract elements from.
	 * @return The iterator.
	 */
	public static Iterator<Element> elements( final Node parent ) {
		return elements( parent, null );
	}
	
	/**
	 * Retrieves an Iterator for the element children of the specified node.
	 * @param parent The node to extract elements from.
	 * @param name The name of the elements to be filtered (optional)
	 * @return The iterator.
	 */
	public static Iterator<Element> elements( final Node parent, final String name ) {
		if ( parent == null ) {
			return IteratorUtils2.emptyIterator();
		}
		return new ElementItr( parent.getChildNodes(), name );
	}
	
	/**
	 * Retrieves the Element which has the provided Id value.
	 *
	 * @param nodeList
	 *            the node list to extract elements from
	 * @param idAttributeName
	 *            the attribute containing the Id
	 * @param value
	 *            the value of the Id to match against
	 * @return The element with the matching value for the Id attribute.
	 */
	public static Element getElementById( final NodeList nodeList, final String idAttributeName, final String value ) {
		final int size = nodeList.getLength();
		for ( int i = 0; i < size; i++ ) {
			final Node n = nodeList.item( i );
			if ( n.getNodeType() == Node.ELEMENT_NODE ) {
				final Element e = (Element) n;
				final String id = e.getAttribute( idAttributeName );
				// getAttribute gives an empty string for a missing attribute, so an empty value
				// matches elements without the attribute.
				if ( id != null && id.equals( value ) ) {
					return e;
				}
			}
		}
		return null;
	}
	
	/**
	 * Removes all child nodes.
	 *
	 * @param parent
	 *            The element to remove the child nodes from.
	 */
	public static void removeChildNodes( final Element parent ) {
		final NodeList nodes = parent.getChildNodes();
		// The child list is live, so the first item is removed until it is empty.
		while ( nodes.getLength() > 0 ) {
			parent.removeChild( nodes.item( 0 ) );
		}
	}
	
	/**
	 * Finds all elements below the root element that has the provided tag, and contains an attribute with the
	 * specified name and value.
	 *
	 * @param root
	 *            the root node to search from
	 * @param elementName
	 *            the name of the element to attempt to match
	 * @param attribute
	 *            the name of the attribute to match
	 * @param value
	 *            the value the attribute to match
	 * @return an iterator for all the matching elements
	 */
	public static Iterator<Element> findElementsWithAttribute( final Element root, final String elementName, final String attribute,
			final String value ) {
		final NodeList nl = root.getElementsByTagName( elementName );
		// getElementsByTagName gives elements only, so no name filter is passed.
		final Iterator<Element> itr = new ElementItr( nl, null );
		
		return IteratorUtils.filteredIterator( itr, new Predicate<Element>(){
			@Override
			public boolean evaluate( final Element e ) {
				final String v = e.getAttribute( attribute );
				if ( v != null ) {
					return v.equals( value );
				}
				return false;
			}
		});
	}
	
	/**
	 * Writes the element and its descendants to the specified XML writer.
	 * @param w The writer to output the data to.
	 * @param e The element to operate on.
	 */
	public static void write( final XMLWriter w, final Element e ) {
		w.startElement( e.getNodeName() );

		final NamedNodeMap nnm = e.getAttributes();
		if ( nnm != null ) {
			final int len = nnm.getLength();
			for ( int i = 0; i < len; i++ ) {
				final Node n = nnm.item( i );
				w.addAttribute( n.getNodeName(), n.getNodeValue() );
			}
		}
		
		// Created only when a text node exists, so elements without text get no addText call.
		StringBuilder s = null;
		final NodeList nl = e.getChildNodes();
		// All text children are joined and written before any child element, so mixed content
		// loses its original order.
		for ( int i = 0; i < nl.getLength(); i++ ) {
			final Node node = nl.item( i );
			switch ( node.getNodeType() ) {
				case Node.TEXT_NODE:
					// Fall through.
				case Node.CDATA_SECTION_NODE:
					// Append the text data.
					if ( s == null ) {
						s = new StringBuilder();
					}
					s.append( node.getNodeValue() );
					break;
				default:
					break;
			}
		}
		if ( s != null ) {
			w.addText( s.toString() );
		}

		// Write elements after the text data.
		for ( int i = 0; i < nl.getLength(); i++ ) {
			final Node node = nl.item( i );
			if ( node.getNodeType() == Node.ELEMENT_NODE ) {
				write( w, (Element) node );
			}
		}
		
		w.endElement();
	}
}
