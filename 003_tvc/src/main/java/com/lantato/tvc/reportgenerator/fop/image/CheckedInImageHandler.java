/*
 * Handles the "busfile" type: splits a spec such as "1.2.3/generic/logo.png" into object id,
 * format and file name, checks the file exists, and checks it out into memory or a temporary file
 * depending on its size. The public getBusFile replaces a failed checkout with the fallback image
 * for the format and file. When an update transaction is active a savepoint is taken before
 * checkout and rolled back if anything fails, so a broken image does not abort the surrounding
 * transaction.
 */
package com.lantato.tvc.reportgenerator.fop.image;

import com.lantato.tvc.core.TVCSystem;
import com.lantato.tvc.core.db.BusinessObjectUtils;
import com.lantato.tvc.core.db.transaction.TxContext;
import com.lantato.tvc.core.db.transaction.TxException;
import com.lantato.tvc.core.db.transaction.TxManager;
import com.lantato.tvc.core.db.transaction.TxSavepoint;
import com.lantato.tvc.core.db.transaction.TxType;
import com.lantato.tvc.core.io.TempFile;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.core.util.URLUtils;
import com.lantato.tvc.log4j.Logger;
import com.lantato.tvc.reportgenerator.TVCSystemProperties;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.util.Map;
import java.util.StringTokenizer;

public final class CheckedInImageHandler extends ImageHandler {

	private static final Logger logger = Logger.getLogger(CheckedInImageHandler.class);
	/**
	 * Files smaller than this many bytes are held in memory; zero or a negative value sends every
	 * file to a temporary file.
	 */
	private static final int FILE_IMAGE_SIZE_THRESHOLD = TVCSystem.getInstance().getIntegerProperty(
			"tvc.reportgenerator.image.fileSizeThreshold", TVCSystemProperties.FILE_IMAGE_SIZE_THRESHOLD_DEFAULT);

	@Override
	public ImageRef getImage(String spec, Map<String, String[]> params) {
		// Exactly three parts are required; a spec with fewer yields null here and no fallback
		// image.
		String[] values = tokenize(new String[3], spec);
		if (StringUtils.containsNull(values)) {
			logger.warn("Invalid URL [oid, format or filename is missing]: " + spec);
			return null;
		}
		// Format and file name are decoded; the object id is passed as it stands.
		return getBusFile(values[0], URLUtils.decode(values[1]), URLUtils.decode(values[2]));
	}

	/**
	 * StringTokenizer skips empty tokens, so "a//b" gives two parts; tokens past the array length
	 * are ignored and unfilled slots stay null.
	 */
	private String[] tokenize(String[] arr, String s) {
		StringTokenizer st = new StringTokenizer(s, "/");
		for (int i = 0; i < arr.length && st.hasMoreTokens(); i++) {
			arr[i] = StringUtils.nullIfEmpty(st.nextToken());
		}
		return arr;
	}

	public static ImageRef getBusFile(String oid, String format, String file) {
		if (logger.isDebugEnabled()) {
			logger.debug(String.format("About to check out the image from the store [oid=%s, format=%s, file=%s]", oid,
					format, file));
		}
		// Unlike getImage, this never returns null for a failed checkout unless the fallback also
		// does.
		ImageRef ret = getBusFileImpl(oid, format, file);
		if (ret == null) {
			ret = ImageStreamUtils.getFallbackImage(format, file);
		}
		return ret;
	}

	private static ImageRef getBusFileImpl(String oid, String format, String file) {
		TxSavepoint savePoint = null;
		try {
			// Check if file exists
			String size = BusinessObjectUtils.select(oid, String.format("format[%s].file[%s].size", format, file));
			if (!StringUtils.isInteger(size)) {
				logger.warn(String.format("The object has no such file [objectId=%s, format=%s, fileName=%s]", oid,
						format, file));
				return null;
			}
			String contentType = guessContentType(format, file);

			if (logger.isDebugEnabled()) {
				StringBuilder s = new StringBuilder();
				s.append("About to checkout file:\n");
				s.append("       Object : '").append(oid).append("'\n");
				s.append("       Format : '").append(format).append("'\n");
				s.append("         File : '").append(file).append("'\n");
				s.append("         Size : '").append(size).append("'\n");
				s.append(" Content Type : '").append(contentType).append("'");
				logger.debug(s.toString());
			}

			// If any, save transaction state
			TxContext txc = TxManager.getLocalTxContext();
			// A savepoint is taken only in a live update transaction, so a failed checkout can be
			// undone without aborting it.
			if (!txc.isAbort() && txc.getTransactionType() == TxType.UPDATE) {
				savePoint = txc.savepoint();
			}

			// Checkout file
			if (FILE_IMAGE_SIZE_THRESHOLD > 0 && Long.parseLong(size) < FILE_IMAGE_SIZE_THRESHOLD) {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				BusinessObjectUtils.checkoutFile(oid, format, file, false, baos);
				return new ByteArrayImageRef(baos.toByteArray(), contentType);
			} else {
				TempFile tempFile = new TempFile(file, format);
				BusinessObjectUtils.checkoutFile(oid, format, file, false, new FileOutputStream(tempFile.getFile()));
				// The temporary file backs the returned reference, which reads it when the image
				// is rendered.
				return new FileImageRef(tempFile, contentType);
			}
		} catch (Exception e) {
			// Rollback failed transaction
			if (savePoint != null) {
				try {
					savePoint.abort();
				} catch (TxException txe) {
					logger.warn("Unable to abort save point.");
				}
			}
			String msg = String.format("Problem to checkout image [oid=%s, format='%s', file='%s', reason='%s']", oid,
					format, file, e.getMessage());
			// The stack trace is logged only with debug enabled, to keep ordinary logs short.
			if (logger.isDebugEnabled()) {
				logger.warn(msg, e);
			} else {
				logger.warn(msg);
			}
			return null;
		}
	}

	/**
	 * Decides by file extension only, case-insensitively: "Logo.PNG" gives "image/png"; no dot, a
	 * trailing dot or an unlisted extension gives null.
	 */
	private static String guessContentType(String format, String fileName) {
		String extension = null;
		int lastDot = fileName.lastIndexOf('.');
		if (lastDot != -1 && lastDot + 1 < fileName.length()) {
			extension = fileName.substring(lastDot + 1).toLowerCase();
			if ("svg".equals(extension))
				return "image/svg+xml";
			if ("gif".equals(extension))
				return "image/gif";
			if ("png".equals(extension))
				return "image/png";
			if ("jpg".equals(extension) || "jpeg".equals(extension))
				return "image/jpeg";
			if ("bmp".equals(extension))
				return "image/bmp";
			if ("tif".equals(extension) || "tiff".equals(extension))
				return "image/tiff";
		}
		return null;
	}

	@Override
	public boolean isHandled(String type) {
		return "busfile".equals(type);
	}

}
