package com.lantato.tvc.core.db.filter;

import com.lantato.tvc.core.db.DateUtils;
import com.lantato.tvc.core.db.MQLUtils;
import com.lantato.tvc.core.db.transaction.TxManager;
import com.lantato.tvc.core.util.MessageUtils;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.core.util.cache.loader.ResourceSource;
import com.lantato.tvc.core.util.i18n.SimpleMultilingualText;

import java.util.Date;
import java.util.Locale;

/**
 * This class represents a filter that gets it's data from an XML file. Objects of this type will be
 * singletons in the system and retrieved through the {@link XMLFilterFactory}.
 */
public class XMLFilter extends Filter implements ResourceSource {

	private static final long serialVersionUID = 1L;

	private SimpleMultilingualText displayName = new SimpleMultilingualText();
	private Date lastModified;

	protected Filter createCopy() {
		XMLFilter copy = new XMLFilter();
		// The copy shares the same display name text object rather than duplicating it.
		copy.displayName = this.displayName;
		copy.lastModified = this.lastModified;
		return copy;
	}

	public void setDisplayName(String text) {
		ensureNotConfigured();
		displayName.setDefaultText(text);
	}

	public void setDisplayName(String text, Locale inLocale) {
		ensureNotConfigured();
		displayName.addText(text, inLocale);
	}

	public String getDisplayName(Locale locale) {
		// The stored text is first tried as a message key; a null result or one starting with
		// "???" falls back to the raw text, then to the filter name.
		String localized = MessageUtils.getMessage(locale, displayName.getText(locale));
		if (localized == null || localized.startsWith("???"))
			localized = displayName.getText(locale);
		if (localized == null)
			localized = getName();
		return localized;
	}

	/**
	 * Adds the MQL statements capable of creating a copy of a specified filter. The created add
	 * filter statement is terminated with a ';'.
	 * 
	 * @param realName The name of the filter to create.
	 */
	protected void addCopyFilter(StringBuilder into, String realName) {
		// The workspace user is set first so that the filter added next is created in the current
		// user's workspace.
		into.append("escape set workspace user \"").append(MQLUtils.escapeString(TxManager.getCurrentUser())).append(
				"\";");
		into.append("escape add filter \"").append(MQLUtils.escapeString(realName)).append("\" notactive").append(
				" appliesto ");
		if (isAppliesToObject()) {
			into.append("businessobject");
		} else {
			into.append("relationship");
		}
		// Neither To nor From set still yields " from", so every statement carries a direction.
		if (isTo() && isFrom()) {
			into.append(" both");
		} else if (isTo()) {
			into.append(" to");
		} else {
			into.append(" from");
		}
		// The type pattern is always emitted, as an empty quoted string when blank; the other
		// patterns are emitted only for object filters and only when non-blank.
		addPattern(into, "type", getTypePattern());
		if (isAppliesToObject()) {
			if (!StringUtils.isOnlyWhitespaceOrEmpty(getNamePattern()))
				addPattern(into, "name", getNamePattern());
			if (!StringUtils.isOnlyWhitespaceOrEmpty(getRevisionPattern()))
				addPattern(into, "revision", getRevisionPattern());
			if (!StringUtils.isOnlyWhitespaceOrEmpty(getOwnerPattern()))
				addPattern(into, "owner", getOwnerPattern());
			if (!StringUtils.isOnlyWhitespaceOrEmpty(getVaultPattern()))
				addPattern(into, "vault", getVaultPattern());
		}
		String where = getWhereClause();
		// An empty where clause is still emitted; only null omits it.
		if (where != null)
			into.append(" where \"").append(MQLUtils.escapeString(where)).append("\"");
		into.append(";");
	}

	private static void addPattern(StringBuilder into, String what, String pattern) {
		// Whitespace-only patterns are written as "" rather than as the whitespace.
		if (StringUtils.isOnlyWhitespaceOrEmpty(pattern))
			pattern = "";
		into.append(" ").append(what).append(" \"").append(MQLUtils.escapeString(pattern)).append("\"");
	}

	/**
	 * Returns the prefix used for the names of filters created from XMLFilters.
	 * 
	 * @return The unique prefix.
	 */
	public String getNamePrefix() {
		// Created filter names start with this prefix.
		return "XML";
	}

	public String getModified() {
		return DateUtils.formatISO8601DateTime(getResourceLastModified());
	}

	public Date getResourceLastModified() {
		return lastModified;
	}

	public void setLastModified(Date lastModified) {
		this.lastModified = lastModified;
	}

}
