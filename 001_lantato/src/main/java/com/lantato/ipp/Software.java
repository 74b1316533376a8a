/*
 * Builds a licensed software entry from a DOM element: parse reads the id, name, license type,
 * expiry date, a major.minor version, nested components and bound MAC addresses, then hands them
 * to the constructor. The getters hand out copies of the arrays rather than the stored ones.
 */
package com.lantato.ipp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;

/**
 * A licensed software: a component with a version, the MAC addresses it is bound to and its
 * components.
 */
public class Software extends Component {
	private final int[] version;
	private final Component[] components;
	private final MACAddress[] macAddresses;

	/**
	 * An element without an id gives null.
	 */
	static Software parse(final Element root) {
		// A missing id attribute comes back from DOM as an empty string, which isEmpty treats as
		// absent, the same as blank text.
		String id = root.getAttribute("id");
		if (Util.isEmpty(id)) {
			return null;
		}
		String v = Util.getFirstChildText(root, "Version");
		// Only the first two dot-separated parts are kept and missing ones stay 0, so "6" gives
		// {6, 0} and "6.2.1" gives {6, 2}; a non-numeric part throws NumberFormatException.
		int[] version = new int[2];
		if (v != null) {
			String[] parts = v.split("\\.");
			for (int i = 0; i < parts.length && i < version.length; i++) {
				version[i] = Integer.parseInt(parts[i].trim());
			}
		}
		List<Component> components = new ArrayList<Component>();
		Iterator<Element> itr = Util.elements(root, "Component");
		while (itr.hasNext()) {
			components.add(Component.parse(itr.next()));
		}
		List<MACAddress> macs = new ArrayList<MACAddress>();
		itr = Util.elements(root, "MACAddress");
		while (itr.hasNext()) {
			// A MACAddress element whose text comes back null is skipped.
			String s = Util.getText(itr.next(), true, false);
			if (s != null) {
				macs.add(new MACAddress(s));
			}
		}
		return new Software(id, Util.getFirstChildText(root, "Name"),
				LicenseType.fromString(Util.getFirstChildText(root, "LicenseType")),
				Util.parseDate(Util.getFirstChildText(root, "Expires")), version, components,
				macs.toArray(new MACAddress[macs.size()]));
	}

	Software(final String id, final String displayName, final LicenseType licenseType,
			final Date expiracyDate, final int[] version, final Collection<Component> components,
			final MACAddress[] macAddresses) {
		super(id, displayName, licenseType, expiracyDate);
		this.version = version;
		// The components are copied into a new array, so later changes to the passed collection do
		// not reach this object.
		this.components = components.toArray(new Component[components.size()]);
		this.macAddresses = macAddresses;
	}

	public final int[] getVersion() {
		return version.clone();
	}

	/**
	 * The version as major.minor, for example "6.2".
	 */
	public final String getVersionString() {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < version.length; i++) {
			if (i > 0) {
				s.append('.');
			}
			s.append(version[i]);
		}
		return s.toString();
	}

	public final MACAddress[] getMACAddresses() {
		// The constructor accepts a null array and passes it through here, though parse always
		// supplies one.
		return macAddresses == null ? null : macAddresses.clone();
	}

	public final Component[] getComponents() {
		return components.clone();
	}

	/**
	 * Component ids are matched ignoring case; the first match wins.
	 */
	public final Component getComponent(final String id) {
		if (id != null) {
			for (Component c : components) {
				if (id.equalsIgnoreCase(c.getId())) {
					return c;
				}
			}
		}
		return null;
	}

	@Override
	public int hashCode() {
		// Version and MAC addresses are left out of the hash; this stays consistent with equals,
		// since equal objects also have equal components.
		return super.hashCode() * 31 + Arrays.hashCode(components);
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		Software other = (Software) obj;
		return super.equals(obj) && Arrays.equals(version, other.version) && Arrays.equals(components, other.components)
				&& Arrays.equals(macAddresses, other.macAddresses);
	}
}
