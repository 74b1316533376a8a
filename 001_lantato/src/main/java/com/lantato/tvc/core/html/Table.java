/*
 * Models the TABLE element as a container that builds its rows through addRow and exposes its
 * attributes as accessor triples. String attributes use setProperty and getProperty, numeric ones
 * use the integer helpers, and each has method tests presence only.
 */
package com.lantato.tvc.core.html;

import java.util.Map;

/**
 * <TABLE>...</TABLE>
 */

public class Table
extends HtmlContainer
{
	public Table() {this(null);}
	public Table(Map<String, String> properties) {
		super("TABLE", properties, true);
	}

	/**
	 * Add a {@link Tr Tr} that uses the indent setting of this
	 * element.
	 *
	 * @return The newly added Tr.
	 */
	public Tr addRow() {
		// The row copies this table's indent setting before it is added; a Tr passed to add
		// directly keeps whatever setting it already has.
		Tr result=new Tr();
		result.setIndent(getIndent());
		add(result);
		// Returns the added row so the caller can fill in its cells.
		return result;
	}

	// attributes
	public void setAlign(String value) {setProperty("ALIGN", value);}
	public String getAlign() {return getProperty("ALIGN");}
	public boolean hasAlign() {return hasProperty("ALIGN");}
	public void setBackground(String value) {setProperty("BACKGROUND", value);}
	public String getBackground() {return getProperty("BACKGROUND");}
	public boolean hasBackground() {return hasProperty("BACKGROUND");}
	public void setBgColor(String value) {setProperty("BGCOLOR", value);}
	public String getBgColor() {return getProperty("BGCOLOR");}
	public boolean hasBgColor() {return hasProperty("BGCOLOR");}
	public void setBorder(int value) {setIntegerProperty("BORDER", value);}
	public int getBorder() {return getIntegerProperty("BORDER");}
	public boolean hasBorder() {return hasProperty("BORDER");}
	public void setBorderColor(String value) {setProperty("BORDERCOLOR", value);}
	public String getBorderColor() {return getProperty("BORDERCOLOR");}
	public boolean hasBorderColor() {return hasProperty("BORDERCOLOR");}
	/**
	 * CELLPADDING and CELLSPACING take strings, unlike BORDER, WIDTH and HEIGHT, so no integer
	 * conversion is applied on this side.
	 */
	public void setCellPadding(String value) {setProperty("CELLPADDING", value);}
	public String getCellPadding() {return getProperty("CELLPADDING");}
	public boolean hasCellPadding() {return hasProperty("CELLPADDING");}
	public void setCellSpacing(String value) {setProperty("CELLSPACING", value);}
	public String getCellSpacing() {return getProperty("CELLSPACING");}
	public boolean hasCellSpacing() {return hasProperty("CELLSPACING");}
	public void setCols(int value) {setIntegerProperty("COLS", value);}
	public int getCols() {return getIntegerProperty("COLS");}
	public boolean hasCols() {return hasProperty("COLS");}
	public void setFrame(String value) {setProperty("FRAME", value);}
	public String getFrame() {return getProperty("FRAME");}
	public boolean hasFrame() {return hasProperty("FRAME");}
	/**
	 * HEIGHT and WIDTH go through the integer helpers, so a size set here is a plain whole number
	 * with no percentage form.
	 */
	public void setHeight(int value) {setIntegerProperty("HEIGHT", value);}
	public int getHeight() {return getIntegerProperty("HEIGHT");}
	public boolean hasHeight() {return hasProperty("HEIGHT");}
	public void setWidth(int value) {setIntegerProperty("WIDTH", value);}
	public int getWidth() {return getIntegerProperty("WIDTH");}
	public boolean hasWidth() {return hasProperty("WIDTH");}
}
