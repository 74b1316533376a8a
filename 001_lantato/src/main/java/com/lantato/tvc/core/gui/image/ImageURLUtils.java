package com.lantato.tvc.core.gui.image;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.aef.env.Environment;
import com.lantato.tvc.core.db.table.evaluator.datahandler.DataHandlerUtils;
import com.lantato.tvc.core.gui.table.impl.ColumnSettingsImpl;
import com.lantato.tvc.core.util.RequestUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Utility class for Image URLs.
 **/
public abstract class ImageURLUtils {

	private ImageURLUtils() {}

	/**
	 * Validates the given URL. I.e. your URL must match this:
	 * 
	 * http[s]://valid.url
	 * 
	 * Trailing slashes are removed.
	 * 
	 * @param url
	 *            The URL to validate (can't be null)
	 * @return The valid URL, with the validation done.
	 */
	public static String validateURL(String url) {
		if (url == null) {
			throw new NullPointerException("url is null");
		}
		if (!url.matches("https{0,1}://.+")) { //$NON-NLS-1$
			throw new IllegalArgumentException(String.format("The URL '%s' doesn't start with http[s]://", url)); //$NON-NLS-1$
		}
		while (url.endsWith("/")) {
			url = url.substring(0, url.length() - 1);
		}
		return url;
	}

	/**
	 * Returns the Image URL for the given format on the given object.
	 * 
	 * @param request
	 *            HttpServletRequest
	 * @param response
	 *            HttpServletResponse
	 * @param format
	 *            Required format, null means the default image format.
	 * @param objectId
	 *            The object id to check the Image URL for.
	 * @return The found ImageURL object or null.
	 */
	public static ImageURL getImageURL(HttpServletRequest request, HttpServletResponse response, ImageFormat format,
			String objectId) throws TVCException {
		return getImageURL(RequestUtils.newEnv(request, response), format, objectId);
	}

	/**
	 * Returns the Image URL for the given format on the given object.
	 * 
	 * @param env
	 *            Context to use
	 * @param format
	 *            Required format, null means the default image format.
	 * @param objectId
	 *            The object id to check the Image URL for.
	 * @return The found ImageURL object or null.
	 */
	public static ImageURL getImageURL(Environment env, ImageFormat format, String objectId) throws TVCException {
		// The settings are passed to PrimaryImageHandler, which reads the format back with
		// ImageFormat.parse; DEFAULT is substituted here, so the handler's any-format fallback is
		// never used on this path.
		ColumnSettingsImpl settings = new ColumnSettingsImpl();
		if (format == null) {
			format = ImageFormat.DEFAULT;
		}
		settings.setFormat(format.getName());
		// The cast relies on PrimaryImageHandler always creating an ImageCell.
		ImageCell cell = (ImageCell) DataHandlerUtils.evaluateCell(objectId, env, PrimaryImageHandler.class.getName(),
				settings.toMap());
		return cell.get();
	}
}
