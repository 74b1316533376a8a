/*
 * Assigns a bean property on the object at the top of the digester stack, taking the property name
 * from the element's "name" attribute and the value from its "value" attribute or, failing that,
 * its trimmed body text. The begin, body and end callbacks share this state in the instance
 * fields, and begin resets them for each element.
 */
package com.lantato.tvc.core.xml.digester.rules;

import com.lantato.tvc.commons.beanutils.PropertyUtils;
import com.lantato.tvc.commons.digester.Rule;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.log4j.Logger;

import org.xml.sax.Attributes;

/**
 * A <code>Rule</code> that sets a property of the object on the top of the digester stack.
 */
public class SetPropertyRule extends Rule {

    private static final Logger logger = Logger.getLogger(SetPropertyRule.class);
    private String property;
    private String value;

    @Override
    public void begin(final String namespace, final String name, final Attributes attributes) throws Exception {

        this.property = attributes.getValue("name");
        this.value = attributes.getValue("value");

    }

    @Override
    public void body(final String namespace, final String name, final String text) throws Exception {

        // The attribute wins over the body, so <Property name="x">  abc </Property> sets x to
        // "abc".
        if (value == null && text != null) {
            value = text.trim();
        }

    }

    @Override
    public void end(final String namespace, final String name) throws Exception {

        // A missing or blank name skips the assignment.
        if (!StringUtils.isOnlyWhitespaceOrEmpty(property)) {

            if (value != null) {

                final Object o = getDigester().peek();
                try {
                    PropertyUtils.setProperty(o, property, value);
                } catch (final Exception e) {
                    logger.warn("Unable to set property [property=" + property + ", value=" + value + ", target=" + o
                            + "]");
                }

            }

        }

    }

}
