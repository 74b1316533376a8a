package com.lantato.tvc.core.xml.digester.rules;

import com.lantato.tvc.commons.digester.Rule;
import com.lantato.tvc.core.util.i18n.I18nUtils;

import java.util.Locale;

import org.xml.sax.Attributes;

/**
 * <code>Rule</code> for multilingual strings.
 */
public abstract class MultilingualRule extends Rule {

    private Locale locale;

    @Override
    public void begin(final String namespace, final String name, final Attributes attributes) {

        // The locale is read once per element in begin and used by the following body call. A
        // missing attribute passes null to parseLocale.
        this.locale = I18nUtils.parseLocale(attributes.getValue("locale"));

    }

    /**
     * Sets the text for the provided locale.
     * 
     * @param locale
     *            the locale of the text, as parsed from the <code>locale</code> attribute
     * @param text
     *            the text string
     */
    public abstract void setText(Locale locale, String text);

    @Override
    public void body(final String namespace, final String name, final String text) throws Exception {

        // The text is trimmed before it is handed on, so surrounding whitespace and line breaks
        // from the XML never reach setText.
        setText(locale, text.trim());
    }

}
