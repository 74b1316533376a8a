/*
 * Loads the installed applications and their versions once, then answers lookups by application
 * name. load() fills the shared static map the first time it is needed, under a class-level lock.
 * It runs LoadAction in a privileged transaction, which lists the configured system-information
 * program and reads its properties. Each property whose name starts with "appVersion" becomes one
 * entry, and its value is parsed as an MxVersion. If loading throws, nothing is cached, so the
 * next lookup tries again. If the program is missing, an empty map is cached for good.
 */
package com.lantato.tvc.core.db.aef.misc;

import com.lantato.tvc.core.TVCSystem;
import com.lantato.tvc.core.db.MQLUtils;
import com.lantato.tvc.core.db.MxVersion;
import com.lantato.tvc.core.db.PropertyUtils;
import com.lantato.tvc.core.db.transaction.TxAction;
import com.lantato.tvc.core.db.transaction.TxActionException;
import com.lantato.tvc.core.db.transaction.TxException;
import com.lantato.tvc.core.db.transaction.TxManager;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.log4j.Logger;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Represents a version of an installed application. Applications are read from the properties named
 * {@code appVersion} + the application name on the program specified by {@code tvc.core.db.aef.systemInfo}; the
 * property value holds the version.
 */
public final class AppInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private static final Logger logger = Logger.getLogger(AppInfo.class);

	public static final String FRAMEWORK = "Framework";
	public static final String FRAMEWORK_LITE = "AEFLite";
	public static final String BUSINESS_PROCESS_SERVICES = "BusinessProcessServices";

	/**
	 * Keyed by the property name with "appVersion" removed. It is null until a load completes and
	 * is never refreshed afterwards.
	 */
	private static Map<String, AppInfo> installed;

	/**
	 * Builds a new array on every call, in HashMap iteration order, so the order is undefined.
	 * Returns an empty array when loading failed.
	 */
	public static AppInfo[] getInstalled() {
		load();
		if (installed == null) {
			return new AppInfo[0];
		} else {
			return installed.values().toArray(new AppInfo[installed.size()]);
		}
	}

	public static AppInfo getInstalled(String appName) {
		if (appName == null) {
			return null;
		}

		load();
		if (installed == null) {
			return null;
		} else {
			return installed.get(appName);
		}
	}

	public static boolean isInstalled(String appName) {
		final AppInfo appInfo = getInstalled(appName);
		return appInfo != null;
	}

	/**
	 * Takes the first of BusinessProcessServices, Framework and AEFLite that is installed, or
	 * returns null when none of them is.
	 */
	public static AppInfo getFramework() {
		AppInfo ai = AppInfo.getInstalled(AppInfo.BUSINESS_PROCESS_SERVICES);
		if (ai == null) {
			ai = AppInfo.getInstalled(AppInfo.FRAMEWORK);
		}
		if (ai == null) {
			ai = AppInfo.getInstalled(AppInfo.FRAMEWORK_LITE);
		}
		return ai;
	}

	private static void load() {
		// Double-checked: the outer test skips the lock once the map is loaded, and the inner test
		// stops threads that arrive together from loading twice.
		if (installed == null) {
			synchronized (AppInfo.class) {
				if (installed == null) {
					try {
						installed = TxManager.doPrivileged(new LoadAction());
					} catch (TxActionException e) {
						// TxActionException wraps whatever run() threw, so the root cause is the
						// one logged.
						logger.error("Failed to get information", e.getRoot());
					} catch (TxException e) {
						logger.error("Failed to get information", e);
					}
				}
			}
		}
	}

	private static class LoadAction implements TxAction<Map<String, AppInfo>> {

		@Override
		public Map<String, AppInfo> run() throws Exception {
			if (logger.isDebugEnabled()) {
				logger.debug("Getting application information");
			}

			final String progName = TVCSystem.getInstance().getProperty("tvc.core.db.aef.systemInfo",
					"eServiceSystemInformation.tcl");
			final String result = MQLUtils.mql("list program \"" + MQLUtils.escapeString(progName) + "\"");
			final Map<String, AppInfo> temp;
			// An empty listing means the program does not exist. An empty map is then cached,
			// which stops every later lookup from retrying.
			if (StringUtils.isOnlyWhitespaceOrEmpty(result)) {
				logger
						.info("Could not find information about installed applications. Will not be able to "
								+ "determine AEF or VCP application versions.");
				temp = Collections.emptyMap();
			} else {
				temp = new HashMap<String, AppInfo>();
				final Map<String, PropertyUtils.Property> properties = PropertyUtils.listPropertiesOn("program",
						progName);
				for (PropertyUtils.Property property : properties.values()) {
					if (property.name == null || property.value == null || !property.name.startsWith("appVersion")) {
						continue;
					}
					// 10 is the length of "appVersion". For example, "appVersionFramework" yields
					// the name "Framework".
					final String appName = property.name.substring(10);
					try {
						// A bad version value only skips that one application. The others still
						// load.
						temp.put(appName, new AppInfo(appName, MxVersion.get(property.value)));
					} catch (Exception e) {
						logger.error("Failed to parse application version", e);
					}
				}
			}

			if (logger.isDebugEnabled()) {
				for (AppInfo appInfo : temp.values()) {
					logger.debug(appInfo.toString());
				}
			}

			return temp;
		}

	}

	private final String name;
	private final MxVersion ver;

	/**
	 * Both fields are required, so hashCode, equals and toString never need null checks.
	 */
	private AppInfo(String name, MxVersion ver) {
		if (name == null) {
			throw new NullPointerException();
		}
		if (ver == null) {
			throw new NullPointerException();
		}
		this.name = name;
		this.ver = ver;
	}

	public final String getName() {
		return name;
	}

	public final MxVersion getVersion() {
		return ver;
	}

	@Override
	public int hashCode() {
		return name.hashCode() ^ ver.hashCode();
	}

	@Override
	public boolean equals(Object o) {
		if (o == this) {
			return true;
		}
		if (!(o instanceof AppInfo)) {
			return false;
		}
		final AppInfo other = (AppInfo) o;
		return name.equals(other.name) && ver.equals(other.ver);
	}

	@Override
	public String toString() {
		return getClass().getName() + " [name=" + name + ", version=" + ver + "]";
	}

}
