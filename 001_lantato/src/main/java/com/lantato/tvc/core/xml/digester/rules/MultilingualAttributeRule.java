package com.lantato.tvc.core.xml.digester.rules;

import com.lantato.tvc.commons.digester.Rule;
import com.lantato.tvc.core.util.i18n.I18nUtils;

import java.util.Locale;

import org.xml.sax.Attributes;

/**
 * <code>Rule</code> for elements whose attributes are texts in the language given by the
 * element's <code>locale</code> attribute.
 */
public abstract class MultilingualAttributeRule extends Rule {

	/**
	 * Sets the text of an attribute for the provided locale.
	 * 
	 * @param locale
	 *            the locale of the text, as parsed from the <code>locale</code> attribute
	 * @param attributeName
	 *            the name of the attribute
	 * @param attributeValue
	 *            the text
	 */
	public abstract void setAttributeValue(Locale locale, String attributeName, String attributeValue);

	@Override
	public void begin(final String namespace, final String name, final Attributes attributes) throws Exception {
		// A missing locale attribute passes null to parseLocale.
		Locale locale = I18nUtils.parseLocale(attributes.getValue("locale"));
		for (int i = 0; i < attributes.getLength(); i++) {
			// A parser that is not namespace aware may give an empty local name, so the qualified
			// name is used then.
			String attributeName = attributes.getLocalName(i);
			if (attributeName == null || attributeName.length() == 0) {
				attributeName = attributes.getQName(i);
			}
			// Only the locale attribute is skipped; every other attribute gets the same locale,
			// e.g. label and title both in the language of locale="de".
			if (!"locale".equals(attributeName)) {
				setAttributeValue(locale, attributeName, attributes.getValue(i));
			}
		}
	}
}
