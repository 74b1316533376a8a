package com.lantato.tvc.core.db.access;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.TVCSystem;
import com.lantato.tvc.core.TVCSystemProperties;
import com.lantato.tvc.core.db.AccessUtils;
import com.lantato.tvc.core.db.MQLUtils;
import com.lantato.tvc.core.db.UserUtils;
import com.lantato.tvc.core.db.aef.env.Environment;
import com.lantato.tvc.core.db.aef.misc.MapListUtils;
import com.lantato.tvc.core.db.aef.settings.SettingsSupport;
import com.lantato.tvc.core.db.aef.types.Person;
import com.lantato.tvc.core.db.jpo.JPOName;
import com.lantato.tvc.core.db.jpo.JPOUtils;
import com.lantato.tvc.core.db.model.PersonInfo;
import com.lantato.tvc.core.util.ObjectCache;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.log4j.Logger;

import java.util.Collection;
import java.util.List;

/**
 * Class for managing access to an {@link AccessControllable}. All
 * tests needed to be performed can be performed by calling
 * {@link #hasAccess(AccessControllable, Environment)}.
 * 
 */
public final class AccessController {

	/**
	 * Used only for debug output on ACL matches and cache state changes.
	 */
	private static final Logger logger = Logger.getLogger(AccessController.class);

	// Read once when the class is initialized.
	private static final boolean ALLOW_ACCESS_CACHING = TVCSystem.getInstance()
			.getBooleanProperty("tvc.core.db.accessControler.allowCaching",
					TVCSystemProperties.ALLOW_ACCESS_CACHING_DEFAULT);

	/**
	 * One caching handler per thread, so caches never cross threads and need no locking; each
	 * thread must enable and clear its own.
	 */
	private static final ThreadLocal<AccessControllerHandler> CACHEABLE_CONTROLLERS = new ThreadLocal<AccessControllerHandler>() {

		@Override
		protected AccessControllerHandler initialValue() {
			return new CacheableAccessController();
		}

	};

	// Shared handler used when access caching is not allowed.
	private static final AccessControllerHandler DEFAULT_ACCESS_CONTROL = new AccessControllerHandler() {

		@Override
		public boolean hasProgramAccess(JPOName accessProgram, Environment env) throws TVCException {
			// A null answer from the program is treated as denial.
			Boolean access = JPOUtils.getAccess(accessProgram, env);

			if (access == null) {
				access = Boolean.FALSE;
			}

			return access;
		}

		@Override
		public boolean hasExpressionAccess(String objectId, String expr) throws TVCException {

			// Both the expression and the object id are escaped and quoted, so quotes inside them
			// cannot end the MQL argument.
			String cmd = "escape evaluate expression \"" +//
					MQLUtils.escapeString(expr) + "\" " + //
					"on businessobject \"" + //
					MQLUtils.escapeString(objectId) + "\"";

			// Any result other than "true", ignoring case, counts as denial.
			return Boolean.valueOf(MQLUtils.mql(cmd));

		}

		@Override
		public boolean hasMaskAccess(String objectId, String[] checkMask) throws TVCException {
			return AccessUtils.hasAccess(objectId, checkMask);
		}

	};

	/**
	 * Access handler that can cache the results of the access checks.
	 */
	private static class CacheableAccessController implements AccessControllerHandler {

		/**
		 * Off by default; until enableCaching is called this handler behaves like the shared
		 * default handler.
		 */
		private boolean cachingEnabled = false;

		private ObjectCache<String, String> maskCache;

		private ObjectCache<String, Boolean> expressionCache;

		private ObjectCache<JPOName, Boolean> programCache;

		@Override
		public boolean hasProgramAccess(JPOName accessProgram, Environment env) throws TVCException {

			if (cachingEnabled) {
				Boolean hasAccess = null;

				if (programCache == null) {
					programCache = new ObjectCache<JPOName, Boolean>("accessController.programCache");
				}
				// The result depends on the environment (object and settings map), which the
				// program key does not cover, so a stored result is not reused.

				if (hasAccess == null) {
					hasAccess = JPOUtils.getAccess(accessProgram, env);

					if (hasAccess == null) {
						hasAccess = Boolean.FALSE;
					}

					programCache.set(accessProgram, hasAccess);
				}

				return hasAccess;
			} else {

				Boolean access = JPOUtils.getAccess(accessProgram, env);

				if (access == null) {
					access = Boolean.FALSE;
				}

				return access;

			}
		}

		@Override
		public boolean hasExpressionAccess(String objectId, String expr) throws TVCException {

			String cmd = "escape evaluate expression \"" +//
					MQLUtils.escapeString(expr) + "\" " + //
					"on businessobject \"" + //
					MQLUtils.escapeString(objectId) + "\"";

			// The cache key is the full command, which includes the object id, so results are kept
			// per object and expression.
			if (cachingEnabled) {
				Boolean hasAccess = null;

				if (expressionCache == null) {
					expressionCache = new ObjectCache<String, Boolean>("accessController.expressionCache");
				} else {
					hasAccess = expressionCache.get(cmd);
				}

				if (hasAccess == null) {
					hasAccess = Boolean.valueOf(MQLUtils.mql(cmd));
					expressionCache.set(cmd, hasAccess);
				}

				return hasAccess;

			} else {
				return Boolean.valueOf(MQLUtils.mql(cmd));
			}
		}

		@Override
		public boolean hasMaskAccess(String objectId, String[] checkMask) throws TVCException {

			if (cachingEnabled) {
				String mask = null;

				if (maskCache == null) {
					maskCache = new ObjectCache<String, String>("accessController.maskCache");
				} else {
					mask = maskCache.get(objectId);
				}

				// The object's whole mask is cached once and later checks against any requested
				// access are done locally with checkAccess.
				if (mask == null) {
					mask = AccessUtils.getAccessMask(objectId);
					maskCache.set(objectId, mask);
				}

				return AccessUtils.checkAccess(mask, checkMask);

			} else {
				return AccessUtils.hasAccess(objectId, checkMask);
			}

		}

		private void clear() {
			if (maskCache != null) {
				maskCache.clear();
			}

			if (expressionCache != null) {
				expressionCache.clear();
			}

			if (programCache != null) {
				programCache.clear();
			}
		}

		/**
		 * Clears the caches as well, so results never survive into a later caching period.
		 */
		private void disableCaching() {
			cachingEnabled = false;

			if (logger.isDebugEnabled()) {
				logger.debug("Flushing access check cache [thread=" + Thread.currentThread().getName() + "]");
			}

			clear();
		}

		private void enableCaching() {
			cachingEnabled = true;

			// Cleared again on enable so entries left from an earlier period are dropped.
			clear();

			if (logger.isDebugEnabled()) {
				logger.debug("Enabling access check caching for the current thread [thread=" + Thread.currentThread().getName()
						+ "]");
			}
		}

	}

	private interface AccessControllerHandler {

		boolean hasProgramAccess(JPOName accessProgram, Environment env) throws TVCException;

		boolean hasExpressionAccess(String objectId, String expr) throws TVCException;

		boolean hasMaskAccess(String objectId, String[] checkMask) throws TVCException;

	}

	/**
	 * Returns the handler of the current thread if caching is allowed,
	 * otherwise the shared default handler.
	 */
	private static AccessControllerHandler getAccessControllerHandler() {
		// ALLOW_ACCESS_CACHING is fixed at class load, so switching the property later has no
		// effect until restart.
		if (ALLOW_ACCESS_CACHING) {
			return CACHEABLE_CONTROLLERS.get();
		} else {
			return DEFAULT_ACCESS_CONTROL;
		}
	}

	/**
	 * If caching is allowed, disables caching and clears all contents for
	 * the current calling thread.
	 */
	public static void clearCache() {
		if (ALLOW_ACCESS_CACHING) {
			// The cast holds because initialValue always creates a CacheableAccessController;
			// get() never returns null here.
			CacheableAccessController cac = ((CacheableAccessController) CACHEABLE_CONTROLLERS.get());
			if (cac != null) {
				cac.disableCaching();
			}
		}
	}

	/**
	 * Enables caching for the current thread.
	 */
	public static void enableCaching() {
		if (ALLOW_ACCESS_CACHING) {
			CacheableAccessController cac = ((CacheableAccessController) CACHEABLE_CONTROLLERS.get());
			if (cac != null) {
				cac.enableCaching();
			}
		}
	}

	/**
	 * Checks whether the current user has access to the specified {@link AccessControllable},
	 * denoted by the following conditions:
	 * <ul>
	 * <li>The user, one of its assignments or a parent of an assignment is in the
	 * access control list (if specified).
	 * <li>Has access to the access mask/masks as defined by the access mask property (if specified).
	 * <li>Has access to the expression as defined by the access expression property (if specified).
	 * <li>Has access to the program as defined by the access program property (if specified).
	 * </ul>
	 * 
	 * @param item - the item to check, access is granted if null
	 * @param env - Environment
	 * @return boolean if the passed in {@link AccessControllable} can be used by user
	 */
	public static boolean hasAccess(AccessControllable item, Environment env) throws TVCException {

		// Tests run cheapest-first and stop at the first denial, so later tests (such as the
		// access program) run only when earlier ones pass.
		if (item == null) {
			return true;
		}

		// ACL test
		if (!hasACLAccessImpl(item, env)) {
			return false;
		}

		// Mask test
		if (!hasMaskAccessImpl(item, env)) {
			return false;
		}

		// Expression test
		if (!hasExpressionAccessImpl(item, env)) {
			return false;
		}

		// Program test
		if (!hasProgramAccessImpl(item, env)) {
			return false;
		}

		return true;

	}

	private static boolean hasACLAccessImpl(AccessControllable item, Environment env) throws TVCException {

		// Access control list (users, groups or roles)
		List<String> acl = item.getAccessControlList();
		// No ACL means no restriction.
		if (acl == null || acl.isEmpty()) {
			return true;
		}

		boolean dbg = logger.isDebugEnabled();

		PersonInfo pInfo = PersonInfo.getInstance();

		// Match on username
		if (acl.contains(pInfo.getName())) {
			if (dbg)
				logger.debug("User defined in ACL: '" + pInfo.getName() + "'");
			return true;
		}

		// Match on assignment or any parent to an assignment
		List<String> assignments = pInfo.getAssignments();

		// Matches on direct assignment first, then on any parent of that assignment.
		for (String assignment : assignments) {

			// Match on direct assignment
			if (acl.contains(assignment)) {
				if (dbg)
					logger.debug("Assignment defined in ACL: '" + assignment + "'");
				return true;
			}

			// Match on role parent
			Collection<String> parents = UserUtils.getParentUsers(assignment);

			// retainAll changes the returned collection in place; this relies on getParentUsers
			// returning a modifiable collection.
			parents.retainAll(acl);

			if (!parents.isEmpty()) {
				if (dbg)
					logger.debug("Match on parent role: '" + StringUtils.concat(parents, "', '") + "'");
				return true;
			}

		}

		// No access
		return false;

	}

	private static boolean hasMaskAccessImpl(AccessControllable item, Environment env) throws TVCException {

		String[] mask = item.getAccessMask();

		// Mask and expression checks need an object; without one the mask check denies.
		if (mask == null || mask.length == 0) {
			return true;
		}

		String objectId = env.getObjectId();

		if (objectId == null) {
			return false;
		}

		return getAccessControllerHandler().hasMaskAccess(objectId, mask);

	}

	private static boolean hasExpressionAccessImpl(AccessControllable item, Environment env) throws TVCException {

		String expr = item.getAccessExpression();

		if (expr == null || expr.trim().length() == 0) {
			return true;
		}

		String objectId = env.getObjectId();

		// Without an object, the expression can fall back to the person object of the current user
		// when the system property allows it.
		if (objectId == null && TVCSystem.getInstance().getBooleanProperty("tvc.core.accessExpression.usePersonObjectDefault",
				TVCSystemProperties.ACCESS_EXPRESSION_DEFAULT_PERSON_OBJECT_DEFAULT)) {
			objectId = Person.getPersonObjectID();
		}

		if (objectId == null) {
			return false;
		}

		return getAccessControllerHandler().hasExpressionAccess(objectId, expr);

	}

	private static boolean hasProgramAccessImpl(AccessControllable item, Environment env) throws TVCException {

		if (item.getAccessProgram() == null) {
			return true;
		}

		try {

			// The settings are added to a copy of the environment so the caller's environment is
			// left unchanged.
			if (item instanceof SettingsSupport) {
				env = new Environment(env);
				env.put("settingsMap", MapListUtils.toHashMap(((SettingsSupport) item).getSettings()));
			}

			return getAccessControllerHandler().hasProgramAccess(item.getAccessProgram(), env);

		} catch (TVCException e) {
			throw e;
		} catch (Exception e) {
			throw new TVCException(e);
		}

	}

	private AccessController() {
	}

}
