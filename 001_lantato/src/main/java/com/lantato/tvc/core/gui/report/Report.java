/*
 * Base for a launchable report: it holds name, description, output format and type, how to open it
 * (hidden frame, or popup with a width and height) and the input ReportFactory passes to init.
 * getURL lets the subclass write the base URL, then appends one objectId parameter per input
 * object id.
 */
package com.lantato.tvc.core.gui.report;

import com.lantato.tvc.core.util.URLUtils;

import javax.servlet.http.HttpServletRequest;

public abstract class Report {

	private boolean popup, launchInHiddenFrame;

	/**
	 * Two ints, width then height, as set by the popup constructor; null unless that constructor
	 * or the setter filled it.
	 */
	private int[] popupWindowDimension;

	private String name, description, outputFormat, type;

	private ReportProvider.Input input;

	protected ReportProvider.Input getInput() {
		return input;
	}

	public Report() {
	}

	public Report(boolean launchInHiddenFrame, String name, String description,
		String outputFormat) {

		this.launchInHiddenFrame = launchInHiddenFrame;

		this.name = name;
		this.description = description;
		this.outputFormat = outputFormat;
	}

	public Report(boolean popup, int windowWidth, int windowHeight, String name, String description,
		String outputFormat) {

		this.popup = popup;
		this.popupWindowDimension = new int[]{windowWidth, windowHeight};

		this.name = name;
		this.description = description;
		this.outputFormat = outputFormat;
	}

	/**
	 * Package-private so only code in this package, such as ReportFactory.getReports, sets the
	 * input; getURL needs it set first, since with the default getAppendObjectIdsToURL it reads
	 * getInput() without a null check.
	 */
	void init(ReportProvider.Input input) {
		this.input = input;
	}

	public String getURL(final HttpServletRequest request) {

		StringBuilder url = new StringBuilder();
		buildURL(request, url);

		if (getAppendObjectIdsToURL()) {
			ReportProvider.Input in = getInput();
			if (in.hasObjectId()) {
				String[] oids = in.getObjectIds();
				// For ids {"a","b"} this adds objectId twice, once per id, in array order.
				for (String oid : oids) {
					URLUtils.addParam(url, "objectId", oid);
				}
			}
		}

		return url.toString();
	}

	protected abstract void buildURL(final HttpServletRequest request, StringBuilder url);

	/**
	 * Subclasses return false to keep object ids out of the URL.
	 */
	protected boolean getAppendObjectIdsToURL() {
		return true;
	}

	public boolean getLaunchInHiddenFrame() {
		return this.launchInHiddenFrame;
	}

	public void setLaunchInHiddenFrame(final boolean launchInHiddenFrame) {
		this.launchInHiddenFrame = launchInHiddenFrame;
	}

	public boolean getLaunchInPopup() {
		return this.popup;
	}

	public boolean isPopup() {
		return popup;
	}

	public void setPopup(final boolean popup) {
		this.popup = popup;
	}

	public int[] getPopupWindowDimension() {
		return this.popupWindowDimension;
	}

	public void setPopupWindowDimension(final int[] popupWindowDimension) {
		this.popupWindowDimension = popupWindowDimension;
	}

	public String getName() {
		return this.name;
	}

	public void setName(final String name) {
		this.name = name;
	}

	public String getDescription() {
		return this.description;
	}

	public void setDescription(final String description) {
		this.description = description;
	}

	public String getOutputFormat() {
		return this.outputFormat;
	}

	public void setOutputFormat(final String outputFormat) {
		this.outputFormat = outputFormat;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

}
