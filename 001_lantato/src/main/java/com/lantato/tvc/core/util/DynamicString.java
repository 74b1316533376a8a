/*
 * Builds a text value from an ordered list of parts: constants, object basics, attributes, select
 * expressions, the current user and the current date. Parts are concatenated in insertion order
 * when the string is evaluated. Before evaluation, each part reports the select statements it
 * needs. getValue(objectId) gathers those statements, runs one object select and wraps the result
 * in DefaultObjectBasedInput, which localizes and formats each value. Without an object,
 * DefaultInput supplies only the user name and the time. initialize builds the parts from XML
 * child elements in document order.
 */
package com.lantato.tvc.core.util;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.BasicUtils;
import com.lantato.tvc.core.db.BusinessObjectUtils;
import com.lantato.tvc.core.db.SelectUtils;
import com.lantato.tvc.core.db.aef.AEFUtils;
import com.lantato.tvc.core.db.aef.macro.ParsedStatement;
import com.lantato.tvc.core.db.aef.naming.Naming;
import com.lantato.tvc.core.db.model.AttributeInfo;
import com.lantato.tvc.core.db.transaction.TxManager;
import com.lantato.tvc.core.gui.table.impl.BooleanValueFormat;
import com.lantato.tvc.core.gui.table.impl.DateValueFormat;
import com.lantato.tvc.core.gui.table.impl.IntValueFormat;
import com.lantato.tvc.core.gui.table.impl.RealValueFormat;
import com.lantato.tvc.core.gui.table.impl.StringValueFormat;
import com.lantato.tvc.core.gui.table.impl.ValueFormat;
import com.lantato.tvc.core.xml.stax.XMLException;
import com.lantato.tvc.core.xml.stax.XMLReadable;
import com.lantato.tvc.core.xml.stax.XMLReader;
import com.lantato.tvc.log4j.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import matrix.db.BusinessObjectWithSelect;
import matrix.util.StringList;

/**
 * A class which represents a string which may have dynamic parts, i.e.
 * parts which are not static and instead refers to current system time or 
 * is taken from such dynamic parts as basic fields or selects.
 * 
 */
public class DynamicString implements XMLReadable {
	
	private static final Logger logger = Logger.getLogger(DynamicString.class);
	
	/**
	 * Kept in insertion order, which is the order getValue and toString concatenate them in.
	 */
	private final List<Part> parts = new ArrayList<Part>();
	
	/**
	 * Constructs an empty dynamic string.
	 */
	public DynamicString() {
	}
	
	/**
	 * Constructs a dynamic string with a single const part.
	 * @param s constant string
	 */
	public DynamicString(String s) {
		addPart(new Const(s));
	}
	
	/**
	 * Adds a const string part.
	 * @param string constant string
	 */
	public void addString(String string) {
		addPart(new Const(string));
	}
	
	/**
	 * Adds a basic read from system. If the name is empty the part will be ignored.
	 * @param name basic name
	 */
	public void addBasic(String name) {
		if (!StringUtils.isOnlyWhitespaceOrEmpty(name)) {
			addPart(new Basic(name));
		}
	}
	
	public void addSelect(String statement) {
		if (!StringUtils.isOnlyWhitespaceOrEmpty(statement)) {
			// Blank statements are ignored; otherwise the statement produced by ParsedStatement is
			// stored, not the raw text.
			addPart(new Select(new ParsedStatement(statement).get().getStatement()));
		}
	}
	
	public void addAttribute(String name) throws TVCException {
		if (!StringUtils.isOnlyWhitespaceOrEmpty(name)) {
			// The Attribute constructor resolves the name and may throw TVCException, which
			// propagates to the caller.
			addPart(new Attribute(name));
		}
	}
	
	public void addCurrentUser() {
		addPart(new CurrentUser());
	}
	
	public void addDate(String format) {
		addPart(new Date(format));
	}
	
	/**
	 * Null is rejected here, so the evaluation loops never meet a null part.
	 */
	public void addPart(Part part) {
		if (part == null) {
			throw new NullPointerException();
		}
		parts.add(part);
	}
	
	/**
	 * Falls back to DefaultInput when objectId is blank or no part needs a select. For example, a
	 * Const "Doc " followed by CurrentUser needs no database access at all. With DefaultInput,
	 * basic, attribute and select parts return null and are simply dropped.
	 */
	public String getValue(String objectId) throws TVCException {
		// Avoid unnecessary object selects
		// if no parts really needs them
		if (!StringUtils.isOnlyWhitespaceOrEmpty(objectId)) {
			StringList sl = getSelectStatements();
			if (!CollectionUtils.isEmpty(sl)) {
				// A single select fetches every statement the parts asked for, so each part reads
				// from the same snapshot.
				return getValue(new DefaultObjectBasedInput(BusinessObjectUtils.select(objectId, sl)));
			}
		}
		return getValue();
	}
	
	public String getValue() {
		return getValue(new DefaultInput());
	}
	
	public String getValue(Input input) {
		StringBuffer s = new StringBuffer();
		for (Part part : parts) {
			String value = part.getValue(input);
			// A null part value is skipped rather than appended as the text "null".
			if (value != null) {
				s.append(value);
			}
		}
		return s.toString();
	}
	
	/**
	 * Statements come back in part order and are not deduplicated. For example, two Basic
	 * "current" parts contribute "current", "policy", "current", "policy".
	 */
	public StringList getSelectStatements() {
		StringList sl = new StringList();
		for (Part p : parts) {
			p.addSelectStatement(sl);
		}
		return sl; 
	}
	
	@Override
	public String toString() {
		StringBuffer s = new StringBuffer();
		for (Part part : parts) {
			s.append(part.toString());
		}
		return s.toString();
	}
	
	/**
	 * Generates all string values from the given dynamic strings
	 * for the given object.  
	 * @param strings the strings
	 * @param objectId id of the object to take data from
	 * @return a string array with same size of the dynamic input array.
	 */
	public static String[] getValues(DynamicString[] strings, String objectId) throws TVCException {
		// Unlike the instance getValue, a null objectId throws here even when no part needs a
		// select. A null array returns null.
		if (objectId == null) {
			throw new NullPointerException("objectId is null!!");
		}
		if (strings == null) {
			return null;
		}
		StringList sl = new StringList();
		for (DynamicString string : strings) {
			sl.addAll(string.getSelectStatements());
		}
		// One combined select serves all strings, and the shared input gives every string the same
		// user name and timestamp.
		Input input = new DefaultObjectBasedInput(BusinessObjectUtils.select(objectId, sl));
		
		String[] ret = new String[strings.length];
		for (int i = 0; i < strings.length; i++) {
			ret[i] = strings[i].getValue(input);
		}
		return ret;
	}


	
	
	
	/**
	 * Parts pull their data through this interface; a null return means the part contributes
	 * nothing to the result.
	 */
	public interface Input {
		
		public String getObjectBasicValue(String basic); 
		
		public String getObjectAttributeValue(String attribute); 
		
		public String getObjectSelectValue(String statement); 
	
		public String getCurrentUserName();
		
		public java.util.Date getCurrentDate();
	}
	
	public interface Part {
				
		public String getValue(Input input);
		
		/**
		 * Must add every statement that getValue later reads from the input, because
		 * DefaultObjectBasedInput only sees data that was selected.
		 */
		public void addSelectStatement(Collection<String> list);
	}
	
	/**
	 * Constant string.
	 */
	public static class Const implements Part {
 
		private final String value;
		
		public Const(String value) {
			// Rejecting null keeps hashCode and toString free of null checks.
			if (value == null) {
				throw new NullPointerException();
			}
			this.value = value;
		}

		public String getValue(Input input) {
			return value;
		}
		
		@Override
		public String toString() {
			return value;
		}
		
		@Override
		public boolean equals(Object o) {
			if (o == this) {
				return true;
			} else if (o instanceof Const) {
				Const other = (Const) o;
				return com.lantato.tvc.commons.lang.ObjectUtils.equals(value, other.value);
			}
			return false;
		}
		
		@Override
		public void addSelectStatement(Collection<String> list) {
			// Constants does not need to do select statements
		}
		
		@Override
		public int hashCode() {
			return value.hashCode() * 2;
		}
	}
	


	public static class Select implements Part {
		 
		private final String statement;
		
		public Select(String statement) {
			this.statement = statement;
		}

		@Override
		public void addSelectStatement(Collection<String> list) {
			list.add(statement);
			// Adds a sibling policy select so that a state value can be localized later. The text
			// from the last "current" onward is replaced by "policy". For "from.current", x is 5,
			// giving "from.policy".
			int x;
			if ((x = statement.lastIndexOf("current")) != -1) {
				list.add(statement.substring(0, x) + "policy");
			}
		}

		@Override
		public String getValue(Input input) {
			return input.getObjectSelectValue(statement);
		}
	}
	
	/**
	 * A basic data of the resource object.
	 */
	public static class Basic implements Part {
		
		private final String name;
		
		public Basic(String name) {
			this.name = name;
		}
		
		public String getValue(Input input) {
			return input.getObjectBasicValue(name);
		}
		
		@Override
		public String toString() {
			return "{basic:"+name+"}";
		}
		
		@Override
		public boolean equals(Object o) {
			if (o == this) {
				return true;
			} else if (o instanceof Basic) {
				Basic other = (Basic) o;
				return com.lantato.tvc.commons.lang.ObjectUtils.equals(name, other.name);
			}
			return false;
		}
		
		@Override
		public void addSelectStatement(Collection<String> list) {
			list.add(name);
			// The policy is fetched alongside current because state localization in
			// DefaultObjectBasedInput needs both.
			if ("current".equals(name)) {
				list.add("policy");
			}
		}
		
		@Override
		public int hashCode() {
			return name.hashCode() * 4;
		}
	}
	
	public static class Attribute implements Part {
		
		private final String name;
		
		public Attribute(String name) throws TVCException {
			// The resolved name is what equals, toString and the select use.
			this.name = Naming.resolve(name, name);
		}
		
		public String getValue(Input input) {
			return input.getObjectAttributeValue(name);
		}
		@Override
		public String toString() {
			return "{attribute:"+name+"}";
		}
		
		@Override
		public boolean equals(Object o) {
			if (o == this) {
				return true;
			} else if (o instanceof Attribute) {
				Attribute other = (Attribute) o;
				return com.lantato.tvc.commons.lang.ObjectUtils.equals(name, other.name);
			}
			return false;
		}
		
		@Override
		public void addSelectStatement(Collection<String> list) {
			// Must build the same select that DefaultObjectBasedInput.getObjectAttributeValue
			// looks up, or the value is not found.
			list.add(SelectUtils.toAttributeSelect(name));
		}
		
		@Override
		public int hashCode() {
			return name.hashCode() * 8;
		}
	}
	
	public static class CurrentUser implements Part {
		
		public CurrentUser() {
		}
		
		public String getValue(Input input) {
			return input.getCurrentUserName();
		}
		
		@Override
		public int hashCode() {
			return 1;
		}
		
		@Override
		public boolean equals(Object other) {
			// Every CurrentUser is equal to every other, matching the constant hash code.
			return other != null && getClass() == other.getClass();
		}
		
		@Override
		public void addSelectStatement(Collection<String> list) {
			// Does not need any select to get current user
		}

		@Override
		public String toString() {
			return "{current-user}";
		}
	}
	
	public static class Date implements Part {
		
		private final String format;
		private final Locale locale;
		
		public Date(String format) {
			this(format, null);
		}
		
		public Date(String format, Locale locale) {
			// A null format falls back to "yyyy-MM-dd" and a null locale to US. The input's locale
			// is not used for date parts.
			if (format == null) {
				format = "yyyy-MM-dd";
			}
			if (locale == null) {
				locale = Locale.US;
			}
			this.format = format;
			this.locale = locale;
		}
		
		public String getValue(Input input) {
			// A fresh formatter is created on each call, so no SimpleDateFormat instance is shared
			// between threads.
			return new SimpleDateFormat(format, locale).format(input.getCurrentDate());
		}
		
		@Override
		public int hashCode() {
			return 1;
		}
		
		@Override
		public boolean equals(Object other) {
			// Equality checks only the class, so format and locale are not compared.
			return other != null && getClass() == other.getClass();
		}
		
		@Override
		public void addSelectStatement(Collection<String> list) {
			// No select needed in order to find out current time of system
		}

		@Override
		public String toString() {
			return "{current-date}";
		}
	}
	
	public static class DefaultInput implements Input {
		
		protected final String userName;
		protected final long time;
		protected final Locale locale;
		
		/**
		 * User, time and locale are captured once at construction, so two Date parts in one
		 * evaluation show the same instant.
		 */
		protected DefaultInput() {
			userName = TxManager.getCurrentUser();
			time = System.currentTimeMillis();
			locale = TxManager.getCurrentLocale();
		}
		
		public java.util.Date getCurrentDate() {
			return new java.util.Date(time);
		}

		public String getCurrentUserName() {
			return userName;
		}

		/**
		 * No object is bound, so object-based parts yield null and drop out of the result.
		 */
		public String getObjectBasicValue(String basic) {
			return null;
		}

		public String getObjectAttributeValue(String attribute) {
			return null;
		}

		@Override
		public String getObjectSelectValue(String statement) {
			return null;
		}
	}
	
	public static class DefaultObjectBasedInput extends DefaultInput {
		
		private final BusinessObjectWithSelect bows;
		
		/**
		 * A null bows makes every object lookup return null; the super constructor still captures
		 * user, time and locale.
		 */
		protected DefaultObjectBasedInput(BusinessObjectWithSelect bows) {
			this.bows = bows;
		}
		
		@Override
		public String getObjectSelectValue(String statement) {
			return getValue(statement);
		}
		
		@Override
		public String getObjectAttributeValue(String attribute) {
			return getValue(SelectUtils.toAttributeSelect(attribute));
		}
		
		@Override
		public String getObjectBasicValue(String basic) {
			return getValue(basic);
		}
		
		/**
		 * The last path segment, with any ".value" suffix removed, decides the formatting. For
		 * "from.current", s becomes "current", and the state is localized using the "from.policy"
		 * select. A basic with no localized name is formatted by its basic data type. A known
		 * attribute uses its range localization, then its own type. Anything else is formatted as
		 * a plain string.
		 */
		protected String getValue(String statement) {
			if (bows == null) {
				return null;
			}
			String value = bows.getSelectData(statement);
			if (value == null) {
				return null;
			}
			String s = statement;
			if (s.endsWith(".value")) {
				s = s.substring(0, s.length()-6);
			}
			int dot = s.lastIndexOf('.');
			if (dot != -1) {
				s = s.substring(dot+1);
			}
			BasicUtils.BasicInfo bi = BasicUtils.getBasicInfo(s);
			if (bi != null) {
				String loc = null;
				
				if ("type".equals(s)) {
					loc = AEFUtils.getLocalizedTypeName(value, locale);
				} else if ("policy".equals(s)) {
					loc = AEFUtils.getLocalizedPolicyName(value, locale);
				} else if ("current".equals(s)) {
					// Relies on the policy select that Select or Basic added. If it is absent,
					// policy is null and the raw state is formatted instead.
					String policy = bows.getSelectData(statement.substring(0, statement.lastIndexOf("current"))+"policy");
					if (policy != null) {
						loc = AEFUtils.getLocalizedStateName(policy, value, locale);
					}
				} else if ("vault".equals(s) || "lattice".equals(s)) {
					loc = AEFUtils.getLocalizedVaultName(value, locale);
				}
				
				if (loc != null) {
					// Found localized name
					return loc;
				}
				
				return getValueFormat(bi.getDataType()).formatDisplayValue(value);
			}
			
			try {
				if (AttributeInfo.exists(s)) {
					AttributeInfo ai = AttributeInfo.getInstance(s);
					if (ai.hasChoices()) {
						String loc = AEFUtils.getLocalizedRangeName(s, value, locale);
						if (loc != null) {
							return loc;
						}
					}
					return getValueFormat(ai.getType()).formatDisplayValue(value);
				}
			} catch (TVCException e) {
				// A lookup failure is only logged; the value then falls through to plain string
				// formatting.
				logger.error(e.getMessage());
			}
			
			return StringValueFormat.getInstance().formatDisplayValue(value);
		}
		
		protected String formatValue(int type, String value) {
			return getValueFormat(type).formatDisplayValue(value);
		}
		
		protected ValueFormat getValueFormat(int type) {
			// type codes: 1 boolean, 2 date, 4 integer, 8 real, 16 string
			switch (type) {
				case 1:
					return BooleanValueFormat.getInstance();
				case 2:
					return DateValueFormat.getInstance(locale);
				case 4:
					return IntValueFormat.getInstance();
				case 8:
					return RealValueFormat.getInstance();
				case 16:
					return StringValueFormat.getInstance();
				// Unknown type codes are formatted as strings.
				default:
					return StringValueFormat.getInstance();
			}
		}
		
	}
	
	@Override
	public void initialize(XMLReader reader) throws XMLException {
		// Each child element becomes one part, in document order. Text is used untrimmed, so its
		// spaces survive. Basic, Attribute and Select text is trimmed. Date uses trimToNull, so an
		// empty element gets the default format. An Attribute that fails to resolve is logged and
		// skipped. Unknown elements are logged and handed to badElement.
		while (reader.nextTag()) {			
			String text = reader.getElementText();
			switch (reader.getLocalName()) {
				case "Text":
					addString(text);
					break;
				case "Basic":
					addBasic(StringUtils.trim(text));
					break;
				case "Attribute":
					try {
						addAttribute(StringUtils.trim(text));
					} catch (TVCException e) {
						logger.error(e.getMessage(), e);
					}
					break;
				case "CurrentUser":
					addCurrentUser();
					break;
				case "Date":
					addDate(StringUtils.trimToNull(text));
					break;
				case "Select":
					addSelect(StringUtils.trim(text));
					break;
				default:
					logger.error(String.format("Unrecognized SourceObjectInfo element: '%s'", reader.getLocalName()));
					reader.badElement();
			}
			
			// Done reading text and making it into an object...
			// skip to end of the element just in case...
			reader.skipToEndElement();
		}
	}
}
