package com.lantato.tvc.reportgenerator;

import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.reportgenerator.util.Debugger;

import java.io.Serializable;

/**
 * Represents the work product format of a {@link Report report}. Usually, this equals the format of the
 * {@link Report#getReportDef() report definition} which was used to generate the report. But in some cases it
 * may differ. E.g., a report in a single HTML format definition could be converted to PDF, ODF Spreadsheet etc. 
 */
public class Format  implements Serializable, Debugger.Debuggable {

	private static final long	serialVersionUID	= 1L;

	private String name;
	
	private String contentType;
	
	private Type type;
	
	
	/**
	 * Constructs a new Format object.
	 * @param type The format type.
	 */
	public Format(Type type) {
		// The name and content type stay null, so the getters fall back to values derived from the
		// type.
		this(null,null,type);
	}
	/**
	 * Constructs a new Format object.
	 *  
	 * @param name The format's name.
	 * @param contentType The format's content type.
	 * @param type The format type.
	 */
	public Format(String name, String contentType, Type type) {
		// Only the constructor rejects a null type; setType maps null to UNKNOWN, so getType never
		// returns null.
		if (type == null)
			throw new NullPointerException("type is null");
		
		this.name = name;
		this.type = type;
		this.contentType = contentType;
	}

	/**
	 * Sets the format's  name.
	 * @param name The name, eg <em>Microsoft Word 97/2000/XP 2007 (.DOC)</em>
	 */
	public void setName(String name) {
		this.name = name;
	}
	
	/**
	 * Retrieves the format's  name.
	 * @return The name, e.g. <em>Microsoft Word (.DOC)</em>
	 */
	public String getName() {
		// An explicitly set name wins; otherwise the type's displayed format is used.
		if (name != null)
			return name;
		return type.getDisplayedFormat();
	}
	
	/**
	 * Sets the format's content-type.
	 * @param contentType The name, eg <em>application/vnd.ms-excel</em>
	 */
	public void setContentType(String contentType) {
		this.contentType = contentType;
	}
	
	/**
	 * Retrieves the format's content-type.
	 * @return The name, e.g. <em>application/vnd.ms-excel</em>
	 */
	public String getContentType() {
		// Same fallback rule as getName: explicit value first, then the type's MIME type.
		if (contentType != null)
			return contentType;
		return type.getMimeType();
	}	
	
	/**
	 * Sets the format's  type
	 * @param type The type.
	 */
	public void setType(Type type) {
		if (type == null)
			type = Type.UNKNOWN;
		this.type = type;
	}
	
	/**
	 * Retrieves the format's  type.
	 * @return The type.
	 */
	public Type getType() {
		return type;
	}	
	
	/**
	 * Derives the format from the definition's output format, falling back to the report's file
	 * name suffix. Example: with no definition and suffix "pdf", the first type whose default
	 * extension equals it ignoring case is chosen; with no match the type becomes UNKNOWN.
	 */
	public static Format create(Report r, ReportDef def) {
		Type type = null;
		String displayedOutputFormat = null;
		
		if (def != null) {
			// With a definition present, an unrecognized output format yields NONE rather than
			// null, so the suffix lookup below only runs when def is null.
			type = Type.toType(def.getOutputFormat(),Type.NONE);
			displayedOutputFormat = def.getDisplayedOutputFormat();
		}
		
		if (type == null) {
			String ext = r.getSettings().getFileNameSuffix();
			if (!StringUtils.isOnlyWhitespaceOrEmpty(ext)) {
				for(Type t : Type.values()) {
					String defaultExt = t.getDefaultExtension();
					if (defaultExt != null && defaultExt.equalsIgnoreCase(ext)) {
						type = t;
						break;
					}
				}
			}
			if (type == null) {
				type = Type.UNKNOWN;
			}
		}
		
		// Blank strings are treated as absent so the getters fall back to the type's defaults.
		if (StringUtils.isOnlyWhitespaceOrEmpty(displayedOutputFormat))
			displayedOutputFormat = null;
		
		String contentType = r.getSettings().getContentType();
		if (StringUtils.isOnlyWhitespaceOrEmpty(contentType))
			contentType = null;
		
		return new Format(displayedOutputFormat, contentType, type);
	}
	
	@Override
	public void debug(Debugger d) {
		d.add("name",getName());
		d.add("contentType",getContentType());
		d.add("type",getType());
	}
	
}
