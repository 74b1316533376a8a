package com.lantato.tvc.core.gui.imageflow.model;

import java.util.HashMap;
import java.util.Map;

/**
 * One image shown by an image flow or the image manager: the URL of an image file together with
 * the object it belongs to. The object id is kept as the parameter "objectId".
 */
public class Image {

	private final String url;
	private final String fileName;
	private final long fileSize;
	/**
	 * Always holds the "objectId" entry, whose value may be null.
	 */
	private final Map<String, String> parameters = new HashMap<String, String>();
	private String title;
	private boolean primary;

	/**
	 * Image without title and size.
	 */
	public Image(final String objectId, final String url, final String fileName) {
		// A file size of 0 stands for "not known".
		this(objectId, url, null, fileName, 0);
	}

	public Image(final String objectId, final String url, final String title, final String fileName, final long fileSize) {
		this.url = url;
		this.title = title;
		this.fileName = fileName;
		this.fileSize = fileSize;
		// A null object id is stored as a null value, so getParameter("objectId") returns null
		// either way.
		parameters.put("objectId", objectId);
	}

	public String getURL() {
		return url;
	}

	public String getFileName() {
		return fileName;
	}

	public long getFileSize() {
		return fileSize;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(final String title) {
		this.title = title;
	}

	public boolean isPrimary() {
		return primary;
	}

	public void setPrimary(final boolean primary) {
		this.primary = primary;
	}

	/**
	 * @return the live parameter map, passed to the URL handler of an image flow
	 */
	public Map<String, String> getParameters() {
		return parameters;
	}

	public String getParameter(final String name) {
		return parameters.get(name);
	}
}
