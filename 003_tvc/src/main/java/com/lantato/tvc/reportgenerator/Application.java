/*
 * Provides static helpers for the report generator: a license check that gates report launching,
 * the name of its settings configuration, the application name and a prefix for symbolic names.
 * The license check picks a product key from the framework version, then calls a component method
 * named by class and method name. A failure is logged and turned into an error attribute on the
 * request.
 */
package com.lantato.tvc.reportgenerator;

import com.lantato.tvc.core.db.MxVersion;
import com.lantato.tvc.core.db.aef.misc.AppInfo;
import com.lantato.tvc.core.db.aef.naming.SymbolicName;
import com.lantato.tvc.core.db.transaction.TxManager;
import com.lantato.tvc.core.util.reflect.StaticMethodCall;
import com.lantato.tvc.log4j.Level;
import com.lantato.tvc.log4j.Logger;
import com.lantato.tvc.struts.action.ActionError;
import com.lantato.tvc.struts.action.ActionErrors;

import javax.servlet.http.HttpServletRequest;

import matrix.db.Context;

public abstract class Application {

	private static final Logger logger = Logger.getLogger(Application.class);

	/**
	 * Names the license-check method by class name, method name and parameter types (a context and
	 * a product key) rather than by a direct call.
	 */
	private static final StaticMethodCall CHECK_LICENSE_RESERVED = new StaticMethodCall("com.matrixone.apps.common.util.ComponentsUtil", "checkLicenseReserved", Context.class, String.class);

	/*
	 * V6 = RPT V6R2014x = ENO_RPT_TP
	 */
	private static String getProductKey() {
		MxVersion version = null;
		AppInfo framework = AppInfo.getFramework();
		if (framework != null) {
			version = framework.getVersion();
		}
		// The installed version is used only when the framework reports none; if neither is known,
		// the key RPT is returned.
		if (version == null) {
			version = MxVersion.current();
		}
		if (version != null && version.isAfterOrEqual(MxVersion.V6R2014X)) {
			return "ENO_RPT_TP";
		}
		return "RPT";
	}

	public static boolean canLaunch(HttpServletRequest request, Report report) {
		String productKey = getProductKey();

		try {
			// Any exception from the check, whether a missing license or a failed call, is treated
			// as not licensed.
			CHECK_LICENSE_RESERVED.call(TxManager.getLocalTxContext().getContext(), productKey);
			return true;
		} catch (Exception e) {
			if (logger.isEnabledFor(Level.ERROR)) {
				logger.error(String.format("User '%s' does not have a valid license for '%s'", TxManager.getCurrentUser(), productKey));
			}
			ActionErrors errors = new ActionErrors();
			errors.add("com.lantato.tvc.struts.action.GLOBAL_ERROR", new ActionError("tvc.core.error.tvcExceptionDefault", e.getMessage()));
			// The error collection goes onto the request so it is carried along with the request
			// that asked to launch the report.
			request.setAttribute("com.lantato.tvc.struts.action.ERROR", errors);
		}
		return false;
	}

	public static boolean isDefaultLatestFOP() {
		//By default the latest version of FOP is used.
		return true;
	}


	public static String getReportGeneratorConfigName() {
		return "RPT Settings";
	}

	public static String getAppName() {
		return "ENOVIA";
	}

	/**
	 * Prefixes the name, so the name Foo in a namespace becomes the symbolic name RPT Foo.
	 */
	public static SymbolicName symbolicName(String namespace, String name) {
		return new SymbolicName(namespace, "RPT " + name);
	}
}
