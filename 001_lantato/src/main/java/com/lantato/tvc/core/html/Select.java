/*
 * Models the SELECT element as a container with an integer SIZE attribute and three presence-only
 * flags: DISABLED, MULTIPLE and READONLY.
 */
package com.lantato.tvc.core.html;

import java.util.Map;

/**
 * <SELECT>...</SELECT>
 */

public class Select
extends HtmlContainer
{
	public Select() {this(null);}
	public Select(Map<String, String> properties) {
		super("SELECT", properties, true);
	}

	// attributes
	public void setDisabled(boolean value) {if(value)setProperty("DISABLED",null);else unsetProperty("DISABLED");}
	public boolean getDisabled() {return hasProperty("DISABLED");}
	public boolean hasDisabled() {return hasProperty("DISABLED");}
	public void setMultiple(boolean value) {if(value)setProperty("MULTIPLE",null);else unsetProperty("MULTIPLE");}
	public boolean getMultiple() {return hasProperty("MULTIPLE");}
	public boolean hasMultiple() {return hasProperty("MULTIPLE");}
	public void setSize(int value) {setIntegerProperty("SIZE", value);}
	public int getSize() {return getIntegerProperty("SIZE");}
	public boolean hasSize() {return hasProperty("SIZE");}
	public void setReadonly(boolean value) {if(value)setProperty("READONLY",null);else unsetProperty("READONLY");}
	public boolean getReadonly() {return hasProperty("READONLY");}
	public boolean hasReadonly() {return hasProperty("READONLY");}
}
