/*
 * Models the OPTION element as a container with a VALUE string attribute and a presence-only
 * SELECTED flag.
 */
package com.lantato.tvc.core.html;

import java.util.Map;

/**
 * <OPTION>...</OPTION>
 */

public class Option
extends HtmlContainer
{
	public Option() {this(null);}
	public Option(Map<String, String> properties) {
		super("OPTION", properties, false);
	}

	// attributes
	public void setValue(String value) {setProperty("VALUE", value);}
	public String getValue() {return getProperty("VALUE");}
	public boolean hasValue() {return hasProperty("VALUE");}
	/**
	 * True stores SELECTED with a null value and false removes it, so getSelected and hasSelected
	 * are the same presence test.
	 */
	public void setSelected(boolean value) {if(value)setProperty("SELECTED",null);else unsetProperty("SELECTED");}
	public boolean getSelected() {return hasProperty("SELECTED");}
	public boolean hasSelected() {return hasProperty("SELECTED");}
}
