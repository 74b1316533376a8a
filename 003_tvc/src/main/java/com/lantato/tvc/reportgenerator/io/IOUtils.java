package com.lantato.tvc.reportgenerator.io;

import com.lantato.tvc.core.db.transaction.TxManager;
import com.lantato.tvc.core.io.FileUtils;
import com.lantato.tvc.core.util.StringUtils;

import java.io.File;

/**
 * Utility methods for reading and writing to and from files and directories.
 */
public abstract class IOUtils {
	
	//
	// Public Members
	//
	
	/** @return Absolute path of main log file. */
	public static String getLogFileName() {
		// Calling this creates the log directory if it is missing.
		return new File(getLogDirectory(), "reportgenerator-access.log").getAbsolutePath();
	}
	
	//
	// Private Members
	//
	
	private static File getLogDirectory() {
		File tempDir = getTempDirectory();
		File logDir = new File(tempDir, "logs");
		if (!logDir.exists()) {
			// The mkdirs result is ignored, so a failed creation shows up only when the directory
			// is used.
			logDir.mkdirs();
		}
		return logDir;
	}
	
	/** @return A temporary serialization directory. */
	public static File getSerializationDirectory() {
		File tempDir = getTempDirectory();
		File serDir = new File(tempDir, "serialization");
		if (!serDir.exists()) {
			serDir.mkdirs();
		}
		return serDir;
	}
	
	/** @return An temp directory with the current user name appended, if OK. */
	public static File getUserTempDir() {
		File t = getTempDirectory();
		String userName = TxManager.getCurrentUser();
		if (userName != null) {
			// The user name is passed through FileUtils.validate before it becomes a path segment.
			// If the result is blank, the shared temp directory is used with no user subdirectory.
			userName = FileUtils.validate(userName);
			if (!StringUtils.isOnlyWhitespaceOrEmpty(userName)) {
				t = new File(t, userName); 
			}
		}
		if (!t.exists()) {
			t.mkdirs();
		}
		return t;
	}
	
	/** @return Path to temp dir. */
	public static File getTempDirectory() {
		File tempDir = FileUtils.getTempDir();
		if (tempDir == null) {
			// Every other method here depends on this directory, so a missing base temp directory
			// fails fast.
			throw new IllegalStateException("No temp dir could be found?!?!?!?");
		}
		tempDir = new File(tempDir, "tvcReportGenerator");
		if (!tempDir.exists()) {
			tempDir.mkdirs();
		}
		return tempDir;
	}
}
