/*
 * Models the LINK element as a component with string accessors for its HREF, REL and TYPE
 * attributes.
 */
package com.lantato.tvc.core.html;

import java.util.Map;

/**
 * <LINK> component.
 */

public class Link
extends HtmlComponent
{
	/**
	 * A ready value for setRel when the link refers to a style sheet; setRel itself stores
	 * whatever string it is given.
	 */
	public static final String REL_STYLESHEET = "stylesheet";

	public Link() {this(null);}
	public Link(Map<String, String> properties) {
		super("LINK", properties);
	}

	// attributes
	public String getHref() {return getProperty("HREF");}
	public String getRel() {return getProperty("REL");}
	public String getType() {return getProperty("TYPE");}
	public boolean hasHref() {return hasProperty("HREF");}
	public boolean hasRel() {return hasProperty("REL");}
	public boolean hasType() {return hasProperty("TYPE");}
	public void setHref(String value) {setProperty("HREF", value);}
	public void setRel(String value) {setProperty("REL", value);}
	public void setType(String value) {setProperty("TYPE", value);}
}
