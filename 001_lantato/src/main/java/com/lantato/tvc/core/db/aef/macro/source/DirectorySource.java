/*
 * Resolves fixed directory macros to web paths built from the "Framework" suite settings in
 * SystemProperties. Each call reads the properties anew; the suite directory also depends on the
 * settable registeredSuite.
 */
package com.lantato.tvc.core.db.aef.macro.source;

import com.lantato.tvc.core.db.aef.properties.SystemProperties;
import com.lantato.tvc.core.util.StringUtils;

import java.io.Serializable;

public class DirectorySource implements Source, Serializable {
	private static final String TVC_DIR = "TVC_DIR";
	private static final String TVC_ACTION = "TVC_ACTION";
	private static final String SUITE_DIR = "SUITE_DIR";
	private static final String COMPONENT_DIR = "COMPONENT_DIR";
	private static final String COMMON_DIR = "COMMON_DIR";
	private static final String ROOT_DIR = "ROOT_DIR";

	private static final long serialVersionUID = 1L;

	private String registeredSuite;
	
	public DirectorySource() {
		this(null);
	}
	
	public DirectorySource(String registeredSuite) {
		setRegisteredSuite(registeredSuite);
	}

	/**
	 * @return the registeredSuite
	 */
	public String getRegisteredSuite() {
		return this.registeredSuite;
	}

	/**
	 * @param registeredSuite
	 *            the registeredSuite to set
	 */
	public void setRegisteredSuite(String registeredSuite) {
		this.registeredSuite = registeredSuite;
	}

	/**
	 * Matching here is exact and case-sensitive, whereas resolve upper-cases the expression first.
	 */
	public boolean isRecognized(String expression) {
		return (expression.equals(ROOT_DIR) || 
	            expression.equals(COMMON_DIR) || 
	            expression.equals(COMPONENT_DIR) || 
	            expression.equals(SUITE_DIR) ||
	            expression.equals(TVC_ACTION) || 
	            expression.equals(TVC_DIR));
	}

	public String resolve(String expression) {
		expression = expression.toUpperCase();
		SystemProperties sysProp = SystemProperties.getSystemProperties();
		String rootDir = sysProp.getSuiteRootDirectory("Framework");
		// When no root directory is configured, only TVC_ACTION and TVC_DIR get fallback paths;
		// every other macro yields null.
		if (StringUtils.isOnlyWhitespaceOrEmpty(rootDir)) {
			if (expression.equals(TVC_ACTION)) {
				return "/tvc-action";
			}
			else if (expression.equals(TVC_DIR)) {
				return "/tvc";
			}
		}
		else if (expression.equals(ROOT_DIR)) {
			return rootDir;
		}
		else if (expression.equals(COMMON_DIR)) {
			// Example: root "/app" and common directory "common" give "/app/common"; an empty or
			// null common directory yields null.
			String commonDir = sysProp.getSuiteCommonDirectory("Framework");
			if (commonDir != null && commonDir.length() > 0)
				return rootDir + "/" + commonDir;
		}
		else if (expression.equals(COMPONENT_DIR)) {
			String compDir = sysProp.getSuiteComponentDirectory("Framework");
			if (compDir != null && compDir.length() > 0)
				return rootDir + "/" + compDir;
		}
		else if (expression.equals(SUITE_DIR)) {
			// Needs a registered suite; without one, or with an empty suite directory, SUITE_DIR
			// resolves to null.
			if (registeredSuite != null) {
				String suiteDir = sysProp.getSuiteDirectory(registeredSuite);
				if (suiteDir != null && suiteDir.length() > 0)
					return rootDir + "/" + suiteDir;
			}
		}
		else if (expression.equals(TVC_ACTION)) {
			return rootDir + "/tvc-action";
		}
		else if (expression.equals(TVC_DIR)) {
			return rootDir + "/tvc";
		}
		// Reached by unknown macros and by directories that are not configured.
		return null;
	}
}
