/*
 * Resource loader for the "inquiry" type. It creates an XMLInquiryDef for each resource from its
 * name and last-modified time, and supplies XMLInquiryRuleSet as its parsing rules. Its initialize
 * step makes the definition read-only.
 */
package com.lantato.tvc.core.db.inquiry.xml;

import com.lantato.tvc.commons.digester.RuleSet;
import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.res.DefaultResourceDefType;
import com.lantato.tvc.core.res.ResourceDefType;
import com.lantato.tvc.core.util.cache.loader.ResourceSource;
import com.lantato.tvc.core.util.cache.loader.XMLResourceLoader;

import java.util.Date;

public class XMLLoader extends XMLResourceLoader
{
    private static final ResourceDefType TYPE = new DefaultResourceDefType(
            "inquiry");

    public XMLLoader()
    {
        super(TYPE);
    }

    public RuleSet getRuleSet()
    {
        return new XMLInquiryRuleSet();
    }

    /**
     * The cast expects objects made by createObject.
     */
    @Override
    protected void initialize(ResourceSource object) throws TVCException
    {
        ((XMLInquiryDef) object).makeReadOnly();
    }

    public ResourceSource createObject(String name, Date lastModified)
    {
        return new XMLInquiryDef(name, lastModified);
    }

}
