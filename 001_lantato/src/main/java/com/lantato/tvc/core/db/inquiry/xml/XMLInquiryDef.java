/*
 * Inquiry definition read from an XML resource. It extends AbstractInquiryDef with a last-modified
 * stamp for the resource cache and an optional split string. It evaluates by passing its code,
 * split string, pattern and format text to PatternToFormatMapperEnumeration.evaluate.
 */
package com.lantato.tvc.core.db.inquiry.xml;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.inquiry.AbstractInquiryDef;
import com.lantato.tvc.core.db.inquiry.Inquiry;
import com.lantato.tvc.core.util.cache.loader.ResourceSource;

import java.util.Date;
import java.util.Enumeration;
import java.util.Map;

public class XMLInquiryDef extends AbstractInquiryDef implements ResourceSource
{
    private final Date lastModified;
    private String splitBy;

    public XMLInquiryDef(String name)
    {
        this(name, null);
    }

    /**
     * @param name
     * @param lastModified Time stamp of last modification, may be
     *            <code>null</code>
     */
    public XMLInquiryDef(String name, Date lastModified)
    {
        super(name);
        this.lastModified = lastModified;
    }

    public Date getResourceLastModified()
    {
        return lastModified;
    }

    public String getSplitBy()
    {
        return splitBy;
    }

    public void setSplitBy(String splitBy)
    {
        // Guarded by ensureModifiable; XMLLoader.initialize calls makeReadOnly on each loaded
        // definition.
        ensureModifiable();
        this.splitBy = splitBy;
    }

    public Enumeration<String> evaluate(Inquiry inquiry, Map<String, String> env)
            throws TVCException
    {
        return PatternToFormatMapperEnumeration.evaluate(getCode(), splitBy,
                getPattern(), getFormat().getFormat(), env);
    }

}
