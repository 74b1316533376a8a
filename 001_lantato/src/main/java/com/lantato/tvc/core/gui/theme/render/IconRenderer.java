package com.lantato.tvc.core.gui.theme.render;

import com.lantato.tvc.commons.lang.NotImplementedException;
import com.lantato.tvc.core.gui.theme.Icon;
import com.lantato.tvc.core.gui.theme.ThemeManager;
import com.lantato.tvc.core.html.io.HtmlWriter;
import com.lantato.tvc.core.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Renders an icon either as an <code>img</code> element or as an <code>i</code> element.
 * 
 * <p>The icon to render is specified by calling either the {@link #icon(Icon)} or {@link #icon(String)} method. An
 * <code>i</code> element will be rendered for a font icon and an <code>img</code> element for an image icon.</p>
 * 
 * <p>CSS classes can be specified by calling the {@link #cssClass(String)} or {@link #addCssClass(String)} method.
 * For a font icon the icon's own CSS class is merged with these classes on the <code>i</code> element.</p>
 * 
 * <p>Additional attributes can be set on the rendered element by calling the {@link #attribute(String, String)} method.</p>
 */
public class IconRenderer {
	
	/**
	 * Fluent builder for one icon element. Attributes gather in a map and are written by render().
	 */
	private HtmlWriter writer;
	private Icon icon;
	/**
	 * Prefixed straight onto the image src with no separator, so "..", together with a src of
	 * "/images/a.png", gives "../images/a.png".
	 */
	private String imgRelPath = "..";
	private Map<String, String> attributes = new HashMap<>();
	
	public IconRenderer(HtmlWriter writer, Icon icon) {
		this.writer = writer;
		icon(icon);
	}

	public IconRenderer(HtmlWriter writer, String iconId) {
		this.writer = writer;
		icon(iconId);
	}
	
	/**
	 * Sets the icon to render.
	 * 
	 * @param icon The icon; cannot be null
	 * @return This object so that method calls can be chained
	 */
	public IconRenderer icon(Icon icon) {
		if (icon == null) {
			throw new IllegalArgumentException("An icon must be specified");
		}
		this.icon = icon;
		
		return this;
	}

	/**
	 * Sets the icon to render. The icon with this icon id must exist in the current theme.
	 * 
	 * @param iconId The id for the icon
	 * @return This object so that method calls can be chained
	 */
	public IconRenderer icon(String iconId) {
		if (StringUtils.isBlank(iconId)) {
			throw new IllegalArgumentException("An icon id must be specified");
		}
		// Resolved at once against the current theme, so an unknown id fails here rather than at
		// render time.
		Icon icon = ThemeManager.current().getIcon(iconId);
		if (icon == null) {
			throw new IllegalArgumentException(String.format("No icon with id '%s' exists", iconId));
		}
		icon(icon);
		
		return this;
	}
	
	public IconRenderer onClick(String onClick) {
		if (StringUtils.isNotBlank(onClick)) {
			attributes.put("onclick", onClick);
		}
		
		return this;
	}
	
	public IconRenderer cssClass(String cssClass) {
		if (StringUtils.isNotBlank(cssClass)) {
			// Replaces any classes already set, while addCssClass appends. A blank value leaves
			// the existing classes in place.
			attributes.put("class", cssClass);
		}
		
		return this;
	}
	
	public IconRenderer addCssClass(String cssClass) {
		if (StringUtils.isNotBlank(cssClass)) {
			String classes = null;
			String existingClasses = attributes.get("class");
			if (StringUtils.isBlank(existingClasses)) {
				classes = cssClass;
			} else {
				classes = StringUtils.concat(new String[] { existingClasses, cssClass }, " ");
			}
			attributes.put("class", classes);
		}
		
		return this;
	}
	
	public IconRenderer tooltip(String tooltip) {
		// A null or blank tooltip is stored, but render() skips it.
		attributes.put("title", tooltip);
		return this;
	}
	
	public IconRenderer id(String id) {
		attributes.put("id", id);
		return this;
	}
	
	public IconRenderer attribute(String name, String value) {
		attributes.put(name, value);
		return this;
	}
	
	public IconRenderer setImgRelPath(String relPath) {
		this.imgRelPath = relPath;
		
		return this;
	}
	
	public void render() {
		if (writer == null) {
			throw new IllegalArgumentException("Unable to render icon as no writer is specified");
		}

		switch (icon.getType()) {
			case FONT_ICON : {
				writer.startElement("i");
				
				// add/merge the font class
				addCssClass(icon.getIconClass());
				
				break;
			}
			case IMAGE : {
				writer.startElement("img")
					.addAttribute("src", imgRelPath + icon.getImgSrc());
				
				break;
			}
			default : {
				throw new NotImplementedException(String.format("Icon type '%s' is not supported", icon.getType()));
			}
		}
		
		// Attributes are written in HashMap order, which is unspecified. Entries with a blank name
		// or value are dropped.
		for (Map.Entry<String, String> attribute : attributes.entrySet()) {
			if (!StringUtils.isBlank(attribute.getKey()) && !StringUtils.isBlank(attribute.getValue())) {
				writer.addAttribute(attribute.getKey(), attribute.getValue());
			}
		}
		
		// Closes whatever element is active, which is the i or img opened above.
		writer.endElement(writer.getActiveElementName());
	}
}
