/*
 * Serializes report meta-data as XML: runtime properties about the user and the creation time,
 * every report setting, and, for each source object, its basic fields, files, attributes and any
 * custom selects configured under "meta.select." settings. writeData drives the sequence in that
 * order, all through one XMLWriter whose currently open element receives the output. Object data
 * comes from a single query built from the custom selects, the Basic selects and the file and
 * attribute statements. Each write method then reads its own keys from the shared
 * BusinessObjectWithSelect, and labels and values are localized through AEFUtils lookups for the
 * report locale.
 */
package com.lantato.tvc.reportgenerator.xml;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.AttributeUtils;
import com.lantato.tvc.core.db.BusinessObjectUtils;
import com.lantato.tvc.core.db.DateUtils;
import com.lantato.tvc.core.db.SelectUtils;
import com.lantato.tvc.core.db.aef.AEFUtils;
import com.lantato.tvc.core.db.aef.macro.SelectExpressionMacroResolver;
import com.lantato.tvc.core.db.model.AttributeInfo;
import com.lantato.tvc.core.db.select.Statement;
import com.lantato.tvc.core.html.io.XMLWriter;
import com.lantato.tvc.core.util.CollectionUtils;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.log4j.Logger;
import com.lantato.tvc.reportgenerator.DataExtractorCtx;
import com.lantato.tvc.reportgenerator.ObjectRef;
import com.lantato.tvc.reportgenerator.Report;

import java.io.IOException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import matrix.db.BusinessObjectWithSelect;
import matrix.db.BusinessObjectWithSelectList;
import matrix.util.StringList;

public class DefaultMetaGenerator implements MetaGenerator {

	private static final String ATTR_ELEMENT 	= "attr";
	private static final String BASIC_ELEMENT 	= "basic";
	private static final String FILE_ELEMENT 	= "file";
	private static final String FILES_ELEMENT 	= "files";
	private static final String SELECT_ELEMENT 	= "select";
	private static final String VALUE_ELEMENT 	= "value";
	
	private static final String KEY_ATTR 		= "key";
	private static final String VALUE_ATTR 		= "value";
	private static final String LOCALIZED_KEY_ATTR = "localizedKey";
	private static final String SYMNAME_ATTR 	= "symbolicName";
	private static final String RT_PROP_ELEMENT = "rt-property";
	private static final String FORMAT_ATTR 	= "format";
	private static final String FILENAME_ATTR 	= "name";
	private static final String FILESIZE_ATTR 	= "size";
	
	/**
	 * Standard object fields written as basic elements; each constant's select serves both to
	 * query the object and as the key in the output.
	 */
	public enum Basic {
		ID("id"),
		TYPE("type"),
		NAME("name"),
		REVISION("revision"),
		CURRENT("current"),
		DESCRIPTION("description"),
		POLICY("policy"),
		VAULT("vault"),
		OWNER("owner"),
		LOCKED("locked"),
		LOCKER("locker"),
		ORIGINATED("originated"),
		MODIFIED("modified");
		
		private final String select;
		
		private Basic (String select)
		{
			this.select = select;
		}
		
		/**
		 * Only these two are written through XMLSerializerUtils.writeDateValue instead of as plain
		 * text.
		 */
		public boolean isDate ()
		{
			return (this == Basic.MODIFIED || this == Basic.ORIGINATED);
		}
		
		public String getLocalizedKey (Locale l)
		{
			return AEFUtils.getLocalizedBasicName (select, l);
		}
		
		public String getSelect ()
		{
			return select;
		}
		
		/**
		 * Localizes the value read with the given select, which may reach a related object through
		 * a path. Returns null for fields with no localized form and when the select returned
		 * nothing, so callers fall back to the raw value.
		 */
		public String localize (Locale locale, String select, BusinessObjectWithSelect value)
		{
			String selectedValue = value.getSelectData (select);
			if (selectedValue != null) {
				switch (this) {
				case TYPE:
					return AEFUtils.getLocalizedTypeName (selectedValue, locale);
				case CURRENT: {
					// The state is localized against the policy of the same object: for
					// "from.current" the trailing "current" is cut off and "policy" appended,
					// giving "from.policy", which must also have been selected.
					String policySelect = select.substring (0, select.length() - CURRENT.select.length()) + POLICY.select;
					return AEFUtils.getLocalizedStateName (value.getSelectData (policySelect), selectedValue, locale);
				}
				case POLICY:
					return AEFUtils.getLocalizedPolicyName (selectedValue, locale);
				case VAULT:
					return AEFUtils.getLocalizedVaultName (selectedValue, locale);
				default:
					break;
				}
			}
			return null;
		}
		
		public static String getLocalizedValue (Locale locale, String select, BusinessObjectWithSelect value)
		{
			Basic basic = resolve (select);
			if (basic != null) {
				return basic.localize (locale, select, value);
			} else {
				return null;
			}
		}
		
		/**
		 * Matches only the text after the last dot, so "from.type" resolves to TYPE; returns null
		 * when no constant matches.
		 */
		public static Basic resolve (String select)
		{
			int i = select.lastIndexOf ('.');
			if (i != -1) {
				select = select.substring (i + 1);
			}
			for (Basic b : values()) {
				if (select.equals (b.select)) {
					return b;
				}
			}
			return null;
		}

		@Override
		public String toString() {
			return select;
		}
	}
	
	/**
	 * Shared instance; the class holds no instance fields.
	 */
	private static final DefaultMetaGenerator INSTANCE = new DefaultMetaGenerator();
	
	protected static final Logger logger = Logger.getLogger (DefaultMetaGenerator.class);
	
	public static DefaultMetaGenerator defaultInstance ()
	{
		return INSTANCE;
	}
	
	public DefaultMetaGenerator ()
	{
		super ();
	}
	
	public void writeData (DataExtractorCtx ctx) throws IOException
	{
		writeData (ctx.getXMLWriter(), ctx.getReport());
	}
	
	/**
	 * The three parts are written in this order as siblings under the writer's current element.
	 */
	public void writeData (XMLWriter writer, Report report) throws IOException
	{
		appendRuntimeData (writer, report);
		appendConvProps (writer, report);
		addSourceObjects (writer, report);
	}
	
	/**
	 * Writes nothing when the report has no source objects. A TVCException during selection or
	 * writing is logged, and the remaining object data is skipped.
	 */
	protected void addSourceObjects (XMLWriter writer, Report report)
	{
		if (report.hasSourceObject()) {
			try {
				List <String> objectIds = new ArrayList<String>();
				for (Iterator <ObjectRef> itr = report.getSourceObjects(); itr.hasNext();) {
					objectIds.add (itr.next().getId());
				}
				
				List <String> selects = new ArrayList<String>();
				// Keys are the resolved select statements; values are the names written as key
				// attributes.
				Map <String, String> customSelects = getCustomSelects (report);
				for (String select : customSelects.keySet()) {
					selects.add (select);
					// the policy is needed to localize the state name
					if (select.endsWith ("current")) {
						// For example, "to[X].from.current" also adds "to[X].from.policy".
						selects.add (select.substring (0, select.length() - Basic.CURRENT.getSelect().length()) + Basic.POLICY.getSelect());	
					}
				}
				for (Basic basic : Basic.values()) {
					selects.add (basic.getSelect());
				}
				// Attribute and file statements are selected for every object so writeAttributes
				// and writeFileInformation can read them from the same result.
				selects.add (Statement.ATTRIBUTE_VALUE.getStatement());
				selects.add (Statement.FORMAT_FILE_FORMAT.getStatement());
				selects.add (Statement.FORMAT_FILE_NAME.getStatement());
				selects.add (Statement.FORMAT_FILE_SIZE.getStatement());
				
				if (logger.isDebugEnabled()) {
					logger.debug (String.format ("About to select data from %d object(s) [selects={%s}]", objectIds.size(), StringUtils.concat (selects, ",")));	
				}
				
				// One query covers all objects; the objects are written in the order of this
				// result list.
				BusinessObjectWithSelectList bowsl = BusinessObjectUtils.select (StringUtils.toStringArray (objectIds), StringUtils.toStringList (selects));
				int count = bowsl.size();
				
				// Results are read afterwards by the statements with their where clauses stripped;
				// two statements that differ only in their where clause collapse into one entry.
				customSelects = removeWhereClauses (customSelects);
				
				for (int i = 0; i < count; i++) {
					BusinessObjectWithSelect bows = bowsl.getElement (i);
					String id = bows.getSelectData ("id");
					
					// With a single object, its data sits directly under the parent element; only
					// when there are several does each get its own object element tagged with the
					// id.
					if (count > 1) {
						writer.startElement ("object");
						writer.addAttribute ("id", id);
					}
					
					writeBasicInformation (writer, report.getLocale(), bows);
					writeFileInformation (writer, report.getLocale(), bows);
					writeAttributes (writer, report.getLocale(), bows);
					
					writeOtherInformation (writer, report.getLocale(), bows, customSelects);
					
					if (count > 1) {
						writer.endElement();
					}
				}
				
			} catch (TVCException tvce) {
				logger.error ("Got exception during data retreival (meta-generator)", tvce);
			}
		}
	}
	
	/**
	 * Writes an attr element for every returned select key of the form attribute[...] or
	 * attribute[...].value, using only its first value; keys of other forms are skipped.
	 */
	protected void writeAttributes (XMLWriter writer, Locale locale, BusinessObjectWithSelect bows) throws TVCException
	{
		for (Iterator <String> itr = bows.getSelectKeys().iterator(); itr.hasNext();) {
			String selectKey = itr.next();
			String attributeName = parseAttributeName (selectKey);
			if (attributeName != null) {
				writeAttribute (writer, attributeName, bows.getSelectDataList (selectKey).get(0).toString(), locale);
			}
		}
	}
	
	/**
	 * Each select element receives the data type and the full value list that the query returned
	 * for its statement.
	 */
	private void writeOtherInformation (XMLWriter writer, Locale locale, BusinessObjectWithSelect bows, Map <String, String> customSelects) throws TVCException
	{
		for (Map.Entry<String, String> entry : customSelects.entrySet()) {
			addCustom (writer, bows, entry.getKey(), AttributeUtils.translateFromMatrixType (bows.getSelectDataType (entry.getKey())), entry.getValue(), bows.getSelectDataList (entry.getKey()), locale);	
		}
	}
	
	private void writeBasicInformation (XMLWriter writer, Locale locale, BusinessObjectWithSelect bows)
	{
		for (Basic basic : Basic.values()) {
			// The basic select doubles as the output key and as the lookup for both the raw and
			// the localized value.
			write (writer, locale, basic.getSelect(), basic.getLocalizedKey (locale), bows.getSelectData (basic.getSelect()), basic.localize (locale, basic.getSelect(), bows), basic.isDate());
		}
	}
	
	/**
	 * Dates go through XMLSerializerUtils.writeDateValue and ignore the localized text. Other
	 * values keep the raw value in the value attribute and show the localized text, or the raw
	 * value when there is none.
	 */
	protected void write (XMLWriter writer, Locale locale, String key, String localizedKey, String real, String localized, boolean isDate)
	{
		writer.startElement (BASIC_ELEMENT);
		writer.addAttribute (KEY_ATTR, key);
		if (localizedKey != null) {
			writer.addAttribute (LOCALIZED_KEY_ATTR, localizedKey);	
		}
		
		if (isDate){
			XMLSerializerUtils.writeDateValue (writer, locale, real);
		} else {
			writer.addAttribute (VALUE_ATTR, real);
			if (localized != null) {
				writer.addText (localized);	
			} else {
				writer.addText (real);
			}
		}
		
		writer.endElement();	
	}
	
	/**
	 * The three lists are read index by index, so names and sizes must hold at least as many
	 * entries as formats. Entries with a blank format are skipped, but the files element is still
	 * written whenever the format list is non-empty.
	 */
	private void writeFileInformation (XMLWriter writer, Locale locale, BusinessObjectWithSelect bows)
	{
		StringList formats 	= bows.getSelectDataList (Statement.FORMAT_FILE_FORMAT.getStatement());
		StringList names 	= bows.getSelectDataList (Statement.FORMAT_FILE_NAME.getStatement());
		StringList sizes 	= bows.getSelectDataList (Statement.FORMAT_FILE_SIZE.getStatement());
		
		if (!CollectionUtils.isEmpty (formats)) {
			writer.startElement (FILES_ELEMENT);
			for (int i = 0; i < formats.size(); i++) {
				String format 	= (String) formats.get (i);
				String name 	= (String) names.get (i);
				String size 	= (String) sizes.get (i);
				if (!StringUtils.isOnlyWhitespaceOrEmpty (format)) {
					writer.startElement (FILE_ELEMENT);
					writer.addAttribute (FORMAT_ATTR, format);
					writer.addAttribute (FILENAME_ATTR, name);
					writer.addAttribute (FILESIZE_ATTR, size);
					writer.endElement();
				}	
			}
			writer.endElement();
		}
	}
	
	/**
	 * Writes one select element keyed by the configured name. The statement is reduced to its last
	 * path segment to find an attribute name or a Basic field, which supplies the localized key.
	 */
	@SuppressWarnings("unchecked")
	protected void addCustom (XMLWriter w, BusinessObjectWithSelect bows, String selectStatement, int dataType, String name, List <String> values, Locale locale) throws TVCException
	{
		w.startElement (SELECT_ELEMENT);
		w.addAttribute (KEY_ATTR, name);
		
		String localizedKey = null;
		String select = selectStatement;
		
		// ".value" is six characters, so "to[R].from.attribute[Weight].value" becomes
		// "to[R].from.attribute[Weight]" and, after the last dot, "attribute[Weight]".
		if (select.endsWith (".value")) {
			select = select.substring (0, select.length() - 6);
		}
		
		int lastDot = select.lastIndexOf ('.');
		if (lastDot != -1) {
			select = select.substring (lastDot + 1);
		}
		
		String attributeName = parseAttributeName (select);
		
    	List <String> choices = null;
    	
    	Basic basic = null;
    	
    	// An attribute brings its range choices so that range values can be localized; otherwise a
    	// Basic field is tried, and for other selects neither applies.
    	if (attributeName != null) {
    		localizedKey = AEFUtils.getLocalizedAttributeName (attributeName, locale);
    		AttributeInfo ai = AttributeInfo.getInstance (attributeName);
    		choices = ai.getChoices();
    	} else {
    		basic = Basic.resolve (select);
    		if (basic != null) {
    			localizedKey = basic.getLocalizedKey (locale);
    		}
    	}
    	
    	if (localizedKey != null) {
    		w.addAttribute (LOCALIZED_KEY_ATTR, localizedKey);	
    	}
    	
    	// A null list still yields an empty select element carrying its keys.
    	if (values != null) {
	    	for (int i = 0; i < values.size(); i++) {
	    		w.startElement (VALUE_ELEMENT);
	    		
	    		String value = (String) values.get (i);
	    		// data type 2 is a date
	    		if (dataType == 2) {
	    			XMLSerializerUtils.writeDateValue (w, locale, value);
	    		} else {
	    			if (value != null) {
	    				String localized = null;
	    				// Only attributes with a range get a localized range name; basic selects
	    				// are localized through the full select, on the object its path reaches.
	    				if (choices != null && !choices.isEmpty()) {
	        				localized = AEFUtils.getLocalizedRangeName (attributeName, value, locale);
	        			} else if (basic != null){
	        				// The full statement is passed so that a path such as "from.current"
	        				// reads the related object's data.
	        				localized = basic.localize (locale, selectStatement, bows);
	        			}
	    				
	    				if (localized != null) {
	    					w.addAttribute (VALUE_ATTR, value);
	    					w.addText (localized);	
	    				} else {
	    					w.addText (value);
	    				}
	    			}
	    		}
	    		
	    		w.endElement();
	    	}
    	}
    	
    	w.endElement();
	}
	
	/**
	 * Any failure while looking up or writing the attribute is logged, with the stack trace only
	 * at debug level. The attribute is then dropped without stopping the others.
	 */
	protected void writeAttribute (XMLWriter w, String name, String value, Locale locale) throws TVCException
	{
		try {
			AttributeInfo ai = AttributeInfo.getInstance (name);
			List <String> choices = ai.getChoices();
			
			String localized = null;
			if (choices != null && !choices.isEmpty()) {
				localized = AEFUtils.getLocalizedRangeName (name, value, locale);
			}
			
			String symname 		= ai.getSymbolicName();
	    	String localizedKey = AEFUtils.getLocalizedAttributeName (name, locale);
	    	
			w.startElement (ATTR_ELEMENT).addAttribute (KEY_ATTR, name);
			if (symname != null) {
				w.addAttribute (SYMNAME_ATTR, symname);	
			}
			if (localizedKey != null) {
				w.addAttribute (LOCALIZED_KEY_ATTR, localizedKey);	
			}
			
			// attribute type 2 is a date
			if (ai.getType() == 2) {
				XMLSerializerUtils.writeDateValue (w, locale, value);
			} else {
				// A null non-date value leaves the attr element with only its key attributes.
				if (value != null) {
					w.addAttribute (VALUE_ATTR, value);
					if (localized != null) {
						w.addText (localized);	
					} else {
						w.addText (value);
					}
				}
			}
			w.endElement();	
			
		} catch (Exception e) {
			String msg = String.format ("Unable to serialize attribute information [attribute=%s]", name);
			if (logger.isDebugEnabled()) {
				logger.debug (msg, e);	
			} else {
				logger.warn (msg);
			}
		}
	}
	
	/**
	 * Collects settings named "meta.select.<name>": "meta.select.owner" with value "owner" maps
	 * the statement, after macro resolution, to "owner". A statement shared by two settings keeps
	 * only one of the names.
	 */
	protected Map <String, String> getCustomSelects (Report report)
	{
		Map <String, String> m = new HashMap<String, String>();
		for (Iterator <String> iterator = report.getSettings().getSettingNames(); iterator.hasNext();) {
			String key = (String) iterator.next();
			String PREFIX = "meta.select.";
			if (key.startsWith (PREFIX)) {
				String name = key.substring (PREFIX.length());
				String stmt = report.getSettings().getSetting (key);
				
				if (stmt != null) {
					m.put (SelectExpressionMacroResolver.parse (stmt), name);	
				}
			}
		}
		return m;
	}

	protected void appendRuntimeData (XMLWriter w, Report r)
	{
		addRTProperty (w, "user", r.getContextProvider().getUserName());
		addRTProperty (w, "fullname", r.getContextProvider().getFullName());
		addRTProperty (w, "email", r.getContextProvider().getEmailAddress());
		addRTProperty (w, "reportName", r.getName());
		
		// The same instant is written twice: first with ".utc"-suffixed keys in UTC, then with
		// plain keys in the user's time zone. Setting the zone changes the calendar's fields, not
		// its time.
		Locale l = r.getLocale();
		Calendar c = Calendar.getInstance (l);
		c.setTimeZone (DateUtils.utc());
		c.setTime (r.getCreateDate());
		
		addDateProperties (w, c, l, ".utc");
		
		c.setTimeZone (r.getContextProvider().getTimeZone());
		addDateProperties (w, c, l, "");
	}
	
	/**
	 * Calendar months are zero-based, hence the +1; numeric fields are padded to two digits.
	 */
	private void addDateProperties (XMLWriter w, Calendar c, Locale l, String suffix)
	{
		String year = String.valueOf (c.get(Calendar.YEAR));
		String month = twoDigits (c.get(Calendar.MONTH) + 1);
		String day = twoDigits (c.get(Calendar.DAY_OF_MONTH));
		String hour = twoDigits (c.get(Calendar.HOUR_OF_DAY));
		String minute = twoDigits (c.get(Calendar.MINUTE));
		String second = twoDigits (c.get(Calendar.SECOND));
		
		addRTProperty (w, "year" + suffix, year);
		addRTProperty (w, "month" + suffix, month);
		addRTProperty (w, "day" + suffix, day);
		addRTProperty (w, "week_of_year" + suffix, twoDigits (c.get(Calendar.WEEK_OF_YEAR)));
		addRTProperty (w, "week_of_month" + suffix, twoDigits (c.get(Calendar.WEEK_OF_MONTH)));
		// "time" and "time.medium" carry the same medium-style value.
		addRTProperty (w, "time" + suffix, formatTime (DateFormat.MEDIUM, c, l));
		addRTProperty (w, "time.short" + suffix, formatTime (DateFormat.SHORT, c, l));
		addRTProperty (w, "time.medium" + suffix, formatTime (DateFormat.MEDIUM, c, l));
		addRTProperty (w, "time.full" + suffix, formatTime (DateFormat.FULL, c, l));
		addRTProperty (w, "time.iso" + suffix, hour + ":" + minute + ":" + second);
		addRTProperty (w, "hour" + suffix, hour);
		addRTProperty (w, "minute" + suffix, minute);
		addRTProperty (w, "second" + suffix, second);
		addRTProperty (w, "date.localized" + suffix, DateUtils.format (c.getTime(), c.getTimeZone(), l));
		addRTProperty (w, "date.iso" + suffix, DateUtils.formatISO8601Date (c.getTime(), c.getTimeZone()));
		addRTProperty (w, "dateTime.iso" + suffix, DateUtils.formatISO8601DateTime (c.getTime(), c.getTimeZone()));
	}
	
	/**
	 * The formatter takes the calendar's zone so the time matches the other fields written with
	 * the same suffix.
	 */
	private static String formatTime (int style, Calendar c, Locale l)
	{
		DateFormat df = DateFormat.getTimeInstance (style, l);
		df.setTimeZone (c.getTimeZone());
		return df.format (c.getTime());
	}
	
	/**
	 * Echoes every setting as a runtime property. Names ending in ".xml" are written unescaped, so
	 * their value goes in as XML markup.
	 */
	protected void appendConvProps (XMLWriter w, Report r)
	{
		for (Iterator <String> itr = r.getSettings().getSettingNames(); itr.hasNext();) {
			String name = (String) itr.next();
			String value = r.getSettings().getSetting (name);
			if (value != null) {
				addRTProperty (w, name, value, !name.endsWith (".xml"));	
			}
		}
	}
	
	/**
	 * Pads only values below 10: 7 gives "07", while 12 stays "12".
	 */
	private String twoDigits (int i)
	{
		return (i < 10 ? "0" : "") + Integer.toString (i);	
	}
	
	protected void addRTProperty (XMLWriter w, String key, String value)
	{
		addRTProperty (w, key, value, true);
	}
	
	/**
	 * A null value writes an empty element carrying only the key.
	 */
	protected void addRTProperty (XMLWriter w, String key, String value, boolean escape)
	{
		w.startElement (RT_PROP_ELEMENT);
		w.addAttribute (KEY_ATTR, key);
		if (value != null) {
			w.addText (value, escape);	
		}
		w.endElement();
	}
	
	/**
	 * "attribute[" is ten characters and "].value" seven, so both "attribute[Weight].value" and
	 * "attribute[Weight]" give "Weight"; anything else gives null.
	 */
	private static String parseAttributeName (String select)
	{
		if (select.startsWith ("attribute[")) {
			if (select.endsWith ("].value")) {
				return select.substring (10, select.length() - 7); 
			} else if (select.endsWith ("]")){
				return select.substring (10, select.length() - 1); 
			}
		}
		return null;
	}
	
	/**
	 * Builds a new map and leaves the argument untouched.
	 */
	private static Map <String, String> removeWhereClauses (Map <String, String> selects)
	{
		Map <String, String> ret = new HashMap<String, String>(selects.size());
		for (Map.Entry<String, String> entry : selects.entrySet()) {
			ret.put (SelectUtils.removeWhereClause (entry.getKey()), entry.getValue());	
		}
		return ret;
	}
}
