/*
 * Registers one shared InquiryRule for the Code, Pattern, Format, SplitBy and Argument children of
 * an Inquiry element. The rule fills the XMLInquiryDef on top of the digester stack. Text elements
 * set the matching property, and blank text is skipped, so it never overwrites a value. Argument
 * elements take name and value attributes, fall back to body text for a missing value, and are
 * added when the element ends.
 */
package com.lantato.tvc.core.db.inquiry.xml;

import com.lantato.tvc.commons.digester.Digester;
import com.lantato.tvc.commons.digester.Rule;
import com.lantato.tvc.commons.digester.RuleSet;
import com.lantato.tvc.core.db.inquiry.DefaultFormat;
import com.lantato.tvc.core.util.StringUtils;

import org.xml.sax.Attributes;

public class XMLInquiryRuleSet implements RuleSet
{

    public String getNamespaceURI()
    {
        return null;
    }

    public void addRuleInstances(Digester digester)
    {
        Rule rule = new InquiryRule();
        digester.addRule("Inquiry/Code", rule);
        digester.addRule("Inquiry/Pattern", rule);
        digester.addRule("Inquiry/Format", rule);
        digester.addRule("Inquiry/SplitBy", rule);
        digester.addRule("Inquiry/Argument", rule);
    }

    private static final class InquiryRule extends Rule
    {
        /**
         * Per-Argument state. A single rule instance serves every element, so these fields carry
         * meaning only between begin and end of one Argument.
         */
        private String argName;
        private String argValue;

        @Override
        public void begin(String namespace, String name, Attributes attributes)
        {
            if("Argument".equals(name))
            {
                argName = attributes.getValue("name");
                argValue = attributes.getValue("value");
            }

        }

        @Override
        public void body(String namespace, String name, String text)
                throws Exception
        {
            if(StringUtils.isOnlyWhitespaceOrEmpty(text) == false)
            {
                XMLInquiryDef i = (XMLInquiryDef) getDigester().peek();
                if("Code".equals(name))
                {
                    i.setCode(text);
                }
                else if("Pattern".equals(name))
                {
                    i.setPattern(text);
                }
                else if("Format".equals(name))
                {
                    i.setFormat(new DefaultFormat(text));
                }
                else if("SplitBy".equals(name))
                {
                    i.setSplitBy(text);
                }
                else if("Argument".equals(name) && argValue == null)
                {
                    argValue = text;
                }
            }
        }

        @Override
        public void end(String namespace, String name) throws Exception
        {
            XMLInquiryDef i = (XMLInquiryDef) getDigester().peek();
            if("Argument".equals(name))
            {
                // An Argument with a blank name, or with neither a value attribute nor non-blank
                // text, is dropped without notice.
                if(!StringUtils.isOnlyWhitespaceOrEmpty(argName)
                        && argValue != null)
                    i.addArgument(argName, argValue);
                // Reset so the next Argument cannot inherit this one's name or value.
                argName = null;
                argValue = null;
            }
        }

    }

}
