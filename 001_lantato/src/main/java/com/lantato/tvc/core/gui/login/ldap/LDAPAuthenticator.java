/*
 * Authenticates a user name and password against an LDAP directory using connection settings read
 * once from system properties. A single lazily built instance holds those settings in an inner
 * context object. Each authenticate call binds with a service account, searches for the user's
 * entry, builds an LDAPUser from attributes named in further properties, and then binds again as
 * the found DN with the supplied password to check it. Directory errors from the search phase
 * propagate as they are, while any failure of the second bind becomes an invalid-credentials
 * error.
 */
package com.lantato.tvc.core.gui.login.ldap;

import com.lantato.tvc.core.TVCSystem;
import com.lantato.tvc.core.db.aef.macro.KeyValueMacroResolver;
import com.lantato.tvc.core.db.aef.macro.MacroParser;
import com.lantato.tvc.core.util.MessageUtils;
import com.lantato.tvc.log4j.Logger;
import com.lantato.tvc.unboundid.ldap.sdk.Filter;
import com.lantato.tvc.unboundid.ldap.sdk.LDAPConnection;
import com.lantato.tvc.unboundid.ldap.sdk.LDAPException;
import com.lantato.tvc.unboundid.ldap.sdk.ResultCode;
import com.lantato.tvc.unboundid.ldap.sdk.SearchResult;
import com.lantato.tvc.unboundid.ldap.sdk.SearchResultEntry;
import com.lantato.tvc.unboundid.ldap.sdk.SearchScope;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

public class LDAPAuthenticator {

	private static final Logger logger = Logger.getLogger(LDAPAuthenticator.class);

	/**
	 * Built on the first getInstance call, so property changes made later are not picked up by
	 * this instance.
	 */
	private static LDAPAuthenticator instance;

	private final Context ctx;

	/**
	 * Double-checked creation under the class lock, so concurrent first callers end up sharing a
	 * single instance.
	 */
	public static LDAPAuthenticator getInstance() {
		if (instance == null) {
			synchronized (LDAPAuthenticator.class) {
				if (instance == null) {
					instance = createInstance();
				}
			}
		}
		return instance;
	}

	private static LDAPAuthenticator createInstance() {
		final TVCSystem sys = TVCSystem.getInstance();

		// Integer.parseInt throws NumberFormatException if the port property is missing or not
		// numeric, and that surfaces from getInstance.
		return new LDAPAuthenticator(	sys.getProperty("tvc.core.login.ldap.connect.host"),
										Integer.parseInt(sys.getProperty("tvc.core.login.ldap.connect.port")),
										sys.getProperty("tvc.core.login.ldap.bind.dn"),
										sys.getProperty("tvc.core.login.ldap.bind.password"),
										sys.getProperty("tvc.core.login.ldap.usersearch.base.dn"),
										sys.getProperty("tvc.core.login.ldap.usersearch.filter"));
	}

	private LDAPAuthenticator( 	final String host,
								final int port,
								final String bindDn,
								final String bindPassword,
								final String userSearchBaseDn,
								final String userSearchFilter) {

		ctx = new Context(	host,
							port,
							bindDn,
							bindPassword,
							userSearchBaseDn,
							userSearchFilter);

		if (logger.isDebugEnabled()) {
			// The context's toString masks the bind password, so this debug line does not print
			// it.
			logger.debug(ctx.toString());
		}
	}

	/**
	 * Returns the user built from the first matching entry, or throws LDAPException with
	 * NO_SUCH_OBJECT when the search finds nothing and INVALID_CREDENTIALS when the password bind
	 * fails.
	 */
	public LDAPUser authenticate(final HttpServletRequest request, final String userName, final String password) throws LDAPException {

		if (logger.isDebugEnabled()) {
			logger.debug("About to authenticate user " + userName + " against ldap");
		}

		// Both connections opened here are closed by this method.
		LDAPConnection connection = new LDAPConnection();
		final LDAPUser user;
		try {
			// The service-account connect and bind must succeed before the search, and their
			// exceptions reach the caller unchanged.
			connection.connect(ctx.getHost(), ctx.getPort());
			connection.bind(ctx.getBindDn(), ctx.getBindPassword());

			// A subtree search below the base DN, so a user nested at any depth beneath it is
			// found.
			final SearchResult sr = connection.search(	ctx.getUserSearchBaseDn(),
														SearchScope.SUB,
														ctx.getResolvedUserSearchFilter(userName));

			if (sr.getEntryCount() == 0) {
				throw new LDAPException(ResultCode.NO_SUCH_OBJECT,
										MessageUtils.getMessage(request, "tvc.core.login.ldap.error.nouser") + " : '" + userName + "'");
			}

			// With several matches only the first entry returned is used.
			user = newUser(sr.getSearchEntries().get(0));
		}
		finally {
			connection.close();
		}

		try {
			// This constructor connects and binds in one step as the user's own DN, so it
			// succeeding is the password check; the connection is then only closed.
			connection = new LDAPConnection(ctx.getHost(), ctx.getPort(), user.getDn(), password);
			connection.close();
		}
		catch(final LDAPException e) {
			// The original exception is not attached, so the caller sees only the localized
			// bad-credentials message whatever the bind failure was.
			throw new LDAPException(ResultCode.INVALID_CREDENTIALS,
									MessageUtils.getMessage(request, "tvc.core.login.ldap.error.badcredentials"));
		}

		return user;
	}

	/**
	 * A configured attribute missing on the entry leaves its value null.
	 */
	private static LDAPUser newUser(final SearchResultEntry se) {
		final TVCSystem sys = TVCSystem.getInstance();

		final LDAPUser user = new LDAPUser(se.getDN());
		// Each attribute name comes from a property, so which LDAP attribute fills each field is
		// set purely by configuration.
		user.setUserName(se.getAttributeValue(sys.getProperty("tvc.core.login.ldap.userinfo.username")));
		user.setFullName(se.getAttributeValue(sys.getProperty("tvc.core.login.ldap.userinfo.fullname")));
		user.setLastName(se.getAttributeValue(sys.getProperty("tvc.core.login.ldap.userinfo.lastname")));
		user.setFirstName(se.getAttributeValue(sys.getProperty("tvc.core.login.ldap.userinfo.firstname")));
		user.setEmail(se.getAttributeValue(sys.getProperty("tvc.core.login.ldap.userinfo.email")));
		return user;
	}

	/**
	 * Holds the connection and search settings fixed at construction; only the search filter is
	 * worked on per call.
	 */
	private	class Context {

		private String host;
		private int port;
		private String bindDn;
		private String bindPassword;
		private String userSearchBaseDn;
		/**
		 * Template that may contain {USERNAME}, which getResolvedUserSearchFilter replaces per
		 * login.
		 */
		private String userSearchFilter;

		public Context(final String host,
						final int port,
						final String bindDn,
						final String bindPassword,
						final String userSearchBaseDn,
						final String userSearchFilter) {

			this.host = host;
			this.port = port;
			this.bindDn = bindDn;
			this.bindPassword = bindPassword;
			this.userSearchBaseDn = userSearchBaseDn;
			this.userSearchFilter = userSearchFilter;
		}

		public String getHost() {
			return host;
		}

		public int getPort() {
			return port;
		}

		public String getBindDn() {
			return bindDn;
		}

		public String getBindPassword() {
			return bindPassword;
		}

		public String getUserSearchBaseDn() {
			return userSearchBaseDn;
		}

		public String getUserSearchFilter() {
			return userSearchFilter;
		}

		/**
		 * Replaces {USERNAME} in the configured filter with the escaped name; for example
		 * "(uid={USERNAME})" and the name "a*b" give "(uid=a\2ab)", so the star matches only
		 * itself rather than acting as a wildcard.
		 */
		public String getResolvedUserSearchFilter(final String userName) {
			final HashMap<String,String> macros = new HashMap<String,String>();
			// Escape filter special characters so the user name is matched literally
			macros.put("USERNAME", userName == null ? null : Filter.encodeValue(userName));

			final MacroParser parser = new MacroParser();
			parser.add(new KeyValueMacroResolver("{", "}", macros));
			return parser.parse(userSearchFilter);
		}

		@Override
		public String toString() {
			// The bind password is replaced by asterisks so the context can be logged.
			return "Context [host=" + host + ", port=" + port + ", bindDn="
					+ bindDn + ", bindPassword=****"
					+ ", userSearchBaseDn=" + userSearchBaseDn
					+ ", userSearchFilter=" + userSearchFilter + "]";
		}
	}
}
