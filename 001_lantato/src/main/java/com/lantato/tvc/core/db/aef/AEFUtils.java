package com.lantato.tvc.core.db.aef;

import com.matrixone.servlet.Framework;
import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.TVCSystem;
import com.lantato.tvc.core.db.MxVersion;
import com.lantato.tvc.core.db.aef.macro.DirectoryMacroResolver;
import com.lantato.tvc.core.db.aef.misc.AppInfo;
import com.lantato.tvc.core.db.aef.naming.Naming;
import com.lantato.tvc.core.db.aef.naming.PolicyInfo;
import com.lantato.tvc.core.db.aef.properties.SuiteStringResource;
import com.lantato.tvc.core.db.aef.properties.SystemProperties;
import com.lantato.tvc.core.util.MessageUtils;
import com.lantato.tvc.core.util.RequestUtils;
import com.lantato.tvc.core.util.SessionUtils;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.core.util.URLUtils;
import com.lantato.tvc.core.util.i18n.MultilingualText;
import com.lantato.tvc.core.util.i18n.NullMultilingualText;
import com.lantato.tvc.log4j.Logger;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import matrix.db.Context;

/**
 * Static helpers bridging TVC and AEF; the class cannot be instantiated and the two cached URLs
 * are shared by all callers.
 */
public final class AEFUtils {
///////////////////
// Constant stuff

    private static final String TYPE_FILTER = "Filter";
    private static final String TYPE_VIEW = "View";
    private static final String TYPE_TABLE = "Table";
    private static final String TYPE_RANGE = "Range";
    private static final String TYPE_FORMAT = "Format";
    private static final String TYPE_ROLE = "Role";
    private static final String TYPE_STATE = "State";
    private static final String TYPE_POLICY = "Policy";
    private static final String TYPE_VAULT = "Vault";
    private static final String TYPE_RELATIONSHIP = "Relationship";
    private static final String TYPE_TYPE = "Type";
    private static final String TYPE_BASIC = "Basic";
    private static final String TYPE_ATTRIBUTE = "Attribute";
    private static final String TYPE_INTERFACE = "Interface";

    private static final Logger logger = Logger.getLogger(AEFUtils.class);
    
	/**
	 * Session key of the MatrixOne context
	 */
	public static final String MATRIX_CONTEXT_KEY = "ematrix.context";

	/**
	 * The userID key
	 */
	public static final String MATRIX_USER_KEY = "ematrix.user";
	
	/**
	 * The password key
	 */
	public static final String MATRIX_PASSWORD_KEY = "ematrix.password";

	/**
	 * Keyname for JSP forwarded form errors.
	 */
	public static final String ERROR_KEY = "error";
	
///////////////////////////
// Static variables

	private static String treeURL;
	/**
	 * Both cached URLs are written only under the class lock after a null check; they are not
	 * volatile, so other threads may still see a stale null.
	 */
	private static String navigatorURL;
	
///////////////////////////

private AEFUtils() {
}

/**
 * Returns the user name of the currently logged in user, null if none.
 * You could pass request.getSession() if you have access to a HttpServletRequest, otherwise just use null.
 * @param httpSession
 * @return
 */
public static String getUser(HttpSession httpSession) {
    // A null session, or any failure while reading attributes, yields null rather than an
    // exception.
    if (httpSession != null) {
        try {
            String user = (String) httpSession.getAttribute(MATRIX_USER_KEY);
            // Falls back to the user held by the stored context when no explicit user attribute is
            // set.
            if (user == null) {
                Context ctx = (Context) httpSession.getAttribute(MATRIX_CONTEXT_KEY);
                if (ctx != null) {
                    user = ctx.getUser();
                }
            }
            return user;
        } catch (Exception e) { /* Nothing to do at this time */ }
    }
    return null;
}

// --- Framework property methods -----

public static String getFrameworkLoginPageProperty() throws AEFUnavailableException {
	return getFrameworkProperty("ematrix.login.page");
}

public static String getFrameworkHomePageProperty() throws AEFUnavailableException {
	return getFrameworkProperty("ematrix.home.page");
}

public static String getFrameworkPagePathProperty() throws AEFUnavailableException {
	return getFrameworkProperty("ematrix.page.path");
}

/**
 * Return true if AEF/TVC is running as a web application in an app server.
 * The default is true.
 */
public static boolean getFrameworkWebAppProperty() throws AEFUnavailableException {
	String s = getFrameworkProperty("ematrix.web.app");
    // A missing property counts as true; any other text is parsed by Boolean, so only "true" (any
    // case) gives true.
    return s != null? new Boolean(s) : true;
}

/**
 * A TVC-wrapped property wins over the AEF one; AEF is asked only when TVC is not initialized or
 * has no value.
 */
public static String getFrameworkProperty(String name) throws AEFUnavailableException {
    try {
        String property = null;
        if (TVCSystem.isInitialized()) {
        	property = TVCSystem.getInstance().getProperty(name);
        }
        if (property == null) {
            // Revert to AEF if no wrapped property is set.
            property = Framework.getPropertyValue(name);
        }
        return property;
    } catch(NoClassDefFoundError ncdfe) {
        throw new AEFUnavailableException("Unable to find class: " + ncdfe.getMessage());
    } catch (Exception t) {
        throw new AEFUnavailableException(t.getMessage());
    }
}


// --- URL methods -----

/**
 * Returns the root URL to the TVC web application.
 * @return the TVC root
 */
public static String getRootURL() throws AEFUnavailableException {
	return getRootURL(null);
}

/**
 * Returns the root URL to the TVC web application.
 * <p>When running as a web application without a request, "/" is returned.</p>
 * <p>The lookup order for the root path is (the first one found is used):</p>
 * <ul>
 * <li>ematrix.page.path</li>
 * <li>request param (the servlet context path)</li>
 * <li>/ematrix</li>
 * </ul>
 * <p>If a request is given, the server URL is prepended.</p>
 * @param request
 * @return the TVC root
 */
public static String getRootURL(HttpServletRequest request) throws AEFUnavailableException {

	// AEF emulation
    if (getFrameworkWebAppProperty() && request == null) {
        return "/";
    }

	// Get root dir and url
	String serverDir = null;
	if (request != null) {
		serverDir = RequestUtils.getServerURL(request);
	}
    String appPath = getFrameworkPagePathProperty();
    if (appPath == null) {
        // Example: with no page path property and context path "/app", the result is "/app";
        // without a request it is "/ematrix".
        appPath = request != null? request.getContextPath() : "/ematrix";
    }

    // Normalises to a leading slash and no trailing slash, so " ematrix/" style values become
    // "/ematrix". An empty page path would make charAt fail.
    if (!appPath.startsWith("/")) {
        appPath = "/" + appPath;
    }
    if (appPath.charAt(appPath.length()-1) == '/') {
        appPath = appPath.substring(0, appPath.length()-1);
    }

    if (serverDir != null) {
    	return serverDir + appPath;
    } else {
        return appPath;
    }
}

public static String getResourceURL(String resource) throws AEFUnavailableException {
	return getResourceURL(null, resource);
}

/**
 * Returns the URL to a specific resource (text, image) in the TVC web application.
 * <p>The http request is needed when running as a servlet.</p>
 * @param request
 * @param resource The path to the resource
 * @return
 * @see #getRootURL
 * @see #getCommonURL
 */
public static String getResourceURL(HttpServletRequest request, String resource) throws AEFUnavailableException {

	String root = getRootURL(request);
	// A null or empty resource returns the root unchanged, with no trailing slash added.
	if (resource == null || resource.length() == 0) {
		return root;
	}

	// Example: root "/" and resource "x.gif" becomes "" + "/x.gif" = "/x.gif", avoiding a double
	// slash.
	if (!resource.startsWith("/")) {
	    resource = "/" + resource;
	}
    if (root.endsWith("/")) {
    	root = root.substring(0, root.length()-1);
    }

    return root + resource;
}

/**
 * This returns the common directory name configured in the system properties.
 * @return
 * @throws AEFUnavailableException If nothing is configured
 */
public static String getCommonDirName() throws AEFUnavailableException {

	// Get the configured common directory of the Framework suite
    SystemProperties sysProp = SystemProperties.getSystemProperties();
	// Throws rather than returning blank, so every common-dir URL method fails the same way when
	// nothing is configured.
	String resource = sysProp.getSuiteCommonDirectory("Framework");
    if (StringUtils.isOnlyWhitespaceOrEmpty(resource)) {
        throw new AEFUnavailableException();
    }

    return resource;

}

/**
 * Check if the url contains the AEF common directory. If it does, we strip out the
 * AEF common directory part, and return the rest of the url.
 * @param url
 * @return
 */
public static String makeRelativeToCommon(String url) {
    try {
        // The trailing slash makes "common" match only a whole path segment, not a prefix such as
        // "commonX".
        final String dir = getCommonDirName() + "/";
        int i = url.lastIndexOf(dir);
        // A match is accepted only at the start or right after a slash. Example:
        // "/ematrix/common/a.jsp" returns "a.jsp", and "/xcommon/a.jsp" is returned unchanged.
        // lastIndexOf picks the last occurrence.
        if (i == -1 || (i != 0 && url.charAt(i-1) != '/')) {
        	return url;
        } else {
        	return url.substring(i + dir.length());
        }
    } catch (AEFUnavailableException e) {
        // With no common directory configured the URL is returned as is.
        return url;
    }
}

/**
 * Get URL to Navigator page for object
 * 
 * @param req
 * @param objectId
 * @return
 * @throws AEFUnavailableException
 */
public static String getNavigatorURL(HttpServletRequest req, String objectId) throws AEFUnavailableException {
    String url = getCommonResourceURL(req, getNavigatorURL());
    if (objectId != null) {
        url = URLUtils.addParam(url, "objectId", objectId);
    }
    return url;
}

/**
 * Retrieve the AEF property for the Navigator page.
 * @return A fixed URL to the navigator JSP.
 */
public static String getNavigatorURL() {

    // Double-checked lazy init: the property is resolved once per JVM and later changes are not
    // picked up.
    if (navigatorURL == null) {
        synchronized (AEFUtils.class) {
            if (navigatorURL == null) {
                try {
                    String s = TVCSystem.getInstance().getProperty("tvc.core.aef.navigatorURL", "${COMMON_DIR}/emxNavigator.jsp");
                    if (StringUtils.isOnlyWhitespaceOrEmpty(s)) {
                        logger.warn("The navigator URL is not set??");
                        s = "";
                    } else {
                        // Expands directory macros such as ${COMMON_DIR} in the configured value.
                        s = DirectoryMacroResolver.parse(s);
                    }
                    navigatorURL = s;
                } catch (Exception e) {
                    /* Falls back to the default URL below */
                }

                // Reached after an exception or a blank value, so the result is never blank.
                if (StringUtils.isOnlyWhitespaceOrEmpty(navigatorURL)) {
                    navigatorURL = "/common/emxNavigator.jsp";
                }
                if (logger.isDebugEnabled()) {
                    logger.debug("AEF navigatorURL: " + navigatorURL);
                }
            }
        }
    }
    return navigatorURL;
}

/**
 * Get URL to tree servlet page for object
 * 
 * @param req
 * @param objectId
 * @return
 * @throws AEFUnavailableException
 */
public static String getTreeURL(HttpServletRequest req, String objectId) throws AEFUnavailableException {

    String url = getCommonResourceURL(req, getTreeURL());
    if (objectId != null) {
        url = URLUtils.addParam(url, "objectId", objectId);
    }
    return url;
}

public static String getTreeURL() {

	// Same one-time lazy init as the navigator URL, with its own fallback.
	if (treeURL == null) {
		synchronized (AEFUtils.class) {
			if (treeURL == null) {
				try {
					String s = TVCSystem.getInstance().getProperty("tvc.core.aef.treeURL", "${COMMON_DIR}/emxTree.jsp");
					if (StringUtils.isOnlyWhitespaceOrEmpty(s)) {
						logger.warn("The tree URL is not set??");
						s = "";
					} else {
						s = DirectoryMacroResolver.parse(s);
					}
					treeURL = s;
				} catch (Exception e) {
					/* Falls back to the default URL below */
				}
				if (StringUtils.isOnlyWhitespaceOrEmpty(treeURL)) {
					treeURL = "/common/emxTree.jsp";
				}
				if (logger.isDebugEnabled()) {
					logger.debug("AEF treeURL: " + treeURL);
				}
			}
		}
	}
	return treeURL;
}

/**
 * The URL to the AEF common files.
 * 
 * @return
 * @throws AEFUnavailableException
 */
public static String getCommonURL() throws AEFUnavailableException {
	return getCommonURL(null);
}

/**
 * The URL to the AEF common files.
 * 
 * @param request
 * @return
 * @throws AEFUnavailableException
 */
public static String getCommonURL(HttpServletRequest request) throws AEFUnavailableException {
    return getResourceURL(request, getCommonDirName());
}

public static String getCommonResourceURL(String resource) throws AEFUnavailableException {
	return getCommonResourceURL(null, resource);
}

/**
 * Returns the URL to a specific resource (text, image) on the common directory,
 * E.g. /ematrix/common/Navigator.jsp
 * 
 * @param request
 * @param resource
 * @return
 */
public static String getCommonResourceURL(HttpServletRequest request, String resource) throws AEFUnavailableException {
	
	// getCommonURL throws when no common directory is configured.
	String commonURL = getCommonURL(request);
	if (commonURL.endsWith("/")) {
		commonURL = commonURL.substring(0, commonURL.length()-1); 
	}

	// A null resource yields the common URL with a trailing slash.
	if (resource == null) {
		resource = "/";
	} else if (!resource.startsWith("/")) {
	    resource = "/" + resource;
	}

	return commonURL + resource;
}

/**
 * The URL to the AEF suite files, e.g. /ematrix/sales/
 * 
 * @param registeredSuite The name of the suite, e.g. Sales
 * @return
 */
public static String getSuiteURL(String registeredSuite) throws AEFUnavailableException {
	return getSuiteURL(null, registeredSuite);
}

/**
 * The URL to the AEF suite files.
 * 
 * @param request
 * @param registeredSuite The name of the suite, e.g. Sales
 * @return
 */
public static String getSuiteURL(HttpServletRequest request, String registeredSuite) throws AEFUnavailableException {
	
	// Suite directory
    SystemProperties sysProp = SystemProperties.getSystemProperties();
	return getResourceURL(request, sysProp.getSuiteDirectory(registeredSuite));
}

/**
 * The URL to the AEF small icon, e.g. /ematrix/common/images/iconSmallSales.gif
 * <p>If the specified symbolic name is null, type_Default or has no small icon, null is returned.</p>
 */
public static String getSmallIconURL(String symbolicName) throws AEFUnavailableException {
	return getSmallIconURL(null, symbolicName);
}

/**
 * The URL to the AEF default small icon, e.g. /ematrix/common/images/iconSmallDefault.gif
 * <p>If there is no default small icon, null is returned.</p>
 */
public static String getDefaultSmallIconURL(HttpServletRequest request) throws AEFUnavailableException {

    SystemProperties sysProp = SystemProperties.getSystemProperties();
	
	String resource = sysProp.getDefaultSmallIcon();
	if (StringUtils.isOnlyWhitespaceOrEmpty(resource)) {
		return null;
	}
    String url = getCommonURL(request);
    // Makes sure exactly one slash separates the common URL from "images/".
    if (!url.endsWith("/")) {
        url = url + "/";
    }
    return url + "images/" + resource;
}

/**
 * Check if a small icon exists for a symbolic image name. 
 * The default small icon (type_Default) is not considered.
 */
public static boolean hasSmallIcon(String symbolicName) throws AEFUnavailableException {
    SystemProperties sysProp = SystemProperties.getSystemProperties();
    String resource = null;
    // type_Default is excluded on purpose; the default icon is served by getDefaultSmallIconURL.
    if (symbolicName != null && !"type_Default".equals(symbolicName)) {
    	resource = sysProp.getSmallIcon(symbolicName);
    }
    return !StringUtils.isOnlyWhitespaceOrEmpty(resource);
}

/**
 * The URL to the AEF small icon, e.g. /ematrix/common/images/iconSmallSales.gif
 * <p>If the specified symbolic name is null, type_Default or has no small icon, null is returned.</p>
 */
public static String getSmallIconURL(HttpServletRequest request, String symbolicName) throws AEFUnavailableException {
    SystemProperties sysProp = SystemProperties.getSystemProperties();
	
	String resource = null;
    // Null and type_Default give no resource, so null is returned before any URL is built.
    if (symbolicName != null && !"type_Default".equals(symbolicName)) {
    	resource = sysProp.getSmallIcon(symbolicName);
    }
	
	if (StringUtils.isOnlyWhitespaceOrEmpty(resource)) {
		return null;
	}
    String url = getCommonURL(request);
    if (!url.endsWith("/")) {
        url = url + "/";
    }
    return url + "images/" + resource;
}

// --- Infra methods -----

/**
 * Retrieve the MatrixOne context from the current session.
 * @param session A Http servlet session provided by the servlet.
 * @return The context stored in the session.
 */
public static Context getContext(HttpSession session) {
	return SessionUtils.getAttribute(session, MATRIX_CONTEXT_KEY, Context.class);
}

/**
 * Get the symbolic name for an administrative object.
 * @param adminType
 * @param name
 * @return The symbolic name or null.
 */
public static String getSymbolicNameForAdmin(String adminType, String name) {
    try {
        Naming naming = Naming.getInstance();
        return naming.getSymbolicName(adminType, name);
    } catch (TVCException tae) {
        if (logger.isDebugEnabled()) {
            logger.debug("An error occurred while getting the symbolic name for an admin object", tae);
        }
        return null;
    }
}

/**
 * Get the real name for an symbolic administrative name.
 * @param symbolicName Symbolic admin name.
 * @return The real name or null.
 */
public static String getRealNameForAdmin(String symbolicName) {
    try {
        Naming naming = Naming.getInstance();
        return naming.getRealName(symbolicName);
    } catch (TVCException tae) {
        if (logger.isDebugEnabled()) {
            logger.debug("An error occurred while getting the real name for an admin object", tae);
        }
        return null;
    }
}

// Returns the symbolic name of state stateName.

public static String getSymbolicNameForState(String policyName, String stateName) {
    try {
        PolicyInfo pi = PolicyInfo.getInstance(policyName);
        return pi.getSymbolicStateName(stateName);
    } catch (TVCException tae) {
        if (logger.isDebugEnabled()) {
            logger.debug("An error occurred while getting the symbolic name for a state", tae);
        }
        return null;
    }
}

// Returns the real name of the state denoted by symbolicStateName according
// to the policy denoted by policyName.

public static String getRealNameForState(String policyName, String symbolicStateName) {
    try {
        PolicyInfo pi = PolicyInfo.getInstance(policyName);
        return pi.getStateName(symbolicStateName);
    } catch (TVCException tae) {
        if (logger.isDebugEnabled()) {
            logger.debug("An error occurred while getting the real name for a state", tae);
        }
        return null;
    }
}

/**
 * Gets the value of a system property.
 * 
 * @param key Name of property
 * @return The value of the property.
 */
public static String getSystemProperty(String key) {
    SystemProperties sysProp = SystemProperties.getSystemProperties();
    return sysProp.getProperty(key);
}


/**
 * Are we running under AEF 10.5 or later?
 * @return Under AEF 10.5 or later.
 */
public static boolean isTenFiveOrLater() {
    AppInfo app = AppInfo.getFramework();
    if (app == null) {
        return false;
    }
    MxVersion v = app.getVersion();
    // True for major > 10, or for major 10 with minor >= 5. Example: 10.4 gives false and 11.0
    // gives true.
    if (v.getMajor() >= 10 && (v.getMajor() != 10 || v.getMinor() >= 5)) {
        return true;
    }
    return false;
}

/**
 * Returns -1 when no Framework app info is registered.
 */
public static int getMajorVersion() {
	AppInfo app = AppInfo.getFramework();
	if (app == null) {
		return -1;
	}
    return app.getVersion().getMajor();
}

public static int getMinorVersion() {
	AppInfo app = AppInfo.getFramework();
	if (app == null) {
		return -1;
	}
    return app.getVersion().getMinor();
}

// Returns the translation of attribute attribute.
public static String getLocalizedAttributeName(String attribute, Locale locale) {
    return getLocalizedName(TYPE_ATTRIBUTE, attribute, locale);
}

// Returns the translation of basic basic.
public static String getLocalizedBasicName(String basic, Locale locale) {
    // The basic name is capitalised first so it matches the property key form.
    return getLocalizedName(TYPE_BASIC, prepareBasicName(basic), locale);
}

// Returns the translation of the type type.
public static String getLocalizedTypeName(String type, Locale locale) {
    return getLocalizedName(TYPE_TYPE, type, locale);
}

// Returns the translation of the interface interfaceName.
public static String getLocalizedInterfaceName(String interfaceName, Locale locale) {
    return getLocalizedName(TYPE_INTERFACE, interfaceName, locale);
}

// Returns the translation of the relationship name relationship.
public static String getLocalizedRelationshipName(String relationship, Locale locale) {
    return getLocalizedName(TYPE_RELATIONSHIP, relationship, locale);
}

// Returns the translation of the vault name vault.
public static String getLocalizedVaultName(String vault, Locale locale) {
    return getLocalizedName(TYPE_VAULT, vault, locale);
}

// Returns the translation of the policy name policy.
public static String getLocalizedPolicyName(String policy, Locale locale) {
    return getLocalizedName(TYPE_POLICY, policy, locale);
}

// Returns the translation of the state name state in policy policy.
public static String getLocalizedStateName(String policy, String state, Locale locale) {
    // Policy and state are joined into one key, "policy.state".
    return getLocalizedName(TYPE_STATE, new String[] { policy, state }, locale);
}

// Returns the translation of role role.
public static String getLocalizedRoleName(String role, Locale locale) {
    return getLocalizedName(TYPE_ROLE, role, locale);
}

// Returns the translation of the format named format.
public static String getLocalizedFormatName(String format, Locale locale) {
    return getLocalizedName(TYPE_FORMAT, format, locale);
}

// Returns the translation of choice range in attribute attribute.
public static String getLocalizedRangeName(String attribute, String range, Locale locale) {
    return getLocalizedName(TYPE_RANGE, new String[] { attribute, range }, locale);
}

/**
 * Get a localized string for a table name.
 * 
 * @param name Name of table.
 * @param inLocale Locale to use.
 * @return Localized string.
 */
public static String getLocalizedTableName(String name, Locale inLocale) {
    return getLocalizedName(TYPE_TABLE, name, inLocale);
}

/**
 * Get a localized string for a view name.
 * 
 * @param name Name of view.
 * @param inLocale Locale to use.
 * @return Localized string.
 */
public static String getLocalizedViewName(String name, Locale inLocale) {
    return getLocalizedName(TYPE_VIEW, name, inLocale);
}

/**
 * Get a localized string for a filter name.
 * 
 * @param role Name of role.
 * @param name Name of filter.
 * @param inLocale Locale to use.
 * @return Localized string.
 */
public static String getLocalizedFilterName(String role, String name, Locale inLocale) {
    return getLocalizedName(TYPE_FILTER, new String[] { role, name }, inLocale);
}

// Returns the translation of attribute attribute.
public static MultilingualText getLocalizedAttributeText(String attribute) {
    return getLocalizedText(TYPE_ATTRIBUTE, attribute);
}

// Returns the translation of basic basic.
public static MultilingualText getLocalizedBasicText(String basic) {
    return getLocalizedText(TYPE_BASIC, prepareBasicName(basic));
}

// Returns the translation of the type type.
public static MultilingualText getLocalizedTypeText(String type) {
    return getLocalizedText(TYPE_TYPE, type);
}

// Returns the translation of the relationship named relationship.
public static MultilingualText getLocalizedRelationshipText(String relationship) {
    return getLocalizedText(TYPE_RELATIONSHIP, relationship);
}

// Returns the translation of vault vault.
public static MultilingualText getLocalizedVaultText(String vault) {
    return getLocalizedText(TYPE_VAULT, vault);
}

// Returns the translation of the policy named policy.
public static MultilingualText getLocalizedPolicyText(String policy) {
    return getLocalizedText(TYPE_POLICY, policy);
}

// Returns the translation of the state named state of policy policy.
public static MultilingualText getLocalizedStateText(String policy, String state) {
    return getLocalizedText(TYPE_STATE, new String[] { policy, state });
}

// Returns the translation of the role named role.
public static MultilingualText getLocalizedRoleText(String role) {
    return getLocalizedText(TYPE_ROLE, role);
}

// Returns the translation of the format named format.
public static MultilingualText getLocalizedFormatText(String format) {
    return getLocalizedText(TYPE_FORMAT, format);
}

// Returns the translation of choice range in attribute attribute.
public static MultilingualText getLocalizedRangeText(String attribute, String range) {
    return getLocalizedText(TYPE_RANGE, new String[] { attribute, range });
}

// Returns the translation of table table.
public static MultilingualText getLocalizedTableText(String table) {
    return getLocalizedText(TYPE_TABLE, table);
}

// Returns the translation of view named view.
public static MultilingualText getLocalizedViewText(String view) {
    return getLocalizedText(TYPE_VIEW, view);
}

// Returns the translation of filter filter for role role.
public static MultilingualText getLocalizedFilterText(String role, String filter) {
    return getLocalizedText(TYPE_FILTER, new String[] { role, filter });
}

/**
 * Tries the Framework string resource key "emxFramework.<type>.<name>" first, with spaces replaced
 * by underscores, then the TVC message "tvc.schema.<lowercase type>.<name>".
 */
public static String getLocalizedName(String type, String name, Locale locale) {
	
	if (type == null || name == null) {
		return null;
	}

    String property = name.replace(' ', '_');
    String localized = SuiteStringResource.getSuiteStringResource("Framework")
    		.getProperty("emxFramework." + type + "." + property, locale);
	if (localized == null) {
        try {
            // An unknown key may throw IllegalArgumentException; this is treated as not found.
            localized = MessageUtils.getMessage(locale, String.format("tvc.schema.%s.%s", type.toLowerCase(), property));
        } catch (IllegalArgumentException e) {}

        // Messages beginning with "???" are placeholders for missing keys and are mapped to null.
        if (localized != null && localized.startsWith("???")) {
            localized = null;
        }
    }

    return localized;
}

public static String getLocalizedName(String type, String[] path, Locale locale) {

	String name = getPathString(path);
	return getLocalizedName(type, name, locale);
}

public static MultilingualText getLocalizedText(String type, String name) {

	if (type == null || name == null) {
		return NullMultilingualText.getInstance();
	}

	// Resolution is deferred; each getText call looks the name up again for the requested locale.
	return new AEFAlias(type, name);
}

public static MultilingualText getLocalizedText(String type, String[] path) {
	
	String name = getPathString(path);
	
	if (type == null || name == null) {
		return NullMultilingualText.getInstance();
	}

	return new AEFAlias(type, name);
}

/**
 * Lazy MultilingualText that looks up the localized name every time it is read.
 */
private static class AEFAlias implements MultilingualText {
    private final String type;
    private final String name;

    private AEFAlias(String type, String name) {
        this.type = type;
        this.name = name;
    }
    
    public String getText() {
    	return getText(null);
    }
    
    public String getText(Locale inLocale) {
        // Locale order is the argument, then the TVC system locale, then the JVM default.
        if (inLocale == null) {
            inLocale = TVCSystem.getInstance().getLocale();
        }
        if (inLocale == null) {
            inLocale = Locale.getDefault();
        }
        return AEFUtils.getLocalizedName(type, name, inLocale);
    }
}

/**
 * Joins segments with dots. Example: {"P","S"} gives "P.S". Any null segment in a multi-part path
 * gives null, while a single null element is returned as is.
 */
private static String getPathString(String[] path) {
	
    String key = null;
    
    if (path == null || path.length == 0) {
    	return null;
    }

    if (path.length == 1) {
        key = path[0];
    } else {
        StringBuilder buf = new StringBuilder();
        for (int i = 0; i < path.length; i++) {
            if (path[i] == null) {
                return null;
            }
            if (i > 0) {
                buf.append(".");
            }
            buf.append(path[i]);
        }
        key = buf.toString();
    }
    
    return key;
}

private static String prepareBasicName(String basic) {

	// Only the first character is changed. Example: "owner" becomes "Owner"; null and empty input
	// pass through unchanged.
	if (basic != null && basic.length() > 0 && Character.isLowerCase(basic.charAt(0))) {
		basic = Character.toUpperCase(basic.charAt(0)) + basic.substring(1);
	}

	return basic;
}

/**
 * Add suite information to a URL.
 * 
 * @param url Builder to add to.
 * @param registeredSuite Symbolic name for the suite.
 */
public static void addRegisteredSuite(StringBuilder url, String registeredSuite) {

    // Nothing is added for a blank suite; directory and string-resource parameters are added only
    // when configured.
    if (StringUtils.isNotBlank(registeredSuite)) {
        URLUtils.addParam(url, "suiteKey", registeredSuite);

        SystemProperties sysProp = SystemProperties.getSystemProperties();
        String suiteDir = sysProp.getSuiteDirectory(registeredSuite);
        if (suiteDir != null) {
            URLUtils.addParam(url, "emxSuiteDirectory", suiteDir);
        }
        String stringRes = sysProp.getSuiteStringResourceFileId(registeredSuite);
        if (stringRes != null) {
            URLUtils.addParam(url, "StringResourceFileId", stringRes);
        }
    }
}

/**
 * Get a string containing all characters that cannot be used in AEF file names.
 * 
 * @return String with all bad characters, whitespace removed.
 */
public static String getAEFFileNameBadChars() {
	SystemProperties sp = SystemProperties.getSystemProperties();
	// The result is never null; an empty string means there are no restricted characters.
	if (sp != null) {
		String value = sp.getProperty("emxFramework.Javascript.FileNameBadChars");
		if (!StringUtils.isOnlyWhitespaceOrEmpty(value)) {
			return StringUtils.removeAllWhitespaces(value);
		}
	}
	return "";
}

}
