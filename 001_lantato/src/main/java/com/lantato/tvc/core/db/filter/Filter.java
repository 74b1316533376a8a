package com.lantato.tvc.core.db.filter;

import com.lantato.tvc.core.html.io.XMLWriter;
import com.lantato.tvc.core.util.CompareUtils;
import com.lantato.tvc.core.util.StringUtils;

import java.io.Serializable;
import java.util.Locale;

/**
 * Base class for filters applied to objects or relationships.
 */
public abstract class Filter implements Comparable<Filter>, Serializable {
	/**
	 * Once setConfigured is called, every setter throws IllegalStateException; copy writes the
	 * fields directly, so a copy can be made from a configured filter.
	 */
	private static final long serialVersionUID = 1L;
	private boolean configured;
		
	private String name;	
	private String modified;
	private boolean appliesToObject;
	private boolean from;
	private boolean to;
	private String typePattern;
	private String namePattern;
	private String revisionPattern;
	private String ownerPattern;
	private String vaultPattern;
	private String whereClause;
	
	/**
	 * Create a copy of this instance and its custom attributes.
	 * See {@link #createCopy()} for more information.
	 * 
	 * @see #createCopy()
	 * @return A copy of this instance.
	 */
	public final Filter copy() {
		// Subclass state comes from createCopy; the copy's configured flag is not copied, so the
		// copy can still be changed.
		Filter copy = createCopy();
		
		copy.name = name;
		copy.modified = modified;
		copy.appliesToObject = appliesToObject;
		copy.from = from;
		copy.to = to;
		copy.typePattern = typePattern;
		copy.namePattern = namePattern;
		copy.revisionPattern = revisionPattern;
		copy.ownerPattern = ownerPattern;
		copy.vaultPattern = vaultPattern;
		copy.whereClause = whereClause;
		
		return copy;
	}
	
	/**
	 * Create a copy of this instance.
	 * The common properties of this class are copied by {@link #copy()}, so
	 * implementations only need to copy their own custom properties/fields.
	 * 
	 * @return A copy of this instance.
	 */
	protected abstract Filter createCopy();
	
	/**
	 * Get the display name for the given locale.
	 * 
	 * @param locale The locale used.
	 * @return The display name.
	 */
	public abstract String getDisplayName(Locale locale);
	
	/**
	 * One-way switch: there is no way to clear it, so all setters must run before this call.
	 */
	public void setConfigured() {
		this.configured = true;
	}

	/**
	 * Check if this filter should be applied to an object (otherwise it will be
	 * applied to a relationship).
	 * Default is <code>false</code>.
	 * 
	 * @return <code>true</code> if applies to an object, otherwise <code>false</code>.
	 */
	public boolean isAppliesToObject() {
		return appliesToObject;
	}
	
	/**
	 * Set whether this filter should be applied to an object (otherwise it
	 * will be applied to a relationship). Default is <code>false</code>.
	 * 
	 * @param appliesToObject The new applies to object value.
	 * @throws IllegalStateException If the filter has been configured.
	 */
	public void setAppliesToObject(boolean appliesToObject) {
		ensureNotConfigured();
		this.appliesToObject = appliesToObject;
	}
	
	/**
	 * Check if this filter should be applied to the <code>from</code> side.
	 * Default is <code>false</code>.
	 * 
	 * @return <code>true</code> to check the <code>from</code> side, otherwise <code>false</code>.
	 */
	public boolean isFrom() {
		return from;
	}
	
	/**
	 * Set whether this filter should be applied to the <code>from</code> side.
	 * Default is <code>false</code>.
	 * 
	 * @param from The new from value.
	 * @throws IllegalStateException If the filter has been configured.
	 */
	public void setFrom(boolean from) {
		ensureNotConfigured();
		this.from = from;
	}
	
	/**
	 * Get the modified status of this filter.
	 * 
	 * @return The modified value.
	 */
	public String getModified() {
		return modified;
	}
	
	public void setModified(String modified) {
		ensureNotConfigured();
		this.modified = modified;
	}
	
	/**
	 * Get a comma separated list of name patterns accepted for objects or
	 * relationships this filter is applied to.
	 * Default is <code>null</code>.
	 * 
	 * @return The name pattern.
	 */
	public String getNamePattern() {
		return namePattern;
	}
	
	/**
	 * Set a comma separated list of name patterns accepted for objects or
	 * relationships this filter is applied to.
	 * Default is <code>null</code>.
	 * 
	 * @param namePattern The new name pattern.
	 * @throws IllegalStateException If the filter has been configured.
	 */
	public void setNamePattern(String namePattern) {
		ensureNotConfigured();
		this.namePattern = namePattern;
	}
	
	/**
	 * Get a comma separated list of owner patterns accepted for objects or
	 * relationships this filter is applied to.
	 * Default is <code>null</code>.
	 * 
	 * @return The owner pattern.
	 */
	public String getOwnerPattern() {
		return ownerPattern;
	}
	
	/**
	 * Set a comma separated list of owner patterns accepted for objects or
	 * relationships this filter is applied to. Default is <code>null</code>.
	 * 
	 * @param ownerPattern The new owner pattern.
	 * @throws IllegalStateException If the filter has been configured.
	 */
	public void setOwnerPattern(String ownerPattern) {
		ensureNotConfigured();
		this.ownerPattern = ownerPattern;
	}
	
	/**
	 * Get a comma separated list of revision patterns accepted for objects this
	 * filter is applied to.
	 * Default is <code>null</code>.
	 * 
	 * @return The revision pattern.
	 */
	public String getRevisionPattern() {
		return revisionPattern;
	}
	
	/**
	 * Set a comma separated list of revision patterns accepted for objects this
	 * filter is applied to.
	 * Default is <code>null</code>.
	 * 
	 * @param revisionPattern The new revision pattern.
	 * @throws IllegalStateException If the filter has been configured.
	 */
	public void setRevisionPattern(String revisionPattern) {
		ensureNotConfigured();
		this.revisionPattern = revisionPattern;
	}
	
	/**
	 * Check if this filter should be applied to the <code>to</code> side.
	 * Default is <code>false</code>.
	 * 
	 * @return <code>true</code> to check the <code>to</code> side, otherwise <code>false</code>.
	 */
	public boolean isTo() {
		return to;
	}
	
	/**
	 * Set whether this filter should be applied to the <code>to</code> side.
	 * Default is <code>false</code>.
	 * 
	 * @param to The new to value.
	 * @throws IllegalStateException If the filter has been configured.
	 */
	public void setTo(boolean to) {
		ensureNotConfigured();
		this.to = to;
	}
	
	/**
	 * Get a comma separated list of type patterns accepted for objects or
	 * relationships this filter is applied to.
	 * Default is <code>null</code>.
	 * 
	 * @return The type pattern.
	 */
	public String getTypePattern() {
		return typePattern;
	}
	
	/**
	 * Set a comma separated list of type patterns accepted for objects or
	 * relationships this filter is applied to.
	 * Default is <code>null</code>.
	 * 
	 * @param typePattern The new type pattern.
	 * @throws IllegalStateException If the filter has been configured.
	 */
	public void setTypePattern(String typePattern) {
		ensureNotConfigured();
		this.typePattern = typePattern;
	}
	
	/**
	 * Get a comma separated list of vault patterns accepted for objects this
	 * filter is applied to.
	 * Default is <code>null</code>.
	 * 
	 * @return The vault pattern.
	 */
	public String getVaultPattern() {
		return vaultPattern;
	}
	
	/**
	 * Set a comma separated list of vault patterns accepted for objects this
	 * filter is applied to.
	 * Default is <code>null</code>.
	 * 
	 * @param vaultPattern The new vault pattern.
	 * @throws IllegalStateException If the filter has been configured.
	 */
	public void setVaultPattern(String vaultPattern) {
		ensureNotConfigured();
		this.vaultPattern = vaultPattern;
	}
	
	/**
	 * Get a where expression for objects or relationships this filter is
	 * applied to.
	 * Default is <code>null</code>.
	 * 
	 * @return The where expression.
	 */
	public String getWhereClause() {
		return whereClause;
	}
	
	/**
	 * Set a where expression for objects or relationships this filter is
	 * applied to.
	 * Default is <code>null</code>.
	 * 
	 * @param whereClause The new where clause, or <code>null</code> to remove
	 * 					  it.
	 * @throws IllegalStateException If the filter has been configured.
	 */
	public void setWhereClause(String whereClause) {
		ensureNotConfigured();
		this.whereClause = whereClause;
	}
	
	public void setName(String name) {
		ensureNotConfigured();
		this.name = name;
	}
	
	/**
	 * Get the name of this filter, without the prefix added when the filter
	 * name is encoded.
	 * 
	 * @return The name of this filter.
	 */
	public String getName() {
		return name;
	}
	
	protected abstract void addCopyFilter(StringBuilder buf, String encodedName);
	
	protected void ensureNotConfigured() {
		// Guards every setter; configured filters are in effect read-only.
		if (configured)
			throw new IllegalStateException("Filter already configured");
	}
	
	public String toString() {
		return getClass().getName() + " [" + paramString() + "]";
	}
	
	protected String paramString() {
		return "name=" + name +
				", modified=" + modified +
				", appliesToObject=" + appliesToObject +
				", from=" + from +
				", to=" + to +
				", typePattern=" + typePattern +
				", namePattern=" + namePattern +
				", revisionPattern=" + revisionPattern +
				", ownerPattern=" + ownerPattern +
				", vaultPattern=" + vaultPattern +
				", whereClause=" + whereClause
				;
	}
	
	/**
	 * Equality goes through compareTo, so two filters of different subclasses with the same common
	 * fields are equal.
	 */
	public boolean equals(Object o) {
		if (o == null)
			return false;
		if (!Filter.class.isAssignableFrom(o.getClass()))
			return false;
		return compareTo((Filter) o) == 0;
	}
	
	public int hashCode() {
		return (appliesToObject ? 4 : 0) | (from ? 2 : 0) | (to ? 1 : 0);
	}
	
	/**
	 * Orders by name, then patterns and the where clause, with nulls handled by CompareUtils;
	 * modified is not compared.
	 */
	public int compareTo(Filter f) {
		if (f == this)
			return 0;
		
		int i;
		
		// A mismatch in a boolean flag orders the filter with the flag set after the one without it.
		if (f.appliesToObject != appliesToObject) {
			return appliesToObject ? 1 : -1;
		}
		else if (f.from != from) {
			return from ? 1 : -1;
		}
		else if (f.to != to) {
			return to ? 1 : -1;
		}
		else if ((i = CompareUtils.compare(name, f.name)) != 0) {
			return i;
		}
		else if ((i = CompareUtils.compare(typePattern, f.typePattern)) != 0) {
			return i;
		}
		else if ((i = CompareUtils.compare(namePattern, f.namePattern)) != 0) {
			return i;
		}
		if ((i = CompareUtils.compare(revisionPattern, f.revisionPattern)) != 0) {
			return i;
		}
		else if ((i = CompareUtils.compare(ownerPattern, f.ownerPattern)) != 0) {
			return i;
		}
		else if ((i = CompareUtils.compare(vaultPattern, f.vaultPattern)) != 0) {
			return i;
		}
		else if ((i = CompareUtils.compare(whereClause, f.whereClause)) != 0) {
			return i;
		}
		
		// Here i is the last comparison result, which is 0.
		return i;
	}
	
	public abstract String getNamePrefix();
	
	public void toXML(XMLWriter w) {
		w.startElement("Filter");
		if (isAppliesToObject())
			w.addAttribute("appliesTo", "object");
		
		String label = getDisplayName(Locale.ENGLISH);
		
		// Fall back to the name when there is no display name
		if (StringUtils.isOnlyWhitespaceOrEmpty(label)) {
			label = getName();
		}
		
		w.startElement("Label").addText(label).endElement();
		if (isFrom())
			w.startElement("From").endElement();
		if (isTo())
			w.startElement("To").endElement();
		
		addPattern(w, "Type", getTypePattern());
		
		// Name, revision, owner and vault patterns are written only for object filters;
		// relationship filters get just Type and Where.
		if (isAppliesToObject()) {
			addPattern(w, "Name", getNamePattern());
			addPattern(w, "Revision", getRevisionPattern());
			addPattern(w, "Owner", getOwnerPattern());
			addPattern(w, "Vault", getVaultPattern());
		}
		
		String where = getWhereClause();
		// A null or blank where clause becomes an empty Where element, so the element is always
		// present.
		if (StringUtils.isOnlyWhitespaceOrEmpty(where))
			where = "";
		w.startElement("Where").addText(where).endElement();
		w.endElement();
	}
	
	/**
	 * Always writes the wrapper element, even when the pattern is null or empty; each
	 * comma-separated part becomes its own child element.
	 */
	private static void addPattern(XMLWriter w, String patternType, String pattern) {
		String[] arr = StringUtils.split(pattern, ",");
		w.startElement(patternType + "Pattern");
		if (arr != null && arr.length > 0) {
			for (String element : arr) {
				w.startElement(patternType);
				w.addText(element);
				w.endElement();
			}
		}
		w.endElement();
	}
}
