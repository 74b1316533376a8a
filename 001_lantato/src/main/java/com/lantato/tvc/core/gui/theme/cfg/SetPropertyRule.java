/*
 * Sets a named property on the Theme at the top of the digester stack, collecting id and value
 * across the begin, body and end callbacks in instance fields that begin overwrites for each
 * element. A value attribute takes precedence; the trimmed body text is used only when that
 * attribute is absent.
 */
package com.lantato.tvc.core.gui.theme.cfg;

import com.lantato.tvc.commons.digester.Rule;
import com.lantato.tvc.commons.lang.StringUtils;
import com.lantato.tvc.core.gui.theme.impl.ThemeImpl;
import com.lantato.tvc.log4j.Logger;

import org.xml.sax.Attributes;

public class SetPropertyRule extends Rule {

    private static final Logger logger = Logger.getLogger(SetPropertyRule.class);

    private String id;
    private String value;

    @Override
    public void begin(String namespace, String name, Attributes attributes) throws Exception {
        id = attributes.getValue("id");
        value = attributes.getValue("value");
    }

    @Override
    public void body(String namespace, String name, String text) throws Exception {
        if (value == null) {
            value = StringUtils.trim(text);
        }
    }

    @Override
    public void end(String namespace, String name) throws Exception {

        if (id == null) {
            logger.warn("no id attribute set!");
        } else {
            Object top = getDigester().peek();
            // Any other top object is skipped silently.
            if (top instanceof ThemeImpl) {
                ThemeImpl t = (ThemeImpl) top;
                t.setProperty(id, value);
            }
        }
    }
}
