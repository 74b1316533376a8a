/*
 * Expands ${...} macros in report text such as page headers, using values from the report. These
 * are user details from its context provider, its definition and source object, its creation time
 * in many formats, and its name. The static resolve builds a MacroParser with this resolver and,
 * when the report has a source object, a business object resolver for it. The parser then calls
 * resolve(name,bounds) for each macro. A Calendar set to the report's locale, time zone and
 * creation date supplies the single date fields.
 */
package com.lantato.tvc.reportgenerator.util;

import com.lantato.tvc.core.db.DateUtils;
import com.lantato.tvc.core.db.aef.macro.BusinessObjectMacroResolver;
import com.lantato.tvc.core.db.aef.macro.DefaultMacroBounds;
import com.lantato.tvc.core.db.aef.macro.MacroParser;
import com.lantato.tvc.core.db.aef.macro.MacroResolver;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.reportgenerator.ObjectRef;
import com.lantato.tvc.reportgenerator.Report;

import java.util.Calendar;

public class ReportMacroResolver implements MacroResolver
{	
	private final Report report;
	/**
	 * Fixed at construction to the creation time in the user's time zone, so date fields show when
	 * the report was created, not when the text is resolved.
	 */
	private final Calendar calendar;
	
	protected ReportMacroResolver(Report report)
	{
		if(report==null)throw new NullPointerException();
		this.report=report;
		this.calendar=Calendar.getInstance(report.getLocale());
		this.calendar.setTimeZone(report.getContextProvider().getTimeZone());
		this.calendar.setTime(report.getCreateDate());		
	}
	
	/**
	 * Returns null for empty or whitespace-only text without parsing it. The report resolver is
	 * added to the parser before the business object resolver.
	 */
	public static String resolve(Report r,String s)
	{
		if(StringUtils.isOnlyWhitespaceOrEmpty(s))return null;
		MacroParser p=new MacroParser();
		p.add(new ReportMacroResolver(r));
		if(r.hasSourceObject())
		{
			p.add(new BusinessObjectMacroResolver(r.getSourceObject().getId(),r.getLocale()));
		}
		return p.parse(s);
	}
    /**
     * Synchronized so that the shared Calendar is read by one thread at a time. Names not listed
     * here give null, as do definition or source object macros when that object is absent.
     */
    public synchronized String resolve(String macroName,MacroBounds bounds)
    {
    	String value=null;
    	if("USER".equals(macroName))
    	{
    		value=report.getContextProvider().getUserName();
    	}
    	else if("EMAIL".equals(macroName))
    	{
    		value=report.getContextProvider().getEmailAddress();
    	}
    	else if("USER-NAME".equals(macroName) || "USER_NAME".equals(macroName))
    	{
    		value=report.getContextProvider().getFullName();
    	}
    	else if("DEF-TYPE".equals(macroName))
    	{
    		ObjectRef def=report.getReportDef();
    		if(def!=null)
			{
    			value=def.getType(report.getLocale());
			}			
    	}
    	else if("DEF-NAME".equals(macroName))
    	{
    		ObjectRef def=report.getReportDef();
    		if(def!=null)
			{
    			value=def.getName();
			}			
    	}
    	else if("DEF-REV".equals(macroName))
    	{
    		ObjectRef def=report.getReportDef();
    		if(def!=null)
			{
    			value=def.getRevision();
			}			
    	}
    	else  if ("TYPE".equals(macroName))
    	{
    		ObjectRef ref=report.getSourceObject();
			if(ref!=null)return ref.getType(report.getLocale());
    	}
    	else  if ("NAME".equals(macroName))
    	{
			ObjectRef ref=report.getSourceObject();
    		if(ref!=null)return ref.getName();
    	}
    	else if("REV".equals(macroName))
    	{
			ObjectRef ref=report.getSourceObject();
			if(ref!=null)return ref.getRevision();
    	}
    	else if("STATE".equals(macroName) || "CURRENT".equals(macroName))
    	{
			ObjectRef ref=report.getSourceObject();
			if(ref!=null)return ref.getCurrent(report.getLocale());
    	}
    	else if("POLICY".equals(macroName))
    	{
			ObjectRef ref=report.getSourceObject();
			if(ref!=null)return ref.getPolicy(report.getLocale());
    	}
    	else if("DATE".equals(macroName))
    	{
    		// DATE uses the user's time zone, DATE-UTC shows the same instant in UTC, and
    		// DATE-MILLIS gives the epoch milliseconds.
    		value=DateUtilities.createdDateTime(report,true);
    	}
    	else if("DATE-UTC".equals(macroName))
    	{
    		value=DateUtilities.createdDateTime(report,false);
    	}
    	else if("DATE-MILLIS".equals(macroName))
    	{
    		value=Long.toString(report.getCreateDate().getTime());
    	}
    	else if("YEAR".equals(macroName))
    	{
    		value=getDateProperty(Calendar.YEAR);
    	}
    	else if("MONTH".equals(macroName))
    	{
    		value=getDateProperty(Calendar.MONTH);
    	}
    	else if("DAY".equals(macroName))
    	{
    		value=getDateProperty(Calendar.DATE);
    	}
    	else if("HOUR".equals(macroName))
    	{
    		value=getDateProperty(Calendar.HOUR_OF_DAY);
    	}
    	else if("MINUTE".equals(macroName))
    	{
    		value=getDateProperty(Calendar.MINUTE);
    	}
    	else if("SECONDS".equals(macroName))
    	{
    		value=getDateProperty(Calendar.SECOND);
    	}
    	else if("WEEK-OF-YEAR".equals(macroName))
    	{
    		value=getDateProperty(Calendar.WEEK_OF_YEAR);
    	}
    	else if("WEEK-OF-MONTH".equals(macroName))
    	{
    		value=getDateProperty(Calendar.WEEK_OF_MONTH);
    	}
    	else if("ISO-DATE".equals(macroName))
    	{
    		value=DateUtils.formatISO8601Date(report.getCreateDate());
    	}
    	else if("ISO-DATE-TIME".equals(macroName))
    	{
    		value=DateUtils.formatISO8601DateTime(report.getCreateDate());
    	}
    	else if("LOCALIZED-DATE".equals(macroName))
    	{
    		value=DateUtils.formatForDisplay(report.getCreateDate(),report.getLocale());
    	}
    	else if("REPORT-NAME".equals(macroName))
    	{
    		return report.getName();
    	}
    	
    	return value;
    }
	/**
	 * Formats one Calendar field, adding a leading zero below ten. Calendar months are zero-based,
	 * so March, stored as 2, becomes "03", while a four-digit year is kept as it is.
	 */
	private String getDateProperty(int field)
	{
		int i=calendar.get(field);
		if(field==Calendar.MONTH)i++;
		String value=Integer.toString(i);
		if(value.length()==1)return "0"+value;
		return value;
	}	    
    /**
     * Any name inside ${ and } counts as recognized, whatever it is; matching names to values
     * happens in resolve.
     */
    public boolean isRecognizedMacro(String macroName,MacroBounds bounds)
    {
    	return bounds.isIdentical(BOUNDS[0]);
    }
    public MacroBounds[] getBounds()
    {
        return BOUNDS;
    }
    /**
     * The only bounds this resolver handles; isRecognizedMacro compares against them.
     */
    private static final MacroBounds[] BOUNDS=new MacroBounds[]{new DefaultMacroBounds("${","}")};
}
