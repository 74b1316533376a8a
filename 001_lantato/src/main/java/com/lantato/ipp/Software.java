package com.lantato.ipp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;

/**
 * A licensed software: its version, expiry date, license type, the MAC addresses it is bound to
 * and its components.
 */
public class Software {
	private final String id;
	private final String displayName;
	private final LicenseType licenseType;
	private final Date expiracyDate;
	private final int expiresIn;
	private final int[] version;
	private final Component[] components;
	private final MACAddress[] macAddresses;

	/**
	 * An element without an id gives null.
	 */
	static Software parse(final Element root) {
		String id = root.getAttribute("id");
		if (Util.isEmpty(id)) {
			return null;
		}
		String v = Util.getFirstChildText(root, "Version");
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
		this.id = id;
		this.displayName = displayName;
		this.licenseType = licenseType;
		this.expiracyDate = expiracyDate;
		this.version = version;
		this.components = components.toArray(new Component[components.size()]);
		this.macAddresses = macAddresses;
		if (expiracyDate != null) {
			long diff = expiracyDate.getTime() - Calendar.getInstance().getTimeInMillis();
			this.expiresIn = (int) (diff / (1000L * 60 * 60 * 24));
		} else {
			this.expiresIn = Integer.MAX_VALUE;
		}
	}

	public final String getId() {
		return id;
	}

	public final String getDisplayName() {
		return displayName;
	}

	public final LicenseType getLicenseType() {
		if (licenseType == null) {
			return LicenseType.UNSPECIFIED;
		}
		return licenseType;
	}

	public final Date getExpiracyDate() {
		return expiracyDate;
	}

	/**
	 * Integer.MAX_VALUE when the software never expires.
	 */
	public final int getExpiresIn() {
		return expiresIn;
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
		return ((id == null) ? 0 : id.hashCode()) * 31 + Arrays.hashCode(components);
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		Software other = (Software) obj;
		return (id == null ? other.id == null : id.equals(other.id))
				&& (displayName == null ? other.displayName == null : displayName.equals(other.displayName))
				&& licenseType == other.licenseType
				&& (expiracyDate == null ? other.expiracyDate == null : expiracyDate.equals(other.expiracyDate))
				&& Arrays.equals(version, other.version) && Arrays.equals(components, other.components)
				&& Arrays.equals(macAddresses, other.macAddresses);
	}
}
