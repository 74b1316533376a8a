package com.lantato.tvc.core.gui.theme;

import com.lantato.tvc.core.html.io.HtmlWriter;

import javax.servlet.http.HttpServletRequest;

/**
 * The Artifact denotes a part of the theme. It enables some parts to be overridden by implementing a different
 * artifact.
 */
public interface Artifact
{
	/**
	 * Includes the artifact data using the specified writer.
	 * 
	 * @param req
	 *            The http request
	 * @param w
	 *            The writer to use
	 */
	public void include(HttpServletRequest req, HtmlWriter w);
}
