/*
 * Holds one licensed component read from an XML element: its id, display name, license type and
 * expiry date. parse pulls these from the element's "id" attribute and its Name, LicenseType and
 * Expires children. The constructor turns the expiry date into a day count measured from the
 * moment of construction.
 */
package com.lantato.ipp;

import java.util.Calendar;
import java.util.Date;

import org.w3c.dom.Element;

public class Component {
	private final String id;
	private final String displayName;
	private final LicenseType licenseType;
	private final Date expiracyDate;
	private final int expiresIn;

	/**
	 * Returns a component even when children are missing; whatever the Util helpers return for
	 * them is stored as is.
	 */
	static Component parse(final Element root) {
		String id = root.getAttribute("id");
		String displayName = Util.getFirstChildText(root, "Name");
		LicenseType licenseType = LicenseType.fromString(Util.getFirstChildText(root, "LicenseType"));
		Date expiracyDate = Util.parseDate(Util.getFirstChildText(root, "Expires"));

		return new Component(id, displayName, licenseType, expiracyDate);
	}

	Component(final String id, final String displayName, final LicenseType licenseType, final Date expiracyDate) {
		this.id = id;
		this.displayName = displayName;
		this.licenseType = licenseType;
		this.expiracyDate = expiracyDate;

		// Whole days left, truncated toward zero: 36 hours ahead gives 1, 12 hours past gives 0,
		// 36 hours past gives -1. The count is fixed at construction and does not change as time
		// passes.
		if (expiracyDate != null) {
			long diff = expiracyDate.getTime() - Calendar.getInstance().getTimeInMillis();
			this.expiresIn = (int)(diff / (1000L * 60 * 60 * 24));
		} else {
			// No expiry date counts as never expiring.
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
	 * Measured when the object was built, not when this is called.
	 */
	public final int getExpiresIn() {
		return expiresIn;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((displayName == null) ? 0 : displayName.hashCode());
		result = prime * result + ((expiracyDate == null) ? 0 : expiracyDate.hashCode());
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		result = prime * result + ((licenseType == null) ? 0 : licenseType.hashCode());
		return result;
	}

	/**
	 * expiresIn is not compared. The stored license type is compared directly, so a null type and
	 * UNSPECIFIED differ even though getLicenseType returns UNSPECIFIED for both.
	 */
	@Override
	public boolean equals(final Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Component other = (Component) obj;
		if (displayName == null) {
			if (other.displayName != null)
				return false;
		} else if (!displayName.equals(other.displayName))
			return false;
		if (expiracyDate == null) {
			if (other.expiracyDate != null)
				return false;
		} else if (!expiracyDate.equals(other.expiracyDate))
			return false;
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		if (licenseType != other.licenseType)
			return false;
		return true;
	}
}
