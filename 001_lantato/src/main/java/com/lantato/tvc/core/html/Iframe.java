/*
 * Models the IFRAME element as a container whose attributes are read and written through named
 * accessors. Each accessor triple maps one upper-case attribute name onto the inherited property
 * store. String attributes go through setProperty and getProperty, numeric ones through
 * setIntegerProperty and getIntegerProperty, and every has method tests presence only.
 */
package com.lantato.tvc.core.html;

import java.util.Map;

/**
 * <IFRAME>...</IFRAME>
 *
 */

public class Iframe
extends HtmlContainer
{
	/**
	 * The no-argument form delegates with a null property map, so both constructors share one
	 * construction path.
	 */
	public Iframe() {this(null);}
	public Iframe(Map<String, String> properties) {
		// False is passed for the flag that OptionGroup and RowGroup forward under the name
		// indent.
		super("IFRAME", properties, false);
	}

	// attributes
	public void setAlign(String value) {setProperty("ALIGN", value);}
	public String getAlign() {return getProperty("ALIGN");}
	public boolean hasAlign() {return hasProperty("ALIGN");}
	/**
	 * BORDER and FRAMEBORDER are separate keys, so setting one never changes what the other getter
	 * returns.
	 */
	public void setBorder(int value) {setIntegerProperty("BORDER", value);}
	public int getBorder() {return getIntegerProperty("BORDER");}
	public boolean hasBorder() {return hasProperty("BORDER");}
	public void setFrameBorder(int value) {setIntegerProperty("FRAMEBORDER", value);}
	public int getFrameBorder() {return getIntegerProperty("FRAMEBORDER");}
	public boolean hasFrameBorder() {return hasProperty("FRAMEBORDER");}
	public void setHeight(int value) {setIntegerProperty("HEIGHT", value);}
	public int getHeight() {return getIntegerProperty("HEIGHT");}
	public boolean hasHeight() {return hasProperty("HEIGHT");}
	public void setMarginHeight(int value) {setIntegerProperty("MARGINHEIGHT", value);}
	public int getMarginHeight() {return getIntegerProperty("MARGINHEIGHT");}
	public boolean hasMarginHeight() {return hasProperty("MARGINHEIGHT");}
	public void setMarginWidth(int value) {setIntegerProperty("MARGINWIDTH", value);}
	public int getMarginWidth() {return getIntegerProperty("MARGINWIDTH");}
	public boolean hasMarginWidth() {return hasProperty("MARGINWIDTH");}
	public void setScrolling(String value) {setProperty("SCROLLING", value);}
	public String getScrolling() {return getProperty("SCROLLING");}
	public boolean hasScrolling() {return hasProperty("SCROLLING");}
	public void setSrc(String value) {setProperty("SRC", value);}
	public String getSrc() {return getProperty("SRC");}
	public boolean hasSrc() {return hasProperty("SRC");}
	public void setWidth(int value) {setIntegerProperty("WIDTH", value);}
	public int getWidth() {return getIntegerProperty("WIDTH");}
	public boolean hasWidth() {return hasProperty("WIDTH");}
}
