/*
 * Models the TEXTAREA element as a container built with its flag false. It has integer COLS and
 * ROWS, a string WRAP attribute and presence-only READONLY and DISABLED flags.
 */
package com.lantato.tvc.core.html;

import java.util.Map;

/**
 * <TEXTAREA>...</TEXTAREA>
 */

public class Textarea
extends HtmlContainer
{
	public Textarea() {this(null);}
	public Textarea(Map<String, String> properties) {
		super("TEXTAREA", properties, false);
	}

	// attributes
	public void setReadonly(boolean value) {if(value)setProperty("READONLY",null);else unsetProperty("READONLY");}
	public boolean getReadonly() {return hasProperty("READONLY");}
	public boolean hasReadonly() {return hasProperty("READONLY");}
	public void setDisabled(boolean value) {if(value)setProperty("DISABLED",null);else unsetProperty("DISABLED");}
	public boolean getDisabled() {return hasProperty("DISABLED");}
	public boolean hasDisabled() {return hasProperty("DISABLED");}
	public void setCols(int value) {setIntegerProperty("COLS", value);}
	public int getCols() {return getIntegerProperty("COLS");}
	public boolean hasCols() {return hasProperty("COLS");}
	public void setRows(int value) {setIntegerProperty("ROWS", value);}
	public int getRows() {return getIntegerProperty("ROWS");}
	public boolean hasRows() {return hasProperty("ROWS");}
	public void setWrap(String value) {setProperty("WRAP", value);}
	public String getWrap() {return getProperty("WRAP");}
	public boolean hasWrap() {return hasProperty("WRAP");}
}
