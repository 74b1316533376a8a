/*
 * Base for HTML elements. It holds a tag name and a map from attribute names to string values, and
 * renders the opening tag with those attributes into a StringBuffer or a JSP writer. Typed setters
 * store numbers and booleans as their String.valueOf text, and the matching getters parse that
 * text back, falling back to 0 or false. Named accessors such as setId or setOnClick wrap
 * setProperty, getProperty and hasProperty with a fixed key. Both render paths walk the same map
 * and pass each non-null value through quoteAttributeValue; the XML mode flag, set by subclasses,
 * changes how values and bare attributes are written.
 */
package com.lantato.tvc.core.html;

import com.lantato.tvc.core.util.StringUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.jsp.JspWriter;

/**
 * Only the opening tag is produced here. Subclasses such as HtmlContainer override
 * getHtml(StringBuffer) to add content and a closing tag, and getHtml() and toString() pick that
 * up because they route through it.
 */
public abstract class HtmlComponent implements HtmlProvider {

	/**
	 * These keys are written into the tag exactly as spelled, so event handlers come out lowercase
	 * and the rest uppercase. Lookups are case-sensitive, so setProperty("id", ...) creates an
	 * entry separate from ATTR_ID, and both are rendered.
	 */
	public static final String ATTR_ACTION = "ACTION";

	public static final String ATTR_ALINK = "ALINK";

	public static final String ATTR_ALT = "ALT";

	public static final String ATTR_ALIGN = "ALIGN";

	public static final String ATTR_BACKGROUND = "BACKGROUND";

	public static final String ATTR_BGCOLOR = "BGCOLOR";

	public static final String ATTR_BORDER = "BORDER";

	public static final String ATTR_BORDERCOLOR = "BORDERCOLOR";

	public static final String ATTR_BOTTOMMARGIN = "BOTTOMMARGIN";

	public static final String ATTR_CELLPADDING = "CELLPADDING";

	public static final String ATTR_CELLSPACING = "CELLSPACING";

	public static final String ATTR_CHECKED = "CHECKED";

	public static final String ATTR_CLASS = "CLASS";

	public static final String ATTR_CONTENTEDITABLE = "CONTENTEDITABLE";

	public static final String ATTR_COLS = "COLS";

	public static final String ATTR_COLSPAN = "COLSPAN";

	public static final String ATTR_COORDS = "COORDS";

	public static final String ATTR_DISABLED = "DISABLED";

	public static final String ATTR_ENCTYPE = "ENCTYPE";

	public static final String ATTR_FRAME = "FRAME";

	public static final String ATTR_FRAMEBORDER = "FRAMEBORDER";

	public static final String ATTR_FRAMESPACING = "FRAMESPACING";

	public static final String ATTR_HEIGHT = "HEIGHT";

	public static final String ATTR_HREF = "HREF";

	public static final String ATTR_ID = "ID";

	public static final String ATTR_LABEL = "LABEL";

	public static final String ATTR_LANGUAGE = "LANGUAGE";

	public static final String ATTR_LEFTMARGIN = "LEFTMARGIN";

	public static final String ATTR_LINK = "LINK";

	public static final String ATTR_MARGINHEIGHT = "MARGINHEIGHT";

	public static final String ATTR_MARGINWIDTH = "MARGINWIDTH";

	public static final String ATTR_METHOD = "METHOD";

	public static final String ATTR_MULTIPLE = "MULTIPLE";

	public static final String ATTR_NAME = "NAME";

	public static final String ATTR_NOWRAP = "NOWRAP";

	public static final String ATTR_NORESIZE = "NORESIZE";

	public static final String ATTR_ONBLUR = "onblur";

	public static final String ATTR_ONCHANGE = "onchange";

	public static final String ATTR_ONCLICK = "onclick";

	public static final String ATTR_ONCONTEXTMENU = "oncontextmenu";

	public static final String ATTR_ONDBLCLICK = "ondblclick";

	public static final String ATTR_ONERROR = "onerror";

	public static final String ATTR_ONFOCUS = "onfocus";

	public static final String ATTR_ONKEYDOWN = "onkeydown";

	public static final String ATTR_ONKEYPRESS = "onkeypress";

	public static final String ATTR_ONKEYUP = "onkeyup";

	public static final String ATTR_ONLOAD = "onload";

	public static final String ATTR_ONMOUSEDOWN = "onmousedown";

	public static final String ATTR_ONMOUSEMOVE = "onmousemove";

	public static final String ATTR_ONMOUSEOUT = "onmouseout";

	public static final String ATTR_ONMOUSEOVER = "onmouseover";

	public static final String ATTR_ONMOUSEUP = "onmouseup";

	public static final String ATTR_ONMOVE = "onmove";

	public static final String ATTR_ONPROPERTYCHANGE = "onpropertychange";

	public static final String ATTR_ONRESIZE = "onresize";

	public static final String ATTR_ONSELECTSTART = "onselectstart";

	public static final String ATTR_ONSUBMIT = "onsubmit";

	public static final String ATTR_READONLY = "READONLY";

	public static final String ATTR_REL = "REL";

	public static final String ATTR_RIGHTMARGIN = "RIGHTMARGIN";

	public static final String ATTR_ROWS = "ROWS";

	public static final String ATTR_ROWSPAN = "ROWSPAN";

	public static final String ATTR_SCROLL = "SCROLL";

	public static final String ATTR_SCROLLING = "SCROLLING";

	public static final String ATTR_SELECTED = "SELECTED";

	public static final String ATTR_SHAPE = "SHAPE";

	public static final String ATTR_SIZE = "SIZE";

	public static final String ATTR_SRC = "SRC";

	public static final String ATTR_STYLE = "STYLE";

	public static final String ATTR_TABINDEX = "TABINDEX";

	public static final String ATTR_TARGET = "TARGET";

	public static final String ATTR_TEXT = "TEXT";

	public static final String ATTR_TITLE = "TITLE";

	public static final String ATTR_TOPMARGIN = "TOPMARGIN";

	public static final String ATTR_TYPE = "TYPE";

	public static final String ATTR_UNSELECTABLE = "UNSELECTABLE";

	public static final String ATTR_USEMAP = "USEMAP";

	public static final String ATTR_VALIGN = "VALIGN";

	public static final String ATTR_VALUE = "VALUE";

	public static final String ATTR_VLINK = "VLINK";

	public static final String ATTR_WIDTH = "WIDTH";

	public static final String ATTR_WRAP = "WRAP";

	/**
	 * Value constants for common attributes; they are plain strings passed to setProperty and are
	 * never checked against the attribute they are stored under.
	 */
	public static final String ALIGN_CENTER = "center";

	public static final String ALIGN_JUSTIFY = "justify";

	public static final String ALIGN_LEFT = "left";

	public static final String ALIGN_RIGHT = "right";

	public static final String CONTENTEDITABLE_INHERIT = "inherit";
	public static final String CONTENTEDITABLE_TRUE = "true";
	public static final String CONTENTEDITABLE_FALSE = "false";
	public static final String ENCTYPE_MULTIPARTFORMDATA = "multipart/form-data";

	public static final String FRAME_ABOVE = "above";

	public static final String FRAME_BELOW = "below";

	public static final String FRAME_BORDER = "border";

	public static final String FRAME_BOX = "box";

	public static final String FRAME_HSIDES = "hsides";

	public static final String FRAME_LHS = "lhs";

	public static final String FRAME_RHS = "rhs";

	public static final String FRAME_VSIDES = "vsides";

	public static final String METHOD_GET = "GET";

	public static final String METHOD_POST = "POST";

	public static final String SCROLL_AUTO = "auto";

	public static final String SCROLL_YES = "yes";

	public static final String SCROLL_NO = "no";

	public static final String SCROLLING_AUTO = "auto";

	public static final String SCROLLING_YES = "yes";

	public static final String SCROLLING_NO = "no";

	public static final String SHAPE_CIRCLE = "circle";

	public static final String SHAPE_POLYGON = "polygon";

	public static final String SHAPE_RECT = "rect";

	public static final String TARGET_BLANK = "_blank";

	public static final String TARGET_MEDIA = "_media";

	public static final String TARGET_PARENT = "_parent";

	public static final String TARGET_SEARCH = "_search";

	public static final String TARGET_SELF = "_self";

	public static final String TARGET_TOP = "_top";

	/**
	 * Input type values are uppercase like the attribute names, while TYPE_CSS and TYPE_JAVASCRIPT
	 * are MIME types for style and script elements.
	 */
	public static final String TYPE_BUTTON = "BUTTON";

	public static final String TYPE_CHECKBOX = "CHECKBOX";

	public static final String TYPE_FILE = "FILE";

	public static final String TYPE_HIDDEN = "HIDDEN";

	public static final String TYPE_IMAGE = "IMAGE";

	public static final String TYPE_PASSWORD = "PASSWORD";

	public static final String TYPE_RADIO = "RADIO";

	public static final String TYPE_RESET = "RESET";

	public static final String TYPE_SUBMIT = "SUBMIT";

	public static final String TYPE_TEXT = "TEXT";

	public static final String TYPE_CSS = "text/css";

	public static final String TYPE_JAVASCRIPT = "text/javascript";

	public static final String LANGUAGE_JAVASCRIPT = "javascript";

	public static final String LANGUAGE_VBSCRIPT = "vbscript";

	public static final String VALIGN_BASELINE = "baseline";

	public static final String VALIGN_BOTTOM = "bottom";

	public static final String VALIGN_MIDDLE = "middle";

	public static final String VALIGN_TOP = "top";

	public static final String WRAP_SOFT = "soft";

	public static final String WRAP_HARD = "hard";

	public static final String WRAP_OFF = "off";

	// HTML or XHTML
	private boolean validXMLMode = false;

	/**
	 * Keys are attribute names and values their unquoted text. A null value marks a bare
	 * attribute. HashMap iteration order is unspecified, so attributes are rendered in map order,
	 * not in the order they were set.
	 */
	private Map<String,String> properties = new HashMap<String,String>();

	/**
	 * Never null, because the constructor rejects null; it is written right after < exactly as
	 * given.
	 */
	private final String elementName;

	protected HtmlComponent(String elementName) {

		this(elementName, null);
	}

	/**
	 * The supplied map is copied with putAll, so later changes to the caller's map do not reach
	 * this component; a null map leaves the component with no attributes.
	 */
	protected HtmlComponent(String elementName,Map<String,String> properties) {

		if (elementName == null) {
			throw new IllegalArgumentException("Element name must not be null");
		}
		this.elementName = elementName;

		if (properties != null) {
			copyProperties(properties, this.properties);
		}
	}

	/**
	 * When on, every non-null value is quoted and null-valued attributes are written as name=""
	 * instead of a bare name; when off, values are quoted only where quoteAttributeValue requires
	 * it.
	 */
	protected void setValidXMLMode(boolean valid) {

		this.validXMLMode = valid;
	}

	/**
	 * super.clone is a shallow copy and would leave both objects sharing one map, so the clone
	 * gets a new HashMap with the same entries; the values are immutable Strings and need no
	 * further copying.
	 */
	public synchronized Object clone()
		throws CloneNotSupportedException {

    	HtmlComponent hc = (HtmlComponent)super.clone();
    	hc.properties = new HashMap<String,String>();
    	copyProperties(this.properties, hc.properties);
    	return hc;
	}

	public String getElementName() {

		return this.elementName;
	}

	public boolean hasProperty(String key) {

		return this.properties.containsKey(key);
	}

	public void unsetProperty(String key) {

		this.properties.remove(key);
	}

	/**
	 * A null key is silently ignored. A null value is stored and renders as a bare attribute name
	 * such as CHECKED, and setting an existing key overwrites its value.
	 */
	public void setProperty(String key, String value) {

		if (key == null) {
			return;
		}
		this.properties.put(key, value);
	}

	/**
	 * Returns null both when the key is absent and when it is stored with a null value; use
	 * hasProperty to tell these apart.
	 */
	public String getProperty(String key) {
		return this.properties.get(key);
	}

	public void setIntegerProperty(String key, int value) {

		setProperty(key, String.valueOf(value));
	}

	/**
	 * Absent keys, null values and text that Integer.valueOf cannot parse all yield 0. For example
	 * "12px" throws NumberFormatException and returns 0, so a stored "0" looks the same as a
	 * missing value.
	 */
	public int getIntegerProperty(String key) {
		try {
			String value = getProperty(key);
	        if (value == null)
	            return 0;
	        return Integer.valueOf(value);
		} catch (Exception e) {
			return 0;
		}
	}

	public void setLongProperty(String key, long value) {

		setProperty(key, String.valueOf(value));
	}

	/**
	 * Same fallback rules as getIntegerProperty: missing or unparsable text, such as "1.5", gives
	 * 0.
	 */
	public long getLongProperty(String key) {
		try {
			String value = getProperty(key);
	        if (value == null)
	            return 0;
	        return Long.valueOf(value);
		} catch (Exception e) {
			return 0;
		}
	}

	public void setBooleanProperty(String key, boolean value) {

		setProperty(key, String.valueOf(value));
	}

	/**
	 * new Boolean(value) is true only for "true" in any letter case, so "yes" or "1" read as
	 * false. A null value, as stored by setUnselectable(true), also returns false.
	 */
	public boolean getBooleanProperty(String key){
		try {
			String value = getProperty(key);
			if (value == null)
		    	return false;
		    return new Boolean(value);
		} catch (Exception e) {
			return false;
		}
	}

	public void setFloatProperty(String key, float value) {

		setProperty(key, String.valueOf(value));
	}

	/**
	 * Parses with Float's string constructor, so "2.5" gives 2.5 and "1e3" gives 1000.0; missing
	 * or unparsable text gives 0.
	 */
	public float getFloatProperty(String key) {
		try {
			String value = getProperty(key);
			if (value == null)
		    	return 0;
		    return new Float(value);
		} catch (Exception e) {
			return 0;
		}
	}

	public void setDoubleProperty(String key, double value) {

		setProperty(key, String.valueOf(value));
	}

	/**
	 * Parses with Double's string constructor; a missing key, a null value or a
	 * NumberFormatException all give 0.
	 */
	public double getDoubleProperty(String key) {
		try {
			String value = getProperty(key);

			if (value == null)
				return 0;
			return new Double(value);
		} catch (Exception e) {
			return 0;
		}
	}


	/**
	 * Returns the live backing map, not a copy. Puts and removes through it change what gets
	 * rendered, and puts bypass the null-key check in setProperty.
	 */
	public Map<String, String> getProperties() {

		return this.properties;
	}

	public void clear() {

		this.properties.clear();
	}

	/**
	 * Iterates the live key set in HashMap order; changing the properties during iteration, other
	 * than through the iterator, makes the iterator fail.
	 */
	public Iterator<String> propertyNames() {

		return this.properties.keySet().iterator();
	}

	public void setId(String value) {

		setProperty(ATTR_ID, value);
	}

	public String getId() {

		return getProperty(ATTR_ID);
	}

	public boolean hasId() {

		return hasProperty(ATTR_ID);
	}

	public void setName(String value) {

		setProperty(ATTR_NAME, value);
	}

	public String getName() {

		return getProperty(ATTR_NAME);
	}

	public boolean hasName() {

		return hasProperty(ATTR_NAME);
	}

	public void setTitle(String value) {

		setProperty(ATTR_TITLE, value);
	}

	public String getTitle() {

		return getProperty(ATTR_TITLE);
	}

	public boolean hasTitle() {

		return hasProperty(ATTR_TITLE);
	}

	public void setStyleClass(String value) {

		setProperty(ATTR_CLASS, value);
	}

	public String getStyleClass() {

		return getProperty(ATTR_CLASS);
	}

	public boolean hasStyleClass() {

		return hasProperty(ATTR_CLASS);
	}

	public void setStyle(String value) {

		setProperty(ATTR_STYLE, value);
	}

	public String getStyle() {

		return getProperty(ATTR_STYLE);
	}

	public boolean hasStyle() {

		return hasProperty(ATTR_STYLE);
	}

	public void setOnBlur(String value) {

		setProperty(ATTR_ONBLUR, value);
	}

	public String getOnBlur() {

		return getProperty(ATTR_ONBLUR);
	}

	public boolean hasOnBlur() {

		return hasProperty(ATTR_ONBLUR);
	}

	public void setOnChange(String value) {

		setProperty(ATTR_ONCHANGE, value);
	}

	public String getOnChange() {

		return getProperty(ATTR_ONCHANGE);
	}

	public boolean hasOnChange() {

		return hasProperty(ATTR_ONCHANGE);
	}

	public void setOnClick(String value) {

		setProperty(ATTR_ONCLICK, value);
	}

	public String getOnClick() {

		return getProperty(ATTR_ONCLICK);
	}

	public boolean hasOnClick() {

		return hasProperty(ATTR_ONCLICK);
	}

	public void setOnContextMenu(String value) {

		setProperty(ATTR_ONCONTEXTMENU, value);
	}

	public String getOnContextMenu() {

		return getProperty(ATTR_ONCONTEXTMENU);
	}

	public boolean hasOnContextMenu() {

		return hasProperty(ATTR_ONCONTEXTMENU);
	}

	public void setOnDblClick(String value) {

		setProperty(ATTR_ONDBLCLICK, value);
	}

	public String getOnDblClick() {

		return getProperty(ATTR_ONDBLCLICK);
	}

	public boolean hasOnDblClick() {

		return hasProperty(ATTR_ONDBLCLICK);
	}

	public void setOnError(String value) {

		setProperty(ATTR_ONERROR, value);
	}

	public String getOnError() {

		return getProperty(ATTR_ONERROR);
	}

	public boolean hasOnError() {

		return hasProperty(ATTR_ONERROR);
	}

	public void setOnFocus(String value) {

		setProperty(ATTR_ONFOCUS, value);
	}

	public String getOnFocus() {

		return getProperty(ATTR_ONFOCUS);
	}

	public boolean hasOnFocus() {

		return hasProperty(ATTR_ONFOCUS);
	}

	public void setOnKeyDown(String value) {

		setProperty(ATTR_ONKEYDOWN, value);
	}

	public String getOnKeyDown() {

		return getProperty(ATTR_ONKEYDOWN);
	}

	public boolean hasOnKeyDown() {

		return hasProperty(ATTR_ONKEYDOWN);
	}

	public void setOnKeyPress(String value) {

		setProperty(ATTR_ONKEYPRESS, value);
	}

	public String getOnKeyPress() {

		return getProperty(ATTR_ONKEYPRESS);
	}

	public boolean hasOnKeyPress() {

		return hasProperty(ATTR_ONKEYPRESS);
	}

	public void setOnKeyUp(String value) {

		setProperty(ATTR_ONKEYUP, value);
	}

	public String getOnKeyUp() {

		return getProperty(ATTR_ONKEYUP);
	}

	public boolean hasOnKeyUp() {

		return hasProperty(ATTR_ONKEYUP);
	}

	public void setOnMouseDown(String value) {

		setProperty(ATTR_ONMOUSEDOWN, value);
	}

	public String getOnMouseDown() {

		return getProperty(ATTR_ONMOUSEDOWN);
	}

	public boolean hasOnMouseDown() {

		return hasProperty(ATTR_ONMOUSEDOWN);
	}

	public void setOnMouseMove(String value) {

		setProperty(ATTR_ONMOUSEMOVE, value);
	}

	public String getOnMouseMove() {

		return getProperty(ATTR_ONMOUSEMOVE);
	}

	public boolean hasOnMouseMove() {

		return hasProperty(ATTR_ONMOUSEMOVE);
	}

	public void setOnMouseOut(String value) {

		setProperty(ATTR_ONMOUSEOUT, value);
	}

	public String getOnMouseOut() {

		return getProperty(ATTR_ONMOUSEOUT);
	}

	public boolean hasOnMouseOut() {

		return hasProperty(ATTR_ONMOUSEOUT);
	}

	public void setOnMouseOver(String value) {

		setProperty(ATTR_ONMOUSEOVER, value);
	}

	public String getOnMouseOver() {

		return getProperty(ATTR_ONMOUSEOVER);
	}

	public boolean hasOnMouseOver() {

		return hasProperty(ATTR_ONMOUSEOVER);
	}

	public void setOnMouseUp(String value) {

		setProperty(ATTR_ONMOUSEUP, value);
	}

	public String getOnMouseUp() {

		return getProperty(ATTR_ONMOUSEUP);
	}

	public boolean hasOnMouseUp() {

		return hasProperty(ATTR_ONMOUSEUP);
	}

	public void setOnMove(String value) {

		setProperty(ATTR_ONMOVE, value);
	}

	public String getOnMove() {

		return getProperty(ATTR_ONMOVE);
	}

	public boolean hasOnMove() {

		return hasProperty(ATTR_ONMOVE);
	}

	public void setOnPropertyChange(String value) {

		setProperty(ATTR_ONPROPERTYCHANGE, value);
	}

	public String getOnPropertyChange() {

		return getProperty(ATTR_ONPROPERTYCHANGE);
	}

	public boolean hasOnPropertyChange() {

		return hasProperty(ATTR_ONPROPERTYCHANGE);
	}

	public void setOnResize(String value) {

		setProperty(ATTR_ONRESIZE, value);
	}

	public String getOnResize() {

		return getProperty(ATTR_ONRESIZE);
	}

	public boolean hasOnResize() {

		return hasProperty(ATTR_ONRESIZE);
	}

	public void setOnSelectStart(String value) {

		setProperty(ATTR_ONSELECTSTART, value);
	}

	public String getOnSelectStart() {

		return getProperty(ATTR_ONSELECTSTART);
	}

	public boolean hasOnSelectStart() {

		return hasProperty(ATTR_ONSELECTSTART);
	}

	/**
	 * Stored as decimal text. getTabIndex returns 0 when the attribute is absent or not numeric,
	 * so check hasTabIndex first.
	 */
	public void setTabIndex(int value) {

		setIntegerProperty(ATTR_TABINDEX, value);
	}

	public int getTabIndex() {

		return getIntegerProperty(ATTR_TABINDEX);
	}

	public boolean hasTabIndex() {

		return hasProperty(ATTR_TABINDEX);
	}

	/**
	 * True stores the key with a null value, so it renders as the bare word UNSELECTABLE, or
	 * UNSELECTABLE="" in XML mode; false removes the key entirely.
	 */
	public void setUnselectable(boolean value) {

		if (value) {
			setProperty(ATTR_UNSELECTABLE, null);
		} else {
			unsetProperty(ATTR_UNSELECTABLE);
		}
	}

	/**
	 * Reports presence only, so a value set through setProperty, for example "off", still reads as
	 * true.
	 */
	public boolean getUnselectable() {

		return hasProperty(ATTR_UNSELECTABLE);
	}

	public boolean hasUnselectable() {

		return hasProperty(ATTR_UNSELECTABLE);
	}



	/**
	 * Routes through getHtml(StringBuffer), so subclasses that override only that method also
	 * change this String result and toString.
	 */
	public final String getHtml() {

		StringBuffer buf = new StringBuffer();
		getHtml(buf);
		return buf.toString();
	}

	/**
	 * Example: element INPUT with NAME=q and CHECKED stored as null gives <INPUT NAME=q CHECKED>,
	 * with the attribute order following the map.
	 */
	public void getHtml(StringBuffer appendTo) {

		appendTo.append("<");
		appendTo.append(getElementName());
		appendProperties(appendTo);
		appendTo.append(">");
	}

	/**
	 * Mirrors getHtml(StringBuffer) but streams to the writer. It uses printProperties because a
	 * JspWriter cannot be read back to test its last character.
	 */
	public void getHtml(JspWriter out)
		throws IOException {

		out.print("<");
		out.print(getElementName());
		printProperties(out);
		out.print(">");
	}


	/**
	 * Adds a separating space only when the buffer does not already end in whitespace, which keeps
	 * one space before each attribute. When there is at least one property, the buffer must be
	 * non-empty because its last character is read first; getHtml always appends the element name
	 * before calling this.
	 */
	protected void appendProperties(StringBuffer appendTo) {

		Iterator<String> propertyNames = propertyNames();
		while (propertyNames.hasNext()) {
			String key = propertyNames.next();

			if (!Character.isWhitespace(appendTo.charAt(appendTo.length() - 1))) {
				appendTo.append(" ");
			}

			appendTo.append(key);

			String value = getProperty(key);
			if (value != null) {

				// Only the value goes through quoting; the key is written as stored, without
				// quotes.
				value = quoteAttributeValue(value);
				appendTo.append("=").append(value);
			}
			else {
				// if null it is just : foo , not foo=foo
				if (validXMLMode)
					appendTo.append("=\"\"");
			}
		}
	}

	/**
	 * Writes one space before each attribute unconditionally, since earlier output cannot be
	 * inspected; otherwise it produces the same text as appendProperties.
	 */
	protected void printProperties(JspWriter out)
		throws IOException {

		Iterator<String> propertyNames = propertyNames();
		while (propertyNames.hasNext()) {
			String key = propertyNames.next();
			out.print(" ");
			out.print(key);

			String value = getProperty(key);
			if (value != null) {

				value = quoteAttributeValue(value);
				out.print("=");
				out.print(value);
			}
			else {
				// if null it is just : foo , not foo=foo
				if (validXMLMode)
					out.print("=\"\"");
			}
		}
	}

	/**
	 * Values are left bare when that is unambiguous, for example 10 stays 10. Otherwise they are
	 * quoted: a b becomes "a b", and a"b becomes 'a"b' because it has no single quote. a"b'c
	 * becomes "a&quot;b'c" because it holds both.
	 */
	private String quoteAttributeValue(String value) {

		// XML, empty values and values with whitespace or markup characters need quotes
		boolean quote = validXMLMode || value.length() == 0 || StringUtils.containsWhitespace(value);
		// The loop ends as soon as quoting is already required; otherwise any double quote, single
		// quote, <, >, = or backtick forces quotes.
		for (int i = 0; !quote && i < value.length(); i++) {
			if ("\"'<>=`".indexOf(value.charAt(i)) != -1) {
				quote = true;
			}
		}
		if (!quote) {
			return value;
		}
		// Single quotes are chosen only when the value has a double quote and no single quote, so
		// nothing needs escaping. This also applies in XML mode, where a"b becomes 'a"b'.
		if (value.indexOf('"') != -1 && value.indexOf('\'') == -1) {
			return "'" + value + "'";
		}
		// Only double quotes are escaped, to &quot;. Single quotes and characters such as < stay
		// as they are inside the double-quoted value, so x<y becomes "x<y".
		return "\"" + value.replace("\"", "&quot;") + "\"";
	}

	/**
	 * Same keys in the target are overwritten and its other entries are kept. The constructor and
	 * clone both call this, so an override changes both.
	 */
	protected void copyProperties(Map<String,String> from, Map<String,String> to) {

		to.putAll(from);
	}

	/**
	 * Final, so string conversion always yields the rendered markup, including any content a
	 * subclass adds in getHtml(StringBuffer).
	 */
	public final String toString() {

		return getHtml();
	}
}
