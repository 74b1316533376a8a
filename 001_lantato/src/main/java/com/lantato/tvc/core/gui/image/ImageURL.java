package com.lantato.tvc.core.gui.image;

/**
 * The location of one image file of a business object, as written into pages. Subclasses build
 * the URL for the file server they address.
 */
public abstract class ImageURL {

	private final String oid;
	private final String format;
	private final String fileName;
	private final String cookies;
	private final String modifiedDate;
	private final String mcsURL;
	private final String location;
	private final String fcsURL;

	/**
	 * Every value is kept as passed, with no checks, so any of them may be null.
	 */
	protected ImageURL(String oid, String format, String fileName, String cookies, String modifiedDate,
			String mcsURL, String location, String fcsURL) {
		this.oid = oid;
		this.format = format;
		this.fileName = fileName;
		this.cookies = cookies;
		this.modifiedDate = modifiedDate;
		this.mcsURL = mcsURL;
		this.location = location;
		this.fcsURL = fcsURL;
	}

	/**
	 * @return the URL from which the image is fetched
	 */
	public abstract String getURL();

	public String getOid() {
		return oid;
	}

	public String getFormat() {
		return format;
	}

	public String getFileName() {
		return fileName;
	}

	public String getCookies() {
		return cookies;
	}

	public String getModifiedDate() {
		return modifiedDate;
	}

	public String getMcsURL() {
		return mcsURL;
	}

	public String getLocation() {
		return location;
	}

	public String getFcsURL() {
		return fcsURL;
	}
}
