package com.lantato.tvc.core.gui.imagemanager.util;

import com.lantato.tvc.core.gui.imagemanager.handler.ImageHandler;
import com.lantato.tvc.core.gui.imagemanager.handler.impl.DefaultImageHandler;
import com.lantato.tvc.core.util.ActionUtils;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.core.util.URLUtils;
import com.lantato.tvc.log4j.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

/**
 * Utility function for the <tt>ImageManager</tt> component.
 */
public class ImageManagerUtils {

	/**
	 * Matches a name with at least one character before a final dot and one of the listed
	 * extensions, case-insensitively. For example, "a.PNG" matches, while ".png" and "a.png.txt"
	 * do not.
	 */
	public static final String IMAGE_PATTERN = "(.+(\\.(?i)(bmp|gif|jpeg|jpg|png))$)";
	private static final Logger logger = Logger.getLogger(ImageManagerUtils.class);

	/**
	 * Return the class name of the image handler class to be used.
	 * 
	 * @param request
	 *            the <tt>HttpServletRequest</tt> containing the image handler class name.
	 * @return class name of the image handler.
	 */
	public static String getImageHandlerClassName(HttpServletRequest request) {
		String imageHandlerClassName = request.getParameter("imageHandler");
		if(logger.isDebugEnabled()) {
			logger.debug("Get image handler class name [" + imageHandlerClassName + "]");
		}
		// A blank value is reported as null so that callers fall back to the default handler.
		if(!StringUtils.isOnlyWhitespaceOrEmpty(imageHandlerClassName)) {
			return imageHandlerClassName;
		} else {
			return null;
		}
	}

	/**
	 * Return the handler class to be used for images.
	 * 
	 * @param request
	 *            the <tt>HttpServletRequest</tt> containing the image handler class name.
	 * @return the handler for images.
	 */
	public static ImageHandler getImageHandler(HttpServletRequest request)
	    throws Exception {
		String imageHandlerClassName = getImageHandlerClassName(request);
		return getImageHandler(imageHandlerClassName);
	}

    /**
     * Return the handler class to be used for images.
     * 
     * @param imageHandlerClassName
     *            the class name of the image handler, or empty for the default handler.
     * @return the handler for images.
     */
    public static ImageHandler getImageHandler(String imageHandlerClassName)
        throws Exception {
        if(logger.isDebugEnabled()) {
            logger.debug("Get custom image handler [" + imageHandlerClassName + "]");
        }
        ImageHandler handler = null;
        // A null, blank or "null" name selects the shared default handler instance. Any other name
        // creates a new instance on every call.
        if(StringUtils.isNullOrEqualToNull(imageHandlerClassName)
                || StringUtils.isOnlyWhitespaceOrEmpty(imageHandlerClassName)) {
            // User did not specify image handler, use the default one
            handler = DefaultImageHandler.getInstance();
        } else {
            // Create handler
            Class<? extends ImageHandler> handlerClass = Class
                .forName(imageHandlerClassName, false, ImageManagerUtils.class.getClassLoader())
                .asSubclass(ImageHandler.class);
            // The class is loaded through this class's loader and is not initialised until it is
            // instantiated. asSubclass throws ClassCastException if the class is not an
            // ImageHandler. The class needs an accessible no-argument constructor.
            handler = handlerClass.newInstance();
        }
        return handler;
    }

	/**
	 * Returns the action url with objectId, imageHandler, and relatedImageExpression parameters
	 * 
	 * @param request
	 * @param action
	 */
	public static String getActionUrlWithParams(HttpServletRequest request, String action) {
		StringBuilder actionUrl = new StringBuilder();
		actionUrl.append(ActionUtils.getActionURL(request, action));

		// Every objectId value is copied over in the order received, so a request with several
		// selected objects keeps all of them.
		String[] objectIds = request.getParameterValues("objectId");
		if (objectIds != null) {
			for (String objectId : objectIds) {
				URLUtils.addParam(actionUrl, "objectId", objectId);
			}
		}

		// imageHandler (optional)
		if (!StringUtils.isOnlyWhitespaceOrEmpty(request.getParameter("imageHandler"))) {
			URLUtils.addParam(actionUrl, "imageHandler", request.getParameter("imageHandler"));
		}

		// relatedImageExpression (optional)
		if (!StringUtils.isOnlyWhitespaceOrEmpty(request.getParameter("relatedImageExpression"))) {
			URLUtils.addParam(actionUrl, "relatedImageExpression", request.getParameter("relatedImageExpression"));
		}
		String actionUrlString = actionUrl.toString();
		if (logger.isDebugEnabled()) {
			logger.debug("Action url [" + actionUrlString + "]");
		}
		return actionUrlString;
	}

	/**
	 * Return the filename of the of the resized version of the image.
	 * The resized file is always of type JPG.
	 * 
	 * @param imageName
	 *            the name of the resized image
	 * @return JPEG version of the resized filename
	 */
	public static String getConvertedFileName(String imageName) {
		// The result always ends in ".jpg", whatever the source extension was. For example,
		// "scan.bmp" gives "scan.jpg".
		return fileNameWithoutSuffix(imageName) + ".jpg";
	}

	/**
	 * Return the file name without the file suffix (.jpg, .png, .gif, .bmp).
	 * 
	 * @param fileName
	 *            filename including suffix
	 */
	public static String fileNameWithoutSuffix(String fileName) {
		// Removes only the last dot and what follows it, so "photo.v2.png" becomes "photo.v2". A
		// name without a dot is returned unchanged, and "a." is also returned unchanged because
		// the pattern needs one or more characters after the dot.
		return fileName.replaceFirst("[.][^.]+$", "");
	}

	/**
	 * Get the file suffix.
	 * 
	 * @param fileName
	 *            file still including suffix.
	 * @return the suffix of the file name.
	 */
	public static String getFileSuffix(String fileName) {
		// When there is no dot, lastIndexOf returns -1 and substring(0) returns the whole name, so
		// "README" yields "README" rather than an empty suffix.
		int pos = fileName.lastIndexOf('.');
		return fileName.substring(pos+1);
	}

	/**
	 * Check if the image has a valid format: BMP, GIF, JPEG, JPG and PNG
	 * 
	 * @param fileName
	 *            the name of the source image
	 * @return true, if image format is valid
	 */
	public static boolean isValidFileFormat(String fileName) {
		// The pattern is compiled on every call. matches() requires the whole name to fit the
		// pattern, not just a part of it.
		Pattern pattern = Pattern.compile(IMAGE_PATTERN);
		Matcher matcher = pattern.matcher(fileName);
		return matcher.matches();
	}

	/**
	 * Takes two arrays of String and returns an array with the elements from both arrays.
	 * @param first
	 * @param second
	 */
	public static String[] mergeArrays(String[] first, String[] second) {
		// The list is sized to hold both arrays, so adding the elements never grows it. The order
		// is kept: all elements of first, then all elements of second. Duplicates are kept, and a
		// null array throws.
		List<String> both = new ArrayList<String>(first.length + second.length);
		Collections.addAll(both, first);
		Collections.addAll(both, second);
		return both.toArray(new String[both.size()]);
	}

	/**
	 * Return the truncated filename with the specified max-length.
	 */
	public static String getTrunctatedFileName(String fileName,int maxLength) {
		// The "..." is added after cutting, so the result can be up to maxLength + 3 characters.
		// For example, "abcdefgh" with maxLength 5 gives "abcde...". A negative maxLength makes
		// substring throw.
		if (fileName.length() > maxLength) {
			fileName = fileName.substring(0, maxLength) + "...";
		}
		return fileName;
	}
}
