/*
 * Models the SCRIPT element, whose children iterator by default wraps the real children between an
 * opening and a closing comment marker. Construction may add one text child. Callers walking
 * children() see the markers as ordinary Text providers.
 */
package com.lantato.tvc.core.html;

import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;

/**
 * <SCRIPT>...</SCRIPT>
 *
 * <P>
 * This class automatically comments all of its children. If you need to
 * disable this use the setAutoComment() method.
 */

public class Script
extends HtmlContainer
{
	/**
	 * Read each time children() is called, so changing it affects only iterators obtained
	 * afterwards.
	 */
	private boolean autoComment = true;

	public Script() {this(null, null);}
	public Script(Map<String, String> properties) {this(properties, null);}
	public Script(String text) {this(null, text);}
	public Script(Map<String, String> properties, String text) {
		super("SCRIPT", properties, true);
		// A null text adds no child, leaving an empty script.
		if(text!=null)add(text);
	}

	public void setAutoComment(boolean autoComment) {
		this.autoComment = autoComment;
	}

	public boolean getAutoComment() {
		return autoComment;
	}

	// attributes
	public void setSrc(String value) {setProperty("SRC", value);}
	public String getSrc() {return getProperty("SRC");}
	public boolean hasSrc() {return hasProperty("SRC");}
	public void setLanguage(String value) {setProperty("LANGUAGE", value);}
	public String getLanguage() {return getProperty("LANGUAGE");}
	public boolean hasLanguage() {return hasProperty("LANGUAGE");}
	public void setType(String value) {setProperty("TYPE", value);}
	public String getType() {return getProperty("TYPE");}
	public boolean hasType() {return hasProperty("TYPE");}

	@Override
	public Iterator<HtmlProvider> children() {
		if(getAutoComment()) {
			final Iterator<HtmlProvider> children=super.children();
			return new Iterator<HtmlProvider>() {
				private HtmlProvider startComment=new Text("<!--");
				private HtmlProvider endComment=new Text("//-->");
				private HtmlProvider next=null;

				@Override
				public boolean hasNext() {
					// The iterator pre-fetches into next, so repeated hasNext calls without next
					// consume nothing. The order is start marker, every wrapped child, then end
					// marker, and each marker is nulled once handed out. With no children the
					// sequence is still the two markers.
					if(next==null) {
						if(startComment!=null) {
							next=startComment;
							startComment=null;
						} else if(children.hasNext()) {
							next=children.next();
						} else if(endComment!=null) {
							next=endComment;
							endComment=null;
						}
					}
					return next!=null;
				}

				@Override
				public HtmlProvider next() {
					// Calling hasNext here fills next if needed, so next works without a prior
					// hasNext and throws only after the end marker has been returned.
					if(!hasNext())throw new NoSuchElementException();
					HtmlProvider o=next;
					next=null;
					return o;
				}

				@Override
				public void remove() {
				}
			};
		}

		return super.children();
	}
}
