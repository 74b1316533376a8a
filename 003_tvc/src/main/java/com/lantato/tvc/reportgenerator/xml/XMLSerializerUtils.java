/*
 * Static helpers for report XML output: writeDateValue writes one date in several formats,
 * validateElementName strips a string down to legal XML name characters, and getXMLSerializer
 * picks the serializer for a report. The lookup tries a legacy dumper setting first, then the
 * report's configured class name. It falls back to DefaultXMLSerializer.defaultInstance() when
 * neither yields an instance.
 */
package com.lantato.tvc.reportgenerator.xml;

import com.lantato.tvc.batik.xml.XMLUtilities;
import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.DateUtils;
import com.lantato.tvc.core.html.io.XMLWriter;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.core.util.cache.Cache;
import com.lantato.tvc.core.util.cache.loader.ObjectInstantiator;
import com.lantato.tvc.log4j.Logger;
import com.lantato.tvc.reportgenerator.Report;

import java.util.Date;
import java.util.Locale;

public abstract class XMLSerializerUtils {

	private static final Logger logger = Logger.getLogger(XMLSerializerUtils.class);

	private static final Cache SERIALIZERS = Cache.newNamedCache("rgXMLSerializer", new ObjectInstantiator(
			XMLSerializer.class));

	static void writeDateValue(XMLWriter w, Locale locale, String value) {
		// If value is not empty or not whitespace
		if (!StringUtils.isOnlyWhitespaceOrEmpty(value)) {
			// Blank values add nothing. The parsed Date feeds the ISO attributes, the display date
			// is formatted from the raw string with the locale, and the raw string becomes the
			// text after all attributes.
			Date d = DateUtils.parse(value);
			w.addAttribute("displayDate", DateUtils.formatForDisplay(value, locale));
			w.addAttribute("isoDate", DateUtils.formatISO8601Date(d));
			w.addAttribute("isoDateTime", DateUtils.formatISO8601DateTime(d));
			w.addText(value);
		}
	}

	public static String validateElementName(String in) {
		if (in == null)
			return null;
		char[] ch = in.toCharArray();
		int j = 0;
		for (int i = 0; i < ch.length; i++) {
			// A character is kept only if it is a name character and, while nothing has been kept
			// yet (j == 0), also a valid first character; e.g. "1st Name" drops '1' and the space
			// and gives "stName".
			if ((j == 0 && !XMLUtilities.isXMLNameFirstCharacter(ch[i]))
					|| !XMLUtilities.isXMLNameCharacter(ch[i])) {
				continue;
			}
			ch[j++] = ch[i];
		}
		// Null when no character survives, including for an empty input.
		if (j == 0)
			return null;
		return new String(ch, 0, j);
	}

	public static XMLSerializer getXMLSerializer(Report r) {
		String className = null;
		String legacy = r.getSettings().getSetting("dataDumper.xmlGenerator.class");
		// Either of the two legacy dumper class names maps to ExcelHTMLSerializer and overrides
		// the configured serializer class.
		if (legacy != null && ("com.lantato.tvc.reportgenerator.io.NewExcelDumper".equals(legacy) || "com.lantato.tvc.reportgenerator.io.ExcelDumper"
				.equals(legacy))) {
			className = ExcelHTMLSerializer.class.getName();
		}
		if (className == null) {
			className = StringUtils.nullIfEmpty(r.getSettings().getXMLSerializerClass());
		}
		if (className != null) {
			try {
				XMLSerializer s = (XMLSerializer) SERIALIZERS.get(className);
				if (s != null) {
					return s;
				}
				logger.warn("Class is not an XMLSerializer: " + className);
			} catch (TVCException e) {
				logger.fatal("Unable to instantiate XMLSerializer class '" + className + "'.", e);
			}
		}
		return DefaultXMLSerializer.defaultInstance();
	}
}
