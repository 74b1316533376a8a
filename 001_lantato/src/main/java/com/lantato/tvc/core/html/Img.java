/*
 * Models the empty IMG element as a plain component rather than a container. Its source, size,
 * border, alt text and image-map attributes map to upper-case property keys.
 */
package com.lantato.tvc.core.html;

import java.util.Map;

/**
 * <IMG> component.
 */

public class Img
extends HtmlComponent
{
	public Img() {this(null);}
	public Img(Map<String, String> properties) {
		// Unlike the container types, this constructor passes no flag argument to its superclass.
		super("IMG", properties);
	}

	// attributes
	public void setSrc(String value) {setProperty("SRC", value);}
	public String getSrc() {return getProperty("SRC");}
	public boolean hasSrc() {return hasProperty("SRC");}
	/**
	 * Height, width and border pass through the integer property helpers, while SRC, ALT and
	 * USEMAP are kept as strings.
	 */
	public void setHeight(int value) {setIntegerProperty("HEIGHT", value);}
	public int getHeight() {return getIntegerProperty("HEIGHT");}
	public boolean hasHeight() {return hasProperty("HEIGHT");}
	public void setWidth(int value) {setIntegerProperty("WIDTH", value);}
	public int getWidth() {return getIntegerProperty("WIDTH");}
	public boolean hasWidth() {return hasProperty("WIDTH");}
	public void setBorder(int value) {setIntegerProperty("BORDER", value);}
	public int getBorder() {return getIntegerProperty("BORDER");}
	public boolean hasBorder() {return hasProperty("BORDER");}
	public void setAlt(String value) {setProperty("ALT", value);}
	public String getAlt() {return getProperty("ALT");}
	public boolean hasAlt() {return hasProperty("ALT");}
	public void setUseMap(String value) {setProperty("USEMAP", value);}
	public String getUseMap() {return getProperty("USEMAP");}
	public boolean hasUseMap() {return hasProperty("USEMAP");}
}
