/*
 * Models the INPUT element as a plain component whose type, value and size attributes are stored
 * as properties. READONLY, CHECKED and DISABLED are handled as presence-only flags.
 */
package com.lantato.tvc.core.html;

import java.util.Map;

/**
 * <INPUT> component.
 */

public class Input
extends HtmlComponent
{
	public Input() {this(null);}
	public Input(Map<String, String> properties) {
		super("INPUT", properties);
	}

	// attributes
	public void setType(String value) {setProperty("TYPE", value);}
	public String getType() {return getProperty("TYPE");}
	public boolean hasType() {return hasProperty("TYPE");}
	public void setValue(String value) {setProperty("VALUE", value);}
	public String getValue() {return getProperty("VALUE");}
	public boolean hasValue() {return hasProperty("VALUE");}
	/**
	 * Passing true stores the key with a null value and false removes it, so the attribute is
	 * either present without a value or absent.
	 */
	public void setReadonly(boolean value) {if(value)setProperty("READONLY",null);else unsetProperty("READONLY");}
	/**
	 * Because this getter is just a presence test, it always matches hasReadonly; the same holds
	 * for the CHECKED and DISABLED pairs.
	 */
	public boolean getReadonly() {return hasProperty("READONLY");}
	public boolean hasReadonly() {return hasProperty("READONLY");}
	public void setChecked(boolean value) {if(value)setProperty("CHECKED",null);else unsetProperty("CHECKED");}
	public boolean getChecked() {return hasProperty("CHECKED");}
	public boolean hasChecked() {return hasProperty("CHECKED");}
	public void setDisabled(boolean value) {if(value)setProperty("DISABLED",null);else unsetProperty("DISABLED");}
	public boolean getDisabled() {return hasProperty("DISABLED");}
	public boolean hasDisabled() {return hasProperty("DISABLED");}
	public void setSize(int value) {setIntegerProperty("SIZE", value);}
	public int getSize() {return getIntegerProperty("SIZE");}
	public boolean hasSize() {return hasProperty("SIZE");}
}
