/*
 * Models the TD cell element as a container with alignment, color, span, size and wrapping
 * attributes, each mapped to an upper-case property key. String attributes use setProperty and
 * getProperty, and numeric ones use the integer helpers.
 */
package com.lantato.tvc.core.html;

import java.util.Map;

/**
 * <TD>...</TD>
 */

public class Td
	extends HtmlContainer
{
	public Td() {this(null);}
	public Td(Map<String, String> properties) {
		super("TD", properties, true);
	}

	// attributes
	public void setAlign(String value) {setProperty("ALIGN", value);}
	public String getAlign() {return getProperty("ALIGN");}
	public boolean hasAlign() {return hasProperty("ALIGN");}
	public void setBgColor(String value) {setProperty("BGCOLOR", value);}
	public String getBgColor() {return getProperty("BGCOLOR");}
	public boolean hasBgColor() {return hasProperty("BGCOLOR");}
	public void setBorderColor(String value) {setProperty("BORDERCOLOR", value);}
	public String getBorderColor() {return getProperty("BORDERCOLOR");}
	public boolean hasBorderColor() {return hasProperty("BORDERCOLOR");}
	/**
	 * COLSPAN and ROWSPAN go through the integer helpers, as do HEIGHT and WIDTH.
	 */
	public void setColSpan(int value) {setIntegerProperty("COLSPAN", value);}
	public int getColSpan() {return getIntegerProperty("COLSPAN");}
	public boolean hasColSpan() {return hasProperty("COLSPAN");}
	public void setHeight(int value) {setIntegerProperty("HEIGHT", value);}
	public int getHeight() {return getIntegerProperty("HEIGHT");}
	public boolean hasHeight() {return hasProperty("HEIGHT");}
	/**
	 * True stores NOWRAP with a null value and false removes it, so getNoWrap and hasNoWrap are
	 * the same presence test.
	 */
	public void setNoWrap(boolean value) {if(value)setProperty("NOWRAP",null);else unsetProperty("NOWRAP");}
	public boolean getNoWrap() {return hasProperty("NOWRAP");}
	public boolean hasNoWrap() {return hasProperty("NOWRAP");}
	public void setRowSpan(int value) {setIntegerProperty("ROWSPAN", value);}
	public int getRowSpan() {return getIntegerProperty("ROWSPAN");}
	public boolean hasRowSpan() {return hasProperty("ROWSPAN");}
	/**
	 * VALIGN is a separate key from ALIGN, so vertical and horizontal alignment are set and read
	 * independently.
	 */
	public void setVAlign(String value) {setProperty("VALIGN", value);}
	public String getVAlign() {return getProperty("VALIGN");}
	public boolean hasVAlign() {return hasProperty("VALIGN");}
	public void setWidth(int value) {setIntegerProperty("WIDTH", value);}
	public int getWidth() {return getIntegerProperty("WIDTH");}
	public boolean hasWidth() {return hasProperty("WIDTH");}
}
