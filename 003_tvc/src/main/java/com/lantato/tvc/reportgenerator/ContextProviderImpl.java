/*
 * Captures the current user's identity, locale, time zone, role and credentials from an existing
 * context so that a fresh context for the same user can be built later, including after
 * serialization. createContext copies the system context, switches it to the stored user,
 * reapplies credentials and role through setters found by name, then connects it. ContextProperty
 * finds a no-argument getter by name when the provider is built and later calls a one-argument
 * setter with the stored value.
 */
package com.lantato.tvc.reportgenerator;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.ContextUtils;
import com.lantato.tvc.core.db.DateUtils;
import com.lantato.tvc.core.db.aef.env.Environment;
import com.lantato.tvc.core.db.model.PersonInfo;
import com.lantato.tvc.core.db.transaction.TxException;
import com.lantato.tvc.core.db.transaction.TxManager;
import com.lantato.tvc.log4j.Logger;
import com.lantato.tvc.reportgenerator.util.Debugger;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.Locale;
import java.util.TimeZone;

import matrix.db.Context;
import matrix.util.MatrixException;

public class ContextProviderImpl implements ContextProvider, Debugger.Debuggable {

	private static final long serialVersionUID = 1L;
	private static final Logger logger = Logger.getLogger(ContextProvider.class);

	private final String userName;
	private final String fullName;
	private final String emailAddress;
	private Locale locale;
	private final TimeZone timeZone;
	private final ContextProperty role;
	private final ContextProperty credentials;

	/**
	 * Requires an active transaction; the environment contributes only the locale, which may be
	 * null.
	 */
	public static ContextProviderImpl create(Environment env) throws TxException, TVCException {
		if (!TxManager.available()) {
			throw new TVCException("A transactional context isn't available");
		}
		return new ContextProviderImpl(TxManager.getLocalTxContext().getContext(), env.getLocale());
	}

	public ContextProviderImpl(Context template, Locale locale) throws TVCException {
		this.userName = template.getUser();
		// A null locale falls back to the template context's locale.
		if (locale != null) {
			this.locale = locale;
		} else {
			// fallback to defaults
			this.locale = template.getLocale();
		}
		PersonInfo pi = PersonInfo.getInstance(userName);
		this.fullName = pi.getFullname();
		this.emailAddress = pi.getEmail();
		this.timeZone = DateUtils.getUserTimeZone();
		// Role and credentials are read by method name, so a Context class without these methods
		// still works: the property then holds no setter and apply does nothing.
		this.role = ContextProperty.get(template, "getRole", "setRole");
		this.credentials = ContextProperty.get(template, "getCredentials", "setCredentials");
	}

	@Override
	public String getUserName() {
		return userName;
	}

	@Override
	public String getFullName() {
		return fullName;
	}

	@Override
	public String getEmailAddress() {
		return emailAddress;
	}

	@Override
	public Locale getLocale() {
		return locale;
	}

	@Override
	public void setLocale(Locale locale) {
		this.locale = locale;
	}

	@Override
	public TimeZone getTimeZone() {
		return timeZone;
	}

	@Override
	public Context createContext() throws TVCException {
		String userName = getUserName();
		String fullName = getFullName();

		if (logger.isDebugEnabled()) {
			logger.debug(String.format("About to create context [user: %s, fullName: %s]", userName, fullName));
		}
		Context c = ContextUtils.copyContext(ContextUtils.getSystemContext());
		try {
			c.resetContext(userName, null, "");

			// Credentials and role are applied before connecting, so the connection is made with
			// them in place; failures here are only logged by apply.
			credentials.apply(c);
			role.apply(c);

			if (locale != null) {
				c.setLocale(locale);
			}
			// The context is connected once and then passed to ContextUtils.disconnect before
			// being returned; a MatrixException from any step is wrapped in a TVCException.
			c.connect();
			ContextUtils.disconnect(c);
			return c;
		} catch (MatrixException me) {
			throw new TVCException(me);
		}
	}

	@Override
	public void debug(Debugger d) {
		d.add("userName", getUserName());
		d.add("fullName", getFullName());
		d.add("email", getEmailAddress());
		d.add("locale", getLocale());
		// Role is added only when its getter returned a value, and credentials are never written
		// to the debug output.
		if (role.value != null) {
			d.add("role", role.value);
		}
	}

	/**
	 * Holds a value read from a Context getter together with the setter name needed to write it
	 * back; a null setter name marks a getter that could not be called.
	 */
	private static class ContextProperty implements Serializable {

		private static final long serialVersionUID = 1L;

		private final Object value;
		private final String setMethod;

		private ContextProperty(Object value, String setMethod) {
			this.value = value;
			this.setMethod = setMethod;
		}

		/**
		 * Scans the public methods for a no-argument method with the given name and returns on the
		 * first one that invokes without an exception. If none does, both the value and the setter
		 * are null.
		 */
		private static ContextProperty get(Context ctx, String getMethod, String setMethod) {
			Object value = null;
			Method[] m = ctx.getClass().getMethods();
			for (Method method : m) {
				if (method.getName().equals(getMethod) && method.getParameterTypes().length == 0) {
					try {
						value = method.invoke(ctx, (Object[]) null);
						if (logger.isDebugEnabled()) {
							logger.debug(String.format("The method '%s' invoked on matrix.db.Context returned value '%s'", method.getName(), value));
						}
						return new ContextProperty(value, setMethod);
					} catch (Exception e) {
						if (logger.isDebugEnabled()) {
							logger.debug(String.format("Unable to invoke getter method '%s' on matrix.db.Context", method.getName()), e);
						}
					}
				}
			}
			if (logger.isDebugEnabled()) {
				logger.debug(String.format("Unable to invoke '%s' on matrix.db.Context", getMethod));
			}
			return new ContextProperty(null, null);
		}

		/**
		 * Calls the first public one-argument method with the setter's name that accepts the
		 * stored value; a wrong type or a null for a primitive parameter throws, is logged, and
		 * the loop tries the next match.
		 */
		private void apply(Context ctx) {
			if (setMethod != null) {
				Method[] m = ctx.getClass().getMethods();
				for (Method method : m) {
					if (method.getName().equals(setMethod) && method.getParameterTypes().length == 1) {
						try {
							method.invoke(ctx, value);
							if (logger.isDebugEnabled()) {
								logger.debug(String.format("Called '%s' on Context with value '%s'", setMethod, value));
							}
							return;
						} catch (Exception e) {
							if (logger.isDebugEnabled()) {
								logger.debug(String.format("Unable to invoke setter method '%s' on matrix.db.Context", setMethod), e);
							}
						}
					}
				}
				if (logger.isDebugEnabled()) {
					logger.debug(String.format("Unable to invoke setter method '%s' on matrix.db.Context", setMethod));
				}
			}
		}
	}
}
