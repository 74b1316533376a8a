/*
 * Models the STYLE element as a container with a TYPE attribute. Text passed to a constructor
 * becomes its first child, and null text adds nothing.
 */
package com.lantato.tvc.core.html;

import java.util.Map;

/**
 * <STYLE>...</STYLE>
 */

public class Style
extends HtmlContainer
{
	public Style() {this(null, null);}
	public Style(Map<String, String> properties) {this(properties, null);}
	public Style(Map<String, String> properties, String text) {
		super("STYLE", properties, true);
		if(text!=null)add(text);
	}
	public Style(String text) {this(null, text);}

	// attributes
	public String getType() {return getProperty("TYPE");}
	public boolean hasType() {return hasProperty("TYPE");}
	public void setType(String value) {setProperty("TYPE", value);}
}
