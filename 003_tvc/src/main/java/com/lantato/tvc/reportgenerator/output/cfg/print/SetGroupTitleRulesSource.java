/*
 * Supplies a digester rule that copies locale-specific title attributes onto the Group currently
 * on top of the digester stack, calling setTitle once per locale.
 */
package com.lantato.tvc.reportgenerator.output.cfg.print;

import com.lantato.tvc.commons.digester.Digester;
import com.lantato.tvc.commons.digester.xmlrules.DigesterRulesSource;
import com.lantato.tvc.core.xml.digester.rules.MultilingualAttributeRule;

import java.util.Locale;

public class SetGroupTitleRulesSource implements DigesterRulesSource {

    public void getRules(Digester digester) {
        digester.addRule("", new SetGroupTitleRule());
    }

    private static class SetGroupTitleRule extends MultilingualAttributeRule {

        public void setAttributeValue(Locale locale, String attributeName, String attributeValue) {
            // Only the title attribute is handled; values of all other attributes are ignored.
            if ("title".equals(attributeName)) {
                Object top = getDigester().peek();
                // If the object on top of the stack is not a Group, the title value is dropped.
                if (top instanceof Group) {
                    Group g = (Group) top;
                    g.setTitle(attributeValue, locale);
                }
            }
        }
    }
}
