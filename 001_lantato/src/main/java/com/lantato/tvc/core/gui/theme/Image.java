package com.lantato.tvc.core.gui.theme;

import javax.servlet.http.HttpServletRequest;

/**
 * Image interface with image source and dimension information.
 */
public interface Image
{
	/**
	 * @return The image source
	 */
	public String getSrc();

	/**
	 * @return The image width in pixels
	 */
	public int getWidth();

	/**
	 * @return The image height in pixels
	 */
	public int getHeight();

	/**
	 * Returns the URL from which the image can be retrieved.
	 * 
	 * @param req
	 *            The request
	 * @return The url
	 */
	public String getURL(HttpServletRequest req);
}
