/*
 * Holds the name read from a license element's first Name child. Equality and hash code go by that
 * name alone, so two licensees without a name are equal.
 */
package com.lantato.ipp;

import org.w3c.dom.Element;

/**
 * The party a license is issued to.
 */
public class Licensee {
	private final String name;

	static Licensee parse(final Element root) {
		return new Licensee(Util.getFirstChildText(root, "Name"));
	}

	Licensee(final String name) {
		this.name = name;
	}

	public final String getName() {
		return name;
	}

	@Override
	public int hashCode() {
		return (name == null) ? 0 : name.hashCode();
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		Licensee other = (Licensee) obj;
		// A null name equals only another null name.
		return (name == null) ? other.name == null : name.equals(other.name);
	}
}
