/*
 * Builds the property set that configures the TVC system and then drives its startup sequence,
 * with subclasses for servlet, JPO-thread and standalone hosts. The constructor merges classpath
 * tvc.properties, the properties handed in by the subclass, and tvc.* system properties, with
 * later sources overriding earlier ones. Calling initialize checks the static license result and
 * then runs the steps in a fixed order: connection, system user, date formats, page properties,
 * host-specific extras, the subclass's initTVCSystem, and finally log setup. Every step reads and
 * writes the same Properties object, so later steps see values set by earlier ones.
 */
package com.lantato.tvc.core;

import com.matrixone.servlet.Framework;
import com.lantato.ipp.ClazzVer;
import com.lantato.ipp.License;
import com.lantato.tvc.core.db.ContextUtils;
import com.lantato.tvc.core.db.compat.ADKCompatFactory;
import com.lantato.tvc.core.util.EncrypterDecrypter;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.log4j.Logger;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.net.URL;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.servlet.ServletConfig;

import matrix.db.Context;
import matrix.db.Environment;
import matrix.db.MQLCommand;
import matrix.db.Page;

public abstract class TVCSystemInitializer {
	
	/**
	 * Looked up with Class.forName in initConnection, so an unloadable Framework class is caught
	 * there and is only logged.
	 */
	private static final String FRAMEWORK_CLASS_NAME = "com.matrixone.servlet.Framework";
	
	private static final String FRAMEWORK_HOST_PROPERTY = "ematrix.server.host";
	private static final String FRAMEWORK_SERVER_PROPERTY = "ematrix.server.name";
	
	/**
	 * Fallbacks used by createSystemContext when tvc.core.user, tvc.core.password or tvc.core.host
	 * is absent; initSystemUser also logs in with the user and password defaults.
	 */
	private static final String USER_PROPERTY_DEFAULT = "";
	private static final String PASSWORD_PROPERTY_DEFAULT = "";
	private static final String HOST_PROPERTY_DEFAULT = "rmi://localhost:1099";

	/**
	 * Keys read from the emxSystem resource bundle by initDateTimeFormat.
	 */
	private static final String MATRIX_INPUT_DATE_FORMAT = "eServiceSuites.eMatrixInputDateFormat";
	private static final String MATRIX_DATE_FORMAT = "eServiceSuites.eMatrixDateFormat";

	/**
	 * Rejects a null config here, because ServletInitializer.convert would otherwise dereference
	 * it inside the superclass constructor call.
	 */
	static TVCSystemInitializer newServletInitializer(final ServletConfig conf) {
		if (conf == null) { throw new NullPointerException();}
		return new ServletInitializer(conf);
	}
	
	static TVCSystemInitializer newJPOThreadInitializer() {
		return new JPOThreadInitializer();
	}
	
	/**
	 * The host replaces tvc.core.host in initConnection, and a non-null resourceRootDir replaces
	 * tvc.core.resourceRootDir in initOther.
	 */
	public static TVCSystemInitializer newStandaloneInitializer(final String host, final String resourceRootDir) {
		return new StandaloneInitializer(host, resourceRootDir);
	}
	
	public static TVCSystemInitializer newStandaloneInitializer(final String host, final String resourceRootDir, final Properties properties) {
		return new StandaloneInitializer(host, resourceRootDir, properties);
	}

	// Properties that pages are not allowed to override
	private static Collection<String> PAGE_READ_ONLY_PROPERTIES = Arrays.asList(new String[]{
			"tvc.core.server",
			"tvc.core.host",
			"tvc.core.user",
			"tvc.core.password"
	});
	
	/**
	 * Thrown from initFromProps when the license check fails. The three printStackTrace overrides
	 * print nothing, so printing it gives no output and only getMessage exposes the text.
	 */
	static final class TVCLicenseError extends Error {
		private static final long serialVersionUID = 1L;
		TVCLicenseError(final String msg) { super(msg); }
		public @Override void printStackTrace() {}
		public @Override void printStackTrace(final PrintStream ps){}
		public @Override void printStackTrace(final PrintWriter pw) {}
	}

	/**
	 * Message text given to TVCLicenseError when initFromProps rejects the license.
	 */
	private static final char[] DONT_MESS_WITH_TVC_MESSAGE = new char[] { 
		'!', '!',
		'T', 'V', 'C', ' ', 'b', 'y', 't', 'e', 'c', 'o', 'd', 'e', ' ', 'h', 'a', 's', ' ', 'b', 'e', 'e', 'n', ' ', 'a', 'l', 't', 'e', 'r', 'e', 'd', ' ', '-', ' ',
		'T', 'V', 'C', ' ', 'w', 'i', 'l', 'l', ' ', 'N', 'O', 'T', ' ', 'w', 'o', 'r', 'k',
		'!', '!'
	};
	
	private static final Logger syslog = TVCLogManager.getSystemLogger();
	
	/**
	 * Computed once during class initialization, so the license and class checks run a single time
	 * per class loader, before any initializer exists.
	 */
	private static final boolean licensed = checkLicense();
	
	/**
	 * Returns true only if License.vfy passes, version data for com.lantato.tvc.core exists, the
	 * five core classes verify as OK, and each registered component class verifies together with
	 * its superclass. The first failure returns false.
	 */
	private static final boolean checkLicense() {
		if (!License.vfy()) { return false; }
		ClazzVer ver = ClazzVer.get("com.lantato.tvc.core");
		if (ver == null) { return false; }
		if (ver.vfy(TVCSystemInitializer.class, TVCLA.class, TVCComponent.class, TVCComponentBase.class, TVCCore.class) != ClazzVer.Status.OK) { return false; }
		TVCComponent[] components = TVCComponent.getComponents();
		for (TVCComponent component : components) {
			ver = ClazzVer.find(component.getClass());
			if (ver.vfy(component.getClass(), component.getClass().getSuperclass()) != ClazzVer.Status.OK) { return false; }
		}
		return true;
	}
	
	private final Properties props;
	/**
	 * Private, so only the nested subclasses can extend it. Values are copied into a fresh
	 * Properties, so the caller's object is not changed by later init steps. For example, a key
	 * set both in tvc.properties and as a system property ends up with the system property's
	 * value.
	 */
	private TVCSystemInitializer(final Properties props) {
		this.props = new Properties();
		// Later sources override earlier ones:
		// 1. tvc.properties on the classpath
		// 2. Given properties (e.g. Servlet/Filter initialization parameters)
		// 3. tvc.* system properties
		syslog.info("About to initialize TVC...");
		// Null when no tvc.properties resource could be opened; in that case only the given and
		// system properties are used.
		final Properties classPathProps = getClassPathProperties();
		if (classPathProps != null) { this.props.putAll(classPathProps); }
		this.props.putAll(props);
		loadSystemProperties(this.props);
	}
	
	/**
	 * Copies only names starting with "tvc." and overwrites same-named entries in target. For
	 * example, -Dtvc.core.user=x replaces a classpath value, while -Dfoo.bar is ignored.
	 */
	protected void loadSystemProperties(final Properties target) {
		final Properties systemProperties = System.getProperties();
		final Enumeration<?> e = systemProperties.propertyNames();
		while (e.hasMoreElements()) {
			final String name = e.nextElement().toString();
			if (name.startsWith("tvc.")) {
				target.setProperty(name, systemProperties.getProperty(name));
			}
		}
	}
	
	/**
	 * Runs the full startup sequence on the merged properties held by this instance.
	 */
	public final void initialize() {
		initFromProps(props);
	}
	
	/**
	 * The base version does nothing and returns false; only StandaloneInitializer shuts the system
	 * down and returns true.
	 */
	public boolean destroy() {
		return false;
	}

	protected final void initFromProps(final Properties props) {
		
		// Verify Licensing
		if (!licensed) {
			// When the static check failed, startup still goes on if the plugin manager's license
			// names a licensee starting with "TVC Developer". A missing license or any other name
			// throws TVCLicenseError before any connection is tried.
			License license = TVCPluginManager.getLicense();
			String licensee = license != null ? license.getLicensee().getName() : null;
			if (licensee == null || !licensee.startsWith("TVC Developer")) {
				throw new TVCLicenseError(new String(DONT_MESS_WITH_TVC_MESSAGE));
			}
		}

		// Run all initializations
		
		// 1. DB connection
		initConnection(props);
		// The third argument is the text logged when the host value comes back null.
		log("DB Connection", StringUtils.nullIfEmpty(props.getProperty("tvc.core.host")), "<RIP Mode>");
		// 2. System User
		initSystemUser(props);
		// 3. Date Time Stuff
		initDateTimeFormat(props);
		// 4. From Pages
		initFromPages(props);
		// 5. Initialize other parts
		initOther(props);
		// 6. Create/init the TVC system
		try {
			// A second initialization is tolerated: the exception is logged as a warning and the
			// code goes on to log the existing TVCSystem's values.
			initTVCSystem(props);
		} catch (TVCSystemAlreadyInitializedException e) {
			syslog.warn("TVCSystem has already been initialized", e);
		}
		// These values come from the TVCSystem singleton, not from props, so after an
		// already-initialized warning they show the earlier configuration.
		TVCSystem s = TVCSystem.getInstance();
		log("TVC System User Name    ", s.getUser());
		log("Matrix Date Format      ", s.getDateTimeFormat());
		log("Matrix Input Date Format", s.getInputDateTimeFormat());
		log("Default Encoding        ", s.getEncoding());

		if (Tracer.isTraceEnabled()) {
			syslog.info("NOTE!!! Tracing has been enabled!");
		}
		
		// Log configuration is applied last, after every step has had its chance to fill props.
		TVCLogManager.init(props);
		
	}

	/**
	 * Loads every tvc.properties resource visible to the class loader into one Properties object,
	 * in getResources order. Where several resources define a key, the one loaded last wins. A
	 * resource that fails to read is logged and skipped; the result stays null only when no
	 * resource could be opened.
	 */
	private static Properties getClassPathProperties() {
		Properties props = null;
		try {
			ClassLoader cl = TVCSystem.class.getClassLoader();
			// A null class loader stands for the bootstrap loader, so the system class loader does
			// the search instead.
			if (cl == null) { cl = ClassLoader.getSystemClassLoader(); }
			final Enumeration<URL> e = cl.getResources("tvc.properties");
			while (e.hasMoreElements()) {
				final URL url = e.nextElement();
				syslog.info(String.format("Loading tvc system properties from '%s'", url.toString()));
				InputStream in = null;
				try {
					in = url.openStream();
					if (props == null) { props = new Properties(); }
					props.load(in);
				} catch (IOException x) {
					syslog.warn("Unable to read 'tvc.properties'", x);
				} finally {
					if (in != null) { try { in.close(); } catch (IOException ignore) {} }
				}
			}
		} catch (IOException ioe) {
			syslog.warn("Unable to find tvc.properties files from classloader", ioe);
		}
		return props;
	}

	private void log(final String property, final String value) {
		log(property, value, null);
	}

	/**
	 * Falls back to defaultValue when value is null, and writes nothing when both are null, so
	 * unset properties produce no log line.
	 */
	private void log(final String property, String value, final String defaultValue) {
		if (value == null) { value = defaultValue; }
		if (value != null) { syslog.info(String.format("%s : %s", property, value)); }
	}
	
	/**
	 * Each subclass hands the finished properties to its own TVCSystem entry point.
	 */
	protected abstract void initTVCSystem(final Properties props);
	
	/**
	 * Where the Framework class loads, its server name and host override tvc.core.server and
	 * tvc.core.host. A null value leaves the existing entry untouched, and any failure is only
	 * logged.
	 */
	protected void initConnection(final Properties props) {
		// Pick up the connection details from the Framework when it is available
		try {
			if (Class.forName(FRAMEWORK_CLASS_NAME) != null) {
				String server = Framework.getPropertyValue(FRAMEWORK_SERVER_PROPERTY);
				if (server != null) { props.setProperty("tvc.core.server", server); }
				String host = Framework.getPropertyValue(FRAMEWORK_HOST_PROPERTY);
				if (host != null) { props.setProperty("tvc.core.host", host); }
			}
		} catch (Exception ignore) {
			syslog.warn("Error getting collaboration server name and host from framework", ignore);
		}
	}
	
	/**
	 * Runs only when tvc.core.user is blank or missing. It connects with the default credentials,
	 * runs the TVCInitSystemUser program and expects a result of the form user|password. Failures
	 * are logged and leave props unchanged, so startup continues without a system user.
	 */
	protected void initSystemUser(final Properties props) {
		String userName = props.getProperty("tvc.core.user");
		if (!StringUtils.isOnlyWhitespaceOrEmpty(userName)) { return; }
		
		final Context ctx;
		try {
			ctx = ContextUtils.newContext(props.getProperty("tvc.core.host"));
			ctx.setUser(USER_PROPERTY_DEFAULT);
			ctx.setPassword(PASSWORD_PROPERTY_DEFAULT);
			ctx.connect();
			try {
				final MQLCommand mql = new MQLCommand();
				boolean ok = mql.executeCommand(ctx, "execute program 'TVCInitSystemUser'");
				if (ok) {
					// For example, the result "u1|p1" gives user u1, and p1 is the second field
					// handled below.
					String[] result = StringUtils.split(mql.getResult().trim(), "|");
					props.setProperty("tvc.core.user", result[0]);
					try {
						// The second field is first passed through EncrypterDecrypter.pwd with
						// false; if that throws, the raw field is stored as it is.
						props.setProperty("tvc.core.password", EncrypterDecrypter.pwd(result[1], false));
					} catch (Exception e) {
						props.setProperty("tvc.core.password", result[1]);
					}
				} else {
					String mqlError = mql.getError();
					StringBuilder err = null;
					if (mqlError != null) {
						// A "does not exist" error is taken to mean the program is absent, and the
						// log then shows the web.xml init-param snippet for setting the user and
						// password directly. Any other error is logged with the program name and
						// the MQL error text.
						if (mqlError.indexOf("does not exist") != -1) {
							err = new StringBuilder();
							err.append("Unable to get system username/password. Please configure via web.xml:");
							err.append("\r\n\t<init-param>");
							err.append("\r\n\t\t<param-name>").append("tvc.core.user").append("</param-name>");
							err.append("\r\n\t\t<param-value>the-name-of-the-user</param-value>");
							err.append("\r\n\t</init-param>");
							err.append("\r\n\t<init-param>");
							err.append("\r\n\t\t<param-name>").append("tvc.core.password").append("</param-name>");
							err.append("\r\n\t\t<param-value>the-password-for-the-user</param-value>");
							err.append("\r\n\t</init-param>");
						}
					}
					if (err == null) {
						err = new StringBuilder();
						err.append(String.format("Error during execute of program '%s':\r\n%s", "TVCInitSystemUser", mqlError));
					}
					syslog.error(err.toString());
				}
			} finally {
				// Disconnect runs whether or not the program succeeded, and its own failure is
				// ignored so it cannot hide the outcome above.
				try { ContextUtils.disconnect(ctx); } catch (Exception ignore) {}
			}
		} catch (Exception e) {
			syslog.warn("Error while getting system user/password from the database: " + e.getMessage());
		}
		
	}
	
	/**
	 * Copies the two formats from the emxSystem bundle, overriding earlier values. If the bundle
	 * or the first key is missing, neither property is set and only an info message is logged.
	 */
	protected void initDateTimeFormat(final Properties props) {
		try {
			ResourceBundle bundle = ResourceBundle.getBundle("emxSystem");
			final String dateFormat = bundle.getString(MATRIX_DATE_FORMAT);
			if (dateFormat != null) { props.setProperty("tvc.core.dateTimeFormat", dateFormat); }
			final String inputDateFormat = bundle.getString(MATRIX_INPUT_DATE_FORMAT);
			if (inputDateFormat != null) { props.setProperty("tvc.core.inputDateTimeFormat", inputDateFormat); }
		} catch (MissingResourceException mre) {
			syslog.info("Unable to automatically determine datetime format and input datetime format.\nThis is probably a result of that TVC is running in a non AEF environment.\nPlease note that the datetime format and input datetime format must be explicitly defined in this case!");
		} catch (Exception e) {
			syslog.info("Error getting date time format and input date time format from system properties", e);
		}
	}
	
	/**
	 * Reads a comma-separated list from the "page" property, e.g. "A, B", and loads the contents
	 * of each existing page as properties into props, skipping the four keys in
	 * PAGE_READ_ONLY_PROPERTIES. Pages are applied in list order, so a later page overrides an
	 * earlier one. A failing page is logged and the others still load, while a failed connection
	 * skips all pages.
	 */
	protected void initFromPages(final Properties props) {
		final String pages = props.getProperty("page");
		if (pages != null && pages.trim().length() > 0) {
			Context ctx = null;
			Page page = null;
			String content = null;
			byte [] bytes = null;
			ByteArrayInputStream bais = null;
			Properties tempProps = null;
			try {
				// Connects with the tvc.core.* values, which by now include any system user that
				// initSystemUser found.
				ctx = createSystemContext(props);
				StringTokenizer tok = new StringTokenizer(pages, ",");
				while(tok.hasMoreTokens()) {
					String pageName = tok.nextToken().trim();
					try {
						page = new Page(pageName, "", "");
						if (page.exists(ctx)) {
							page.open(ctx);
							content = page.getContents(ctx);
							if (content != null) {
								syslog.info("Loading properties [page=" + pageName + "]");
								bytes = content.getBytes();
								bais = new ByteArrayInputStream(bytes);
								tempProps = new Properties();
								tempProps.load(bais);
								Enumeration<Object> e = tempProps.keys();
								while(e.hasMoreElements()) {
									String propName = (String)e.nextElement();
									if (PAGE_READ_ONLY_PROPERTIES.contains(propName)) { continue; }
									String propValue = tempProps.getProperty(propName);
									props.put(propName, propValue);
								}
							}
						}
					} catch(Exception e) {
						syslog.info("Failed to load properties [page=" + pageName + "]", e);
					}
				}
			} catch (Exception me) {
				syslog.info("Failed to connect when loading properties", me);
			}
		}	
	}
	
	/**
	 * Hook for host-specific settings. It runs after the page properties are loaded, so values set
	 * here override values from pages.
	 */
	protected void initOther(final Properties props) {
	}

	/**
	 * Opens a connection using host, user and password from props, each falling back to the class
	 * defaults. The returned context is already connected.
	 */
	protected Context createSystemContext(final Properties props) throws Exception {
		final String host = props.getProperty("tvc.core.host", HOST_PROPERTY_DEFAULT);
		final String user = props.getProperty("tvc.core.user", USER_PROPERTY_DEFAULT);
		final String pass = props.getProperty("tvc.core.password", PASSWORD_PROPERTY_DEFAULT);
		final Context ctx = ADKCompatFactory.getADKCompat().newContext(host);
		ctx.setUser(user);
		ctx.setPassword(pass);
		ctx.connect();
		return ctx;
	}

	/**
	 * Turns servlet init parameters, the webapp root and the container temp directory into the
	 * constructor properties, and initializes TVCSystem with the servlet context.
	 */
	private static class ServletInitializer extends TVCSystemInitializer {
		private static final String SERVLET_TEMPDIR = "javax.servlet.context.tempdir";
		private final ServletConfig conf;
		private static Properties convert(final ServletConfig conf) {
			final Properties props = new Properties();
			final Enumeration<?> paramNames = conf.getInitParameterNames();
			while (paramNames.hasMoreElements()) {
		        final String name = (String) paramNames.nextElement();
		        final String value = conf.getInitParameter(name);
		        props.put(name, value);
			}
			final String webappDir = conf.getServletContext().getRealPath("/");
			// The webapp root is added only when getRealPath returns a path.
			if (webappDir != null) { props.put("tvc.core.webappRootDir", webappDir); }
			try {
				// A tempdir attribute of another type throws ClassCastException and is skipped.
				// The canonical path is preferred, and the absolute path is used when
				// canonicalization fails.
				final File tempDir = (File) conf.getServletContext().getAttribute(SERVLET_TEMPDIR);		
				String path;
				try {
					path = tempDir.getCanonicalPath();
				} catch (IOException ignore) {
					path = tempDir.getAbsolutePath();
				}
				props.put("tvc.core.tempDir", path);
			} catch (ClassCastException ignore) {
			}
			return props;
		}
		private ServletInitializer(final ServletConfig conf) {
			super(convert(conf));
			this.conf = conf;
		}
		protected @Override void initTVCSystem(final Properties props) {
			TVCSystem.init(this.conf.getServletContext(), props);
		}
	}

	/**
	 * Starts from no given properties, overwrites server and host instead of asking the Framework,
	 * and fills most settings from environment values read through an ADK context.
	 */
	private static class JPOThreadInitializer extends TVCSystemInitializer {
		private static final String ENV_TVC_PRODUCTION_MODE = "TVC_PRODUCTION_MODE";
		private static final String ENV_TEMPPATH = "TEMPPATH";
		private static final String ENV_TVC_RESOURCE_DIR = "TVC_RESOURCE_DIR";
		private static final String ENV_TVC_DEFAULT_ENCODING = "TVC_DEFAULT_ENCODING";
		private static final String ENV_TVC_INPUT_DATE_FORMAT = "TVC_INPUT_DATE_FORMAT";
		private static final String ENV_TVC_DATE_FORMAT = "TVC_DATE_FORMAT";
		private static final String ENV_TVC_PLUGINS = "TVC_PLUGINS";
		private static final String ENV_TVC_LOGLEVEL = "TVC_LOGLEVEL";
		private static final String ENV_TVC_WEBAPP_DIR = "TVC_WEBAPP_DIR";
		private JPOThreadInitializer() { super(new Properties()); }
		protected @Override void initConnection(final Properties props) {
			props.setProperty("tvc.core.server", "");
			props.setProperty("tvc.core.host", "");
		}
		protected @Override void initTVCSystem(final Properties props) {
			TVCSystem.initFromJPO(props);
		}
		/**
		 * Each variable with a non-empty value overrides its tvc.core property. The resource and
		 * webapp dirs fill each other in when only one is given: TVC_WEBAPP_DIR=/app alone gives
		 * resourceRootDir /app/WEB-INF/tvc. Any exception stops the remaining lookups and is
		 * logged.
		 */
		protected @Override void initOther(final Properties props) {
			try {
				Context ctx = ADKCompatFactory.getADKCompat().newContext("");
				toSysPropFromEnvVar(ctx, props, "tvc.core.dateTimeFormat", ENV_TVC_DATE_FORMAT);
				toSysPropFromEnvVar(ctx, props, "tvc.core.inputDateTimeFormat", ENV_TVC_INPUT_DATE_FORMAT);
				toSysPropFromEnvVar(ctx, props, "tvc.core.encoding", ENV_TVC_DEFAULT_ENCODING);
				String webappDir = toSysPropFromEnvVar(ctx, props, "tvc.core.webappRootDir", ENV_TVC_WEBAPP_DIR);
				String resourceDir = toSysPropFromEnvVar(ctx, props, "tvc.core.resourceRootDir", ENV_TVC_RESOURCE_DIR);
				if (resourceDir == null && webappDir != null) {
					props.setProperty("tvc.core.resourceRootDir", webappDir + "/WEB-INF/tvc");
				} else if (resourceDir != null && webappDir == null) {
					// Derive the webapp dir as the grandparent of the first existing resource dir
					for (String dir : com.lantato.tvc.commons.lang.StringUtils.split(resourceDir, File.pathSeparatorChar)) {
						// Entries are separated by File.pathSeparatorChar. An entry whose own
						// directory, parent or grandparent is missing is skipped and the next
						// entry is tried; e.g. /app/WEB-INF/tvc gives /app.
						File f = new File(dir);
						if (f.exists()) {
							File parent = f.getParentFile();
							if (parent != null && parent.exists()) {
								parent = parent.getParentFile();
								if (parent != null && parent.exists()) {
									props.setProperty("tvc.core.webappRootDir", parent.getAbsolutePath());
									break;
								}
							}
						}
					}
				}				
				toSysPropFromEnvVar(ctx, props, "tvc.core.tempDir", ENV_TEMPPATH);
				toSysPropFromEnvVar(ctx, props, "tvc.core.productionMode", ENV_TVC_PRODUCTION_MODE);
				toSysPropFromEnvVar(ctx, props, "tvc.core.plugins", ENV_TVC_PLUGINS);
				toSysPropFromEnvVar(ctx, props, "tvc.core.logLevel", ENV_TVC_LOGLEVEL);
			} catch (Exception e) {
				syslog.error("Unable to retreive environment variables during initialization", e);
			}
		}
		/**
		 * Returns the value only when it is set and non-empty, so callers can test for null;
		 * otherwise props is left as it is.
		 */
		private static String toSysPropFromEnvVar(Context ctx, Properties props, String sysPropName, String envVarName) throws Exception {
			String value = Environment.getValue(ctx, envVarName);
			if (value != null && value.length() > 0) {
				props.setProperty(sysPropName, value);
				return value;
			}
			return null;
		}
	}
	
	/**
	 * For use outside a web container: the given host replaces tvc.core.host, a given resource dir
	 * replaces tvc.core.resourceRootDir, the logo is turned off, and destroy shuts TVCSystem down.
	 */
	public static class StandaloneInitializer extends TVCSystemInitializer {
		private final String host;
		private final String resourceRootDir;
		private StandaloneInitializer(final String host) {  this(host, null); }
		private StandaloneInitializer(final String host, final String resourceRootDir) { 
			super(new Properties());
			this.host = host; 
			this.resourceRootDir= resourceRootDir; 
		}
		private StandaloneInitializer(final String host, final String resourceRootDir, final Properties properties) { 
			super(properties);
			this.host = host; 
			this.resourceRootDir= resourceRootDir; 
		}
		protected @Override void initTVCSystem(final Properties props) {
			TVCSystem.initFromStandalone(props, false);
		}
		protected @Override void initConnection(final Properties props) {
			// A null host is stored as an empty value rather than keeping an earlier one.
			props.setProperty("tvc.core.host", host != null ? host : "");
		}
		protected @Override void initOther(final Properties props) {
			if (this.resourceRootDir != null) {
				props.setProperty("tvc.core.resourceRootDir", this.resourceRootDir);
			}
			props.setProperty("tvc.core.showLogo", "false");
		}
		/**
		 * Unlike the base version, this one tears down TVCSystem and returns true.
		 */
		public @Override boolean destroy() {
			TVCSystem.destroy();
			return true;
		}
	}
	
}
