/*
 * Loads an inquiry definition from the database by printing it with MQL and reading the output row
 * by row. Each row starts with a keyword, and the text after the first space is its value.
 * Pattern, format, code, arguments and modification date are copied into an MXInquiryDef before it
 * is made read-only.
 */
package com.lantato.tvc.core.db.inquiry.mx;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.DateUtils;
import com.lantato.tvc.core.db.MQLUtils;
import com.lantato.tvc.core.db.inquiry.DefaultFormat;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.core.util.cache.loader.AdminObjectLoader;
import com.lantato.tvc.log4j.Logger;

public class MXLoader extends AdminObjectLoader {
	
	private static final Logger logger = Logger.getLogger(MXLoader.class);
	
	public MXLoader() {
		super("inquiry");
	}
	
	protected AdminObjectLoader.AdminObjectResource loadObject(final String name) throws TVCException {
		final MXInquiryDef mx = new MXInquiryDef(name);
		// Filling has to come before makeReadOnly, because setLastModified goes through
		// ensureModifiable.
		load(mx, name);
		mx.makeReadOnly();
		return mx;
	}
	
	private void load(final MXInquiryDef def, final String name) throws TVCException {
		long startTime = System.currentTimeMillis();
		
		String res = MQLUtils.mql(String.format("escape print inquiry \"%s\"", MQLUtils.escapeString(name)));
		String row;
		int spaceIndex;
		String value;
		int valueIndex;
		String argName;
		String argValue;
		String[] rows = StringUtils.split(res, "\n");
		for (String rawRow : rows) {
			row = rawRow.trim();
			
			spaceIndex = row.indexOf(' ');
			// Rows without a space, such as a bare hidden flag, get an empty value.
			value = spaceIndex != -1 ? row.substring(spaceIndex + 1).trim() : "";
			
			if (row.startsWith("description")) {
				// ignored
			} else if (row.startsWith("pattern")) {
				def.setPattern(removeQuotes(value));
			} else if (row.startsWith("format")) {
				def.setFormat(new DefaultFormat(removeQuotes(value)));
			} else if (row.startsWith("code")) {
				def.setCode(removeQuotes(value));
			} else if (row.startsWith("argument")) {
				// Expects "name value text": for the value "TYPE value Part", valueIndex is 5, so
				// argName is "TYPE" and argValue is "Part". A row without "value" throws
				// StringIndexOutOfBoundsException.
				valueIndex = value.indexOf("value");
				argName = value.substring(0, valueIndex - 1);
				argValue = value.substring(valueIndex + 6);
				def.addArgument(argName, argValue);
			} else if (row.startsWith("hidden")) {
				// ignored
			} else if (row.startsWith("nothidden")) {
				// ignored
			} else if (row.startsWith("created")) {
				// ignored
			} else if (row.startsWith("modified")) {
				def.setLastModified(DateUtils.parse(value));
			}
		}
		
		if (logger.isInfoEnabled()) {
			logger.info(String.format("Loaded inquiry '%s' in %d ms.", name, Long.valueOf(System.currentTimeMillis() - startTime)));
		}
	}
	
	/**
	 * Strips at most one leading and one trailing single quote: "'abc'" becomes "abc", and a lone
	 * "'" becomes empty.
	 */
	private static String removeQuotes(final String s) {
		if (s == null) return null;
		
		int len = s.length();
		if (len > 0) {
			int start = 0;
			int end   = len;
			if (s.charAt(0) == '\'')        start++;
			if (len > start && s.charAt(len - 1) == '\'') end--;
			if (start != 0 || end != len) return s.substring(start, end);
		}
		
		return s;
	}
	
}
