package com.lantato.tvc.core.db;

import com.lantato.tvc.core.TVCException;

import java.io.Reader;
import java.io.StringReader;

/**
 * Different utility methods and DTO classes for export of objects.
 */
public final class ExportUtils {
	private ExportUtils() {
		// NOP
	}

	/*-
	 * Without "!" prefix
	 */

	/**
	 * If file is exported or not.
	 */
	public static final int FILE = 1;
	/**
	 * If files will be captured or no captured option.
	 */
	public static final int CAPTURED = 2;
	/**
	 * If history is exported or not.
	 */
	public static final int HISTORY = 4;
	/**
	 * If icon is exported or not.
	 */
	public static final int ICON = 8;
	/**
	 * If relationships is exported or not.
	 */
	public static final int RELATIONSHIP = 16;
	/**
	 * If current state is exported or not.
	 */
	public static final int STATE = 128;
	/**
	 * If the archive version is used or not.
	 */
	public static final int ARCHIVE = 256;

	/*-
	 * With "!" prefix
	 */

	/**
	 * If file is exported or not.
	 */
	public static final int NOT_FILE = 65536;
	/**
	 * If files will be captured or no captured option.
	 */
	public static final int NOT_CAPTURED = 131072;
	/**
	 * If history is exported or not.
	 */
	public static final int NOT_HISTORY = 262144;
	/**
	 * If icon is exported or not.
	 */
	public static final int NOT_ICON = 524288;
	/**
	 * If relationships is exported or not.
	 */
	public static final int NOT_RELATIONSHIP = 1048576;
	/**
	 * If "to relationships" is exported or not.
	 */
	public static final int NOT_TORELATIONSHIP = 2097152;
	/**
	 * If "from relationships" is exported or not.
	 */
	public static final int NOT_FROMRELATIONSHIP = 4194304;
	/**
	 * If current state is exported or not.
	 */
	public static final int NOT_STATE = 8388608;
	/**
	 * If the archive version is used or not.
	 */
	public static final int NOT_ARCHIVE = 16777216;

	/**
	 * Export business objects to reader.
	 * 
	 * @param type the type including optional wildcards *.
	 * @param name the name including optional wildcards *.
	 * @param revision the revision including optional wildcards *.
	 * @param flags the export options, see the options on this class.
	 * @return The Reader and XML.
	 * @throws TVCException On MQL error.
	 */
	public static Reader export(String type, String name, String revision, int flags) throws TVCException {
		// The whole export is held in memory as a String before the Reader is created.
		return new StringReader(exportToString(type, name, revision, flags));
	}

	/**
	 * Export business objects to file.
	 * 
	 * @param type the type including optional wildcards *.
	 * @param name the name including optional wildcards *.
	 * @param revision the revision including optional wildcards *.
	 * @param file file to export to.
	 * @param overwrite true to export "into" the file, false to export "onto" the file.
	 * @param flags the export options, see the options on this class.
	 * @throws TVCException On MQL error.
	 */
	public static void exportToFile(String type, String name, String revision, String file, boolean overwrite, int flags) throws TVCException {
		// The returned MQL result is discarded; failures still surface as TVCException.
		exportImpl(type, name, revision, file, overwrite, flags);
	}

	/**
	 * Export business objects to string.
	 * 
	 * @param type the type including optional wildcards *.
	 * @param name the name including optional wildcards *.
	 * @param revision the revision including optional wildcards *.
	 * @param flags the export options, see the options on this class.
	 * @return The XML
	 * @throws TVCException On MQL error.
	 */
	public static String exportToString(String type, String name, String revision, int flags) throws TVCException {
		// XML is created on result so we don't need to read file.
		return exportImpl(type, name, revision, null, false, flags);
	}

	/**
	 * Build and execute the MQL command for export.
	 * 
	 * @param type the type including optional wildcards *.
	 * @param name the name including optional wildcards *.
	 * @param revision the revision including optional wildcards *.
	 * @param file file to export to or null for export to string.
	 * @param overwrite true to export "into" the file, false to export "onto" the file.
	 * @param flags the export options, see the options on this class.
	 * @return The result of the MQL export command.
	 * @throws TVCException On MQL error.
	 */
	private static String exportImpl(String type, String name, String revision, String file, boolean overwrite, int flags) throws TVCException {
		// The command is assembled in a fixed order: type, name, revision, "xml", then one slot
		// per option, then the optional file target. Options with no bit set add an empty string,
		// so extra spaces between slots are expected.
		StringBuilder buf = new StringBuilder("escape export businessobject ")
				.append("\"").append(MQLUtils.escapeString(type)).append("\" ")
				.append("\"").append(MQLUtils.escapeString(name)).append("\" ")
				.append("\"").append(MQLUtils.escapeString(revision)).append("\" xml ")
				.append(" ").append(getFlag(flags, FILE, NOT_FILE, "file"))
				.append(" ").append(getFlag(flags, CAPTURED, NOT_CAPTURED, "captured"))
				.append(" ").append(getFlag(flags, HISTORY, NOT_HISTORY, "history"))
				.append(" ").append(getFlag(flags, ICON, NOT_ICON, "icon"))
				.append(" ").append(getFlag(flags, RELATIONSHIP, NOT_RELATIONSHIP, "relationship"))
				.append(" ").append(getFlag(flags, 0, NOT_TORELATIONSHIP, "torelationship"))
				.append(" ").append(getFlag(flags, 0, NOT_FROMRELATIONSHIP, "fromrelationship"))
				.append(" ").append(getFlag(flags, STATE, NOT_STATE, "state"))
				.append(" ").append(getFlag(flags, ARCHIVE, NOT_ARCHIVE, "archive"));
		// Without a file the XML comes back as the command result; with one the result is whatever
		// the command returns for a file export.
		if (file != null) {
			buf.append(" ").append(overwrite ? "into" : "onto").append(" file ").append("\"").append(MQLUtils.escapeString(file)).append("\"");
		}
		return MQLUtils.mql(buf.toString());
	}

	private static String getFlag(int checkIn, int flag, int notFlag, String flagName) {
		// The negative bit is checked first, so when both FILE and NOT_FILE are set the result is
		// "!file". Example: flags 65537 (1 | 65536) gives "!file".
		if (checkFlag(checkIn, notFlag)) {
			return "!" + flagName;
		} else if (checkFlag(checkIn, flag)) {
			return flagName;
		} else {
			// Neither bit set leaves the option out, so the default of the export command applies.
			return "";
		}
	}

	private static boolean checkFlag(int checkIn, int flag) {
		return (checkIn & flag) != 0;
	}

	/**
	 * Export admin object to reader.
	 * 
	 * @param type the admin object type
	 * @param name the name
	 * @return A Reader with the XML.
	 * @throws TVCException On MQL error.
	 */
	public static Reader exportAdmin(String type, String name) throws TVCException {
		return new StringReader(exportAdminToString(type, name));
	}

	/**
	 * Export admin object to string.
	 * 
	 * @param type the admin object type
	 * @param name the name
	 * @return The XML
	 * @throws TVCException On MQL error.
	 */
	public static String exportAdminToString(String type, String name) throws TVCException {
		// Only the name is quoted and escaped; type is inserted as given, so it must already be a
		// valid admin type keyword. "!archive" is always applied here.
		return MQLUtils.mql("escape export " + type + " \"" + MQLUtils.escapeString(name) + "\" !archive xml");
	}
}
