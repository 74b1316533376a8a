/*
 * Writes the HTML that embeds a Silverlight application: an object element with fixed parameters,
 * optional initParams built from a map, fallback link content, and a hidden iframe after the
 * object.
 */
package com.lantato.tvc.core.gui.imageflow.silverlight;

import com.lantato.tvc.core.html.io.HtmlWriter;

import java.util.Map;

public final class Control {
	/**
	 * Static helpers only; not instantiable.
	 */
	private Control() {
	}
	
	public static void render(final HtmlWriter out, final String source, final Map<String, String> params) {
		// Null width and height select the 100% defaults below.
		render(out, source, params, null, null);
	}
	
	public static void render(final HtmlWriter out, final String source, final Map<String, String> params, String width, String height) {
		// Either dimension can be given on its own; a null one becomes "100%".
		if (width == null) {
			width = "100%";
		}
		if (height == null) {
			height = "100%";
		}
		
		out.startElement("object");
		out.addAttribute("data", "data:application/x-silverlight-2,");
		out.addAttribute("type", "application/x-silverlight-2");
		out.addAttribute("width", width);
		out.addAttribute("height", height);
		out.startElement("param").addAttribute("name", "source").addAttribute("value", source).endElement("param");
		out.startElement("param").addAttribute("name", "onError").addAttribute("value", "onSilverlightError").endElement("param");
		out.startElement("param").addAttribute("name", "background").addAttribute("value", "white").endElement("param");
		out.startElement("param").addAttribute("name", "minRuntimeVersion").addAttribute("value", "3.0.40624.0").endElement("param");
		out.startElement("param").addAttribute("name", "autoUpgrade").addAttribute("value", "true").endElement("param");
		// Builds a comma-separated key=value list, for example {ID=abc, mode=x} becomes
		// "ID=abc,mode=x". The order follows the map's iteration order.
		if (params != null && !params.isEmpty()) {
			StringBuilder initParams = new StringBuilder();
			for (Map.Entry<String, String> entry : params.entrySet()) {
				// An entry with a null key or value is dropped, and no separator is written for
				// it.
				if (entry.getKey() == null || entry.getValue() == null) {
					continue;
				}
				
				if (initParams.length() > 0) {
					initParams.append(',');
				}
				
				initParams.append(entry.getKey()).append('=').append(entry.getValue());
			}
			// If every entry was dropped, no initParams element is written at all.
			if (initParams.length() > 0) {
				out.startElement("param").addAttribute("name", "initParams").addAttribute("value", initParams.toString()).endElement("param");
			}
		}
		// Content inside the object element is what browsers display when they cannot render the
		// object.
		out.startElement("a");
		out.addAttribute("href", "http://go.microsoft.com/fwlink/?LinkID=149156&v=3.0.40624.0");
		out.addAttribute("style", "text-decoration:none");
		out.startElement("img");
		out.addAttribute("src", "http://go.microsoft.com/fwlink/?LinkId=108181");
		out.addAttribute("alt", "Get Microsoft Silverlight");
		out.addAttribute("style", "border-style:none;");
		out.endElement("a"); // Sneaky trick to terminate <img ...> tag as well...
		out.endElement("object");
		// The iframe is written after the object has closed, as a sibling, with zero size and
		// hidden visibility.
		out.startElement("iframe");
		out.addAttribute("id", "_sl_historyFrame");
		out.addAttribute("style", "visibility:hidden;height:0px;width:0px;border:0px");
		out.endElement("iframe");
	}
}
