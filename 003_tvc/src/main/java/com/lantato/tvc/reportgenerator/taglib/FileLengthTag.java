/*
 * Formats a byte count, taken from the tag's string value, as a localized megabyte, kilobyte or
 * byte message.
 */
package com.lantato.tvc.reportgenerator.taglib;

import com.lantato.tvc.core.taglib.StringFormatterTag;
import com.lantato.tvc.core.util.MessageUtils;
import com.lantato.tvc.core.util.StringUtils;

public class FileLengthTag extends StringFormatterTag {

	private static final long serialVersionUID = 1L;

	private static final double K = 1024d;
	private static final double M = K * K;


	/**
	 * A string that StringUtils.isInteger rejects becomes -1 and falls through to the byte
	 * message. The thresholds are strict: 1024 uses the byte message, 1025 gives about 1.0
	 * kilobytes, 1048576 gives 1024 kilobytes, and 2097152 gives 2 megabytes.
	 */
	protected String formatString(String s) {
		long fileLength = StringUtils.isInteger(s) ? Long.parseLong(s) : -1L;
		String value;
		if(fileLength > M) {
			value = MessageUtils.getMessage(
					MessageUtils.getLocale(pageContext),
					"tvc.reportgenerator.download.fileLength.megabyte",
					new Object[]{new Double((double)fileLength / (double)M)});
		}
		else if(fileLength > K) {
			value = MessageUtils.getMessage(
					MessageUtils.getLocale(pageContext),
					"tvc.reportgenerator.download.fileLength.kilobyte",
					new Object[]{new Double((double)fileLength / (double)K)});
		}
		else {
			value = MessageUtils.getMessage(
					MessageUtils.getLocale(pageContext),
					"tvc.reportgenerator.download.fileLength.byte",
					new Object[]{Long.valueOf(fileLength)});
		}
		return value;
	}

}
