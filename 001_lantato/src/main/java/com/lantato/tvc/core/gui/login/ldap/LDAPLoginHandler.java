/*
 * Logs users in by checking their password against LDAP and then passing them to the base login
 * handler, except for a configured list of user names that skip LDAP. After LDAP succeeds it
 * requires a matching person to exist in the database, updates that person's full name, email and
 * password from the LDAP entry in a privileged transaction, looks up the person's object id, and
 * stores it with other flags in the session. init must run before login, since it fills the static
 * exclusion list that login reads.
 */
package com.lantato.tvc.core.gui.login.ldap;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.TVCSystem;
import com.lantato.tvc.core.db.BusinessObjectUtils;
import com.lantato.tvc.core.db.MQLUtils;
import com.lantato.tvc.core.db.aef.naming.SymbolicName;
import com.lantato.tvc.core.db.transaction.TxAction;
import com.lantato.tvc.core.db.transaction.TxManager;
import com.lantato.tvc.core.gui.login.DefaultLoginHandler;
import com.lantato.tvc.core.util.MessageUtils;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.log4j.Logger;
import com.lantato.tvc.unboundid.ldap.sdk.LDAPException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import matrix.db.BusinessObject;

public class LDAPLoginHandler extends DefaultLoginHandler {

	private static final Logger logger = Logger.getLogger(LDAPLoginHandler.class);

	/**
	 * Set only by init; login reads it without a null check.
	 */
	private static List<String> excludedUsers;

	public static final String FULLNAME_KEY = "fullName";

	public static final String USER_OBJECT_ID = "userObjectId";

	public static final String INTERNAL_USER = "isInternalUser";

	public static final String PASSWORD_CHANGE_REQUIRED = "passwordChangeRequired";

    SymbolicName type_Person = new SymbolicName("type_Person", "Person");
    SymbolicName vault_eServiceProduction = new SymbolicName("vault_eServiceProduction", "eService Production");

	@Override
	public void init(final ServletContext ctx) {
		final String excluded = TVCSystem.getInstance().getProperty("tvc.core.login.ldap.excluded.users");
		if (StringUtils.isOnlyWhitespaceOrEmpty(excluded)) {
			excludedUsers = new ArrayList<String>();
		}
		else {
			// Split on commas with no trimming, so "admin, guest" yields " guest" with a leading
			// space, which does not match a login as "guest".
			excludedUsers = new ArrayList<String>(Arrays.asList(excluded.split(",")));
		}

		super.init(ctx);
	}

	@Override
	public void login(final HttpServletRequest req, final String userName, final String password, final String loginPage) throws TVCException {

		// Listed users bypass LDAP entirely and authenticate only through the base handler.
		if (excludedUsers.contains(userName)) {
			super.login(req, userName, password, loginPage);
			if (logger.isDebugEnabled()) {
				logger.debug("Enovia login for " + userName);
			}
		}
		else {
			if (logger.isDebugEnabled()) {
				logger.debug("LDAP login for " + userName);
			}
			tryLogin(req, userName, password, loginPage);
		}
	}

	/**
	 * Any LDAP failure becomes a TVCException carrying the LDAP message, so a failed check stops
	 * before the database or session is touched.
	 */
	private void tryLogin(final HttpServletRequest req, final String userName, final String password, final String loginPage) throws TVCException {

		LDAPUser user = null;
		try {
			user = LDAPAuthenticator.getInstance().authenticate(req, userName, password);
		}
		catch(final LDAPException e) {
			throw new TVCException(e.getMessage());
		}

		final String fullName = user != null ? user.getFullName() : userName;
		// Runs before the session attributes are set, so a missing person leaves the session
		// without them.
		final String objectId = ensureCreated(req, user, password);
		req.getSession().setAttribute(USER_OBJECT_ID, objectId);
		req.getSession().setAttribute(FULLNAME_KEY, fullName);
		req.getSession().setAttribute(INTERNAL_USER, Boolean.TRUE);
		req.getSession().setAttribute(PASSWORD_CHANGE_REQUIRED, Boolean.FALSE);

		// The database password was just set to this same password, so the base login runs with
		// the credentials LDAP accepted.
		super.login(req, userName, password, loginPage);
	}

	/**
	 * Returns the object id of the person's business object after syncing its fields; it does not
	 * create the person, it fails if the person is absent.
	 */
	private String ensureCreated(final HttpServletRequest req, final LDAPUser user, final String password) throws TVCException {

		return TxManager.doPrivileged(new TxAction<String>() {
			@Override
			public String run() throws TVCException {

				// The full list of person names is fetched and searched in memory for the name
				// taken from the LDAP username attribute, not the name typed at login.
				final String[] names = StringUtils.split(MQLUtils.mql("list person"), "\r\n");

				TxManager.getLocalTxContext().start(true);
				if (!StringUtils.contains(names, user.getUserName())) {
					throw new TVCException(MessageUtils.getMessage(req, "tvc.core.login.ldap.error.noenoviauser") +
											" : '" + user.getUserName() + "'");
				}

				final StringBuilder s = new StringBuilder();
				// Values are escaped and quoted, so names or emails containing quotes or spaces
				// are passed through as single arguments.
				s.append("escape mod person \"")
				 .append(MQLUtils.escapeString(user.getUserName()))
				 .append("\"");

				if (user != null) {
					s.append(" fullname \"")
					 .append(MQLUtils.escapeString(user.getFullName()))
					 .append("\" email \"")
					 .append(MQLUtils.escapeString(user.getEmail()))
					 .append("\"");
				}

				if (password != null) {
					s.append(" password \"")
					 .append(MQLUtils.escapeString(password))
					 .append("\"");
				}

				MQLUtils.mql(s.toString());


				// The person object is addressed by type, the user name as its name, revision "-"
				// and the production vault.
				final BusinessObject bo = BusinessObjectUtils.newBusinessObject(type_Person.get(), user.getUserName(), "-", vault_eServiceProduction.get());
	            return BusinessObjectUtils.getObjectId(bo);
			}
		});
	}
}
