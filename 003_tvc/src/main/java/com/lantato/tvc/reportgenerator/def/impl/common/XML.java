/*
 * Static helpers that write definition values as XML children through an XMLWriter. Each call
 * writes complete elements, so the caller must already have the parent element open. Multilingual
 * text gives one unlocalized element plus one per locale, comma-separated patterns become a
 * wrapper with one child per part, and expansion settings map to fixed element names.
 */
package com.lantato.tvc.reportgenerator.def.impl.common;

import com.lantato.tvc.core.html.io.XMLWriter;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.core.util.i18n.SimpleMultilingualText;
import com.lantato.tvc.reportgenerator.impl.dataset.ExpansionDP;

import java.util.Iterator;
import java.util.Locale;

public abstract class XML {

	/**
	 * The unlocalized element is written only if its text, or the given fallback, is non-blank.
	 * Locale entries are written whenever they are non-null, even if empty. Example: blank
	 * default, fallback "R1" and a "de" entry "Bericht" give Name "R1" followed by Name
	 * locale="de" "Bericht".
	 */
	public static void add(XMLWriter w, String element, SimpleMultilingualText text, String defaultText) {
		String s = text.getText();
		if (StringUtils.isOnlyWhitespaceOrEmpty(s)) {
			s = defaultText;
		}
		if (!StringUtils.isOnlyWhitespaceOrEmpty(s)) {
			XML.add(w, element, s);
		}
		Iterator<Locale> itr = text.getLocales();
		while (itr.hasNext()) {
			Locale l = itr.next();
			s = text.getText(l);
			if (s != null) {
				w.startElement(element);
				w.addAttribute("locale", l.toString());
				w.addText(s);
				w.endElement();
			}
		}
	}
	
	/**
	 * Always writes the element, left empty when the text is null.
	 */
	public static void add(XMLWriter w, String element, String text) {
		w.startElement(element);
		if (text != null) {
			w.addText(text);
		}
		w.endElement();
	}
	
	/**
	 * Writes nothing for a null or empty array, so no empty wrapper appears.
	 */
	public static void add(XMLWriter w, String s, String t, String[] values) {
		if (values != null && values.length > 0) {
			w.startElement(s);
			for (String value : values) {
				w.startElement(t).addText(value).endElement();
			}
			w.endElement();
		}
	}
	
	/**
	 * The patterns are split on commas, e.g. "a,b" gives two Relationship children. Direction is
	 * left out when neither from nor to is set. The where clauses are always written, but
	 * LoadRootInquiry only when it is non-null.
	 */
	public static void add(XMLWriter w, ExpansionDP e) {
		XML.add(w, "RelationshipPattern", "Relationship", StringUtils.split(e.getRelPattern(), ","));
		XML.add(w, "TypePattern", "Type", StringUtils.split(e.getTypePattern(), ","));
		XML.add(w, "ObjectWhere", e.getObjectWhere());
		XML.add(w, "RelationshipWhere", e.getRelWhere());
		if (e.isFrom() && e.isTo()) {
			XML.add(w, "Direction", "Both");
		}
		else if (e.isFrom()) {
			XML.add(w, "Direction", "From");
		}
		else if (e.isTo()) {
			XML.add(w, "Direction", "To");
		}
		XML.add(w, "ExpandDepth", Integer.toString(e.getExpandDepth()));
		if (e.getLoadRootInquiry() != null) {
			XML.add(w, "LoadRootInquiry", e.getLoadRootInquiry());
		}
	}
	
}
