package com.lantato.tvc.core.gui.autocomplete.impl;

/**
 * A text the autocomplete query is matched against, and the actual name it stands for. A person
 * can, for example, be found both by user name and by full name.
 */
public class FilterEntry {

	private final String filterText;
	private final String actualName;

	/**
	 * Entry matched on the name itself.
	 */
	public FilterEntry(String name) {
		this(name, name);
	}

	public FilterEntry(String filterText, String actualName) {
		this.filterText = filterText;
		this.actualName = actualName;
	}

	public String getFilterText() {
		return filterText;
	}

	public String getActualName() {
		return actualName;
	}

	@Override
	public int hashCode() {
		return 31 * (filterText == null ? 0 : filterText.hashCode()) + (actualName == null ? 0 : actualName.hashCode());
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof FilterEntry)) {
			return false;
		}
		FilterEntry other = (FilterEntry) obj;
		// Both parts count, so FilterEntry("a") is not equal to FilterEntry("b", "a");
		// SchemaHandler.canExclude depends on this.
		return (filterText == null ? other.filterText == null : filterText.equals(other.filterText))
				&& (actualName == null ? other.actualName == null : actualName.equals(other.actualName));
	}

	@Override
	public String toString() {
		// For example, filter text "a" for name "b" prints "a=b".
		return filterText + "=" + actualName;
	}
}
