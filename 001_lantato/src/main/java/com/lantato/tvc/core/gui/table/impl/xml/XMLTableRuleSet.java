/*
 * Registers digester rules that fill an XML table definition: display names and an evaluator class
 * read from the Table element's children are set on the object at the top of the digester stack.
 * Column parsing is handed to a separate rule set added to the same digester. Both rules here act
 * only when that top object is an updatable table definition, so they rely on an earlier rule
 * having pushed one.
 */
package com.lantato.tvc.core.gui.table.impl.xml;

import com.lantato.tvc.commons.digester.Digester;
import com.lantato.tvc.commons.digester.Rule;
import com.lantato.tvc.commons.digester.RuleSet;
import com.lantato.tvc.core.db.table.evaluator.Evaluator;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.core.xml.digester.rules.MultilingualRule;
import com.lantato.tvc.log4j.Logger;

import java.util.Locale;

public class XMLTableRuleSet implements RuleSet
{

    private static final Logger logger = Logger
            .getLogger(XMLTableRuleSet.class);

    @Override
    public String getNamespaceURI()
    {
        return null;
    }

    @Override
    public void addRuleInstances(Digester digester)
    {
        digester.addRule("Table/DisplayName", new AddDisplayNameRule());
        digester.addRule("Table/Evaluator", new SetEvaluatorRule());
        // Column rules are added to this same digester, so they share its object stack with the
        // rules above.
        digester.addRuleSet(new XMLTableColumnRuleSet());
    }

    private static class SetEvaluatorRule extends Rule
    {

        @Override
        public void body(String namespace, String name, String text)
        {
            // Whitespace around the element body is trimmed, and a null or blank body leaves the
            // current evaluator untouched.
            String className = text != null ? text.trim() : null;
            if (StringUtils.isOnlyWhitespaceOrEmpty(className))
            {
                return;
            }

            Object top = getDigester().peek();
            if (top instanceof XMLTableDef.UpdatableXMLTableDef)
            {
                XMLTableDef.UpdatableXMLTableDef table = (XMLTableDef.UpdatableXMLTableDef) top;
                try
                {
                    // The class must load by name and have an accessible no-argument constructor.
                    // A class that loads but is not an Evaluator is dropped without any log entry,
                    // while load or construction failures are logged as warnings and parsing
                    // continues.
                    Class<?> clazz = Class.forName(className);
                    Object instance = clazz.newInstance();
                    if (instance instanceof Evaluator)
                    {
                        table.setEvaluator((Evaluator) instance);
                    }
                }
                catch (Exception e)
                {
                    logger.warn(
                            "The specified class is not a valid evaluator [class="
                                    + className + "]");
                }
            }
        }

    }

    private static class AddDisplayNameRule extends MultilingualRule
    {

        @Override
        public void setText(Locale locale, String text)
        {
            Object top = getDigester().peek();
            if (top instanceof XMLTableDef.UpdatableXMLTableDef)
            {
                XMLTableDef.UpdatableXMLTableDef table = (XMLTableDef.UpdatableXMLTableDef) top;
                // A null locale sets the fallback display name, and any other locale adds a
                // localized one.
                if (locale != null)
                {
                    table.addDisplayName(text, locale);
                }
                else
                {
                    table.setDefaultDisplayName(text);
                }
            }
        }

    }

}
