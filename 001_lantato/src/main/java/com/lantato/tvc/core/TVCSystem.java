package com.lantato.tvc.core;

import com.lantato.tvc.core.db.compat.ADKCompatFactory;
import com.lantato.tvc.core.db.transaction.TxAction;
import com.lantato.tvc.core.db.transaction.TxActionException;
import com.lantato.tvc.core.db.transaction.TxException;
import com.lantato.tvc.core.db.transaction.TxExecAction;
import com.lantato.tvc.core.db.transaction.TxManager;
import com.lantato.tvc.core.res.DirectoryBasedResourceLoader;
import com.lantato.tvc.core.res.ResourceDefLocator;
import com.lantato.tvc.core.res.ServletContextResourceLoader;
import com.lantato.tvc.core.resource.TVCPropertyMessageResources;
import com.lantato.tvc.core.resource.TVCPropertyMessageResourcesFactory;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.log4j.Logger;
import com.lantato.tvc.struts.util.MessageResourcesFactory;

import java.util.Iterator;
import java.util.Locale;
import java.util.NoSuchElementException;
import java.util.Properties;

import javax.servlet.ServletContext;

import matrix.db.Context;

/**
 * Represents a TVC system instance. This class is responsible for reading and
 * holding configuration information about a TVC system and for properly
 * initialize system components. The TVC system is initialized when the TVC
 * servlet starts up (see {@link #init(ServletContext, Properties)}).
 */
public final class TVCSystem {
	/**
	 * Program name for program used to init the TVC system.
	 */
	public static final String PROGRAM_INIT_TVC_SYSTEM_USER = "TVCInitSystemUser";
	/**
	 * The init field moves from NOT_INITIALIZED to INITIALIZED or INITIALIZED_FOR_DEBUG and back
	 * only inside the synchronized static init and destroy methods; the status checks below read
	 * it without locking.
	 */
	private static final int NOT_INITIALIZED = 0;
	private static final int INITIALIZED = 1;
	private static final int INITIALIZED_FOR_DEBUG = 2;
	private static int init = NOT_INITIALIZED;
	/* Volatile to ensure proper publication */
	private volatile static TVCSystem instance;
	private static final Logger system = TVCLogManager.getSystemLogger();
	private final Properties prop;

	private Locale loc;
	private Boolean productionMode;
	private final ResourceDefLocator resourceLocator;
	private TVCPropertyMessageResources messageResources;
	private final long startUpTime;

	private TVCSystem(String rootDir, Properties prop) {
		this(new ResourceDefLocator(new DirectoryBasedResourceLoader(rootDir)),
				prop);
	}

	private TVCSystem(ServletContext sc, Properties prop) {
		this(new ResourceDefLocator(new ServletContextResourceLoader(sc)), prop);
	}

	private TVCSystem(ResourceDefLocator resourceLocator, Properties prop) {
		this.resourceLocator = resourceLocator;
		// Caller properties are layered over the defaults, so any key the caller omits keeps its
		// default value and any key it supplies wins.
		this.prop = createDefaultProperties();
		if (prop != null) {
			this.prop.putAll(prop);
		}
		// If the language or country property is missing, Locale construction throws and the JVM
		// default locale is used instead.
		try {
			this.loc = new Locale(this.getLanguage(), this.getCountry());
		} catch (Exception e) {
			this.loc = Locale.getDefault();
		}
		// Recorded after the properties and locale are set up, so it marks the end of construction
		// rather than the start of plugin initialization.
		startUpTime = System.currentTimeMillis();
	}
	
	private static Properties createDefaultProperties() {
		Properties props = new Properties();
		props.setProperty("tvc.core.server", ":bos");
		props.setProperty("tvc.core.host", "rmi://localhost:1099");
		props.setProperty("tvc.core.user", "creator");
		props.setProperty("tvc.core.password", "");
		props.setProperty("tvc.core.dateTimeFormat", "MM/dd/yyyy hh:mm:ss a");
		props.setProperty("tvc.core.inputDateTimeFormat", "MM/dd/yyyy hh:mm:ss a");
		props.setProperty("tvc.core.country", "US");
		props.setProperty("tvc.core.language", "en");
		props.setProperty("tvc.core.encoding", "UTF-8");
		props.setProperty("tvc.core.productionMode", "true");
		return props;
	}

	/**
	 * Time when this system was started (initialized).
	 * 
	 * @return time when this system was started.
	 */
	public long getStartupTime() {
		return startUpTime;
	}

	/**
	 * The message resources associated with this TVC system.
	 * 
	 * @return message resources associated with the TVC system
	 */
	public TVCPropertyMessageResources getMessageResources() {
		// Double-checked lazy creation; the second null check stops two threads that both pass the
		// first check from building the resources twice.
		if (messageResources == null) {
			synchronized (this) {
				if (messageResources == null) {
					MessageResourcesFactory fac = new TVCPropertyMessageResourcesFactory();
					messageResources = (TVCPropertyMessageResources) fac
							.createResources("tvc");
					// Missing messages should not resolve to null.
					messageResources.setReturnNull(false);
				}
			}
		}
		return messageResources;
	}

	// ************************************************************************
	// Methods to retrieve system properties

	/**
	 * Returns a tvc system property as a String.
	 * 
	 * @param key
	 *            key in properties file.
	 * @return system property as defined in properties file, or null if no such
	 *         property exist.
	 */
	public String getProperty(String key) {
		return prop.getProperty(key);
	}

	/**
	 * Returns a tvc system property as a String, with default fallback.
	 * 
	 * @param key
	 *            key in properties file.
	 * @param defaultValue
	 *            default value to return if key does not exits.
	 * @return system property as defined in properties file, or default value
	 *         if property not found.
	 */
	public String getProperty(String key, String defaultValue) {
		return prop.getProperty(key, defaultValue);
	}

	/**
	 * Property keys in property file.
	 * 
	 * @return iterator with all property keys.
	 */
	public Iterator<String> propertyKeys() {
		// A view over the live key set that casts each key to String; a non-String key put into
		// the properties would fail here with ClassCastException.
		return new Iterator<String>() {
			Iterator<Object> internal = prop.keySet().iterator();

			@Override
			public boolean hasNext() {
				return internal.hasNext();
			}

			@Override
			public String next() {
				return (String) internal.next();
			}

			@Override
			public void remove() {
				throw new UnsupportedOperationException("remove() not supported");
			}
		};
	}

	/**
	 * Property keys in property file for a given prefix.
	 * 
	 * @param prefix
	 *            a keys prefix.
	 * @return iterator with all property keys with given prefix.
	 */
	public Iterator<String> propertyKeys(final String prefix) {
		return new Iterator<String>() {
			Iterator<Object> internal = prop.keySet().iterator();
			// Holds the next matching key found ahead of time; null means nothing has been fetched
			// yet or the keys are used up.
			String next;

			@Override
			public boolean hasNext() {
				// Advances only while no match is buffered, so repeated hasNext calls do not skip
				// keys.
				if (next == null) {
					while (internal.hasNext()) {
						next = (String) internal.next();
						if (next.startsWith(prefix)) {
							break;
						} else {
							next = null;
						}
					}
				}
				return next != null;
			}

			@Override
			public String next() {
				// Goes through hasNext so that next works even when the caller never called
				// hasNext first.
				if (!hasNext()) {
					throw new NoSuchElementException();
				}
				String current = next;
				next = null;
				return current;
			}

			@Override
			public void remove() {
				throw new UnsupportedOperationException("remove() not supported");
			}
		};
	}

	/**
	 * Returns a tvc system property as a Boolean.
	 * 
	 * @param key
	 *            a property key.
	 * @return a system property as a Boolean or null if property could not be
	 *         read or property does not exist.
	 */
	public Boolean getBooleanProperty(String key) {
		String s = getProperty(key);
		if (s == null) {
			return null;
		}
		// Boolean.valueOf yields true only for "true" in any case; any other text, such as "yes",
		// gives false rather than null.
		return Boolean.valueOf(s);
	}

	/**
	 * Returns a tvc system property as a Boolean or default if not found.
	 * 
	 * @param key
	 *            a property key.
	 * @param defaultValue
	 *            default value to return if key can not be found.
	 * @return a system property as a Boolean or default value if property could
	 *         not be read or property does not exist.
	 */
	public Boolean getBooleanProperty(String key, Boolean defaultValue) {
		Boolean b = getBooleanProperty(key);
		if (b == null) {
			b = defaultValue;
		}
		return b;
	}

	/**
	 * Returns a tvc system property as a boolean or default if not found.
	 * 
	 * @param key
	 *            a property key.
	 * @param defaultValue
	 *            default value to return if key can not be found.
	 * @return a system property as a boolean or default value if property could
	 *         not be read or property does not exist.
	 */
	public boolean getBooleanProperty(String key, boolean defaultValue) {
		Boolean b = getBooleanProperty(key);
		if (b == null) {
			return defaultValue;
		}
		return b;
	}

	/**
	 * Returns a tvc system property as an Integer.
	 * 
	 * @param key
	 *            a property key.
	 * @return a system property as an Integer or null if property could not be
	 *         read or property does not exist.
	 */
	public Integer getIntegerProperty(String key) {
		String s = getProperty(key);
		if (s == null) {
			return null;
		}
		try {
			return Integer.valueOf(s);
		} catch (NumberFormatException nfe) {
			return null;
		}
	}

	/**
	 * Returns a tvc system property as an Integer or default if not found.
	 * 
	 * @param key
	 *            a property key.
	 * @param defaultValue
	 *            default value to return if key can not be found.
	 * @return a system property as an Integer or default value if property
	 *         could not be read or property does not exist.
	 */
	public Integer getIntegerProperty(String key, Integer defaultValue) {
		Integer i = getIntegerProperty(key);
		if (i == null) {
			i = defaultValue;
		}
		return i;
	}

	/**
	 * Returns a tvc system property as an integer or default if not found.
	 * 
	 * @param key
	 *            a property key.
	 * @param defaultValue
	 *            default value to return if key can not be found.
	 * @return a system property as an integer or default value if property
	 *         could not be read or property does not exist.
	 */
	public int getIntegerProperty(String key, int defaultValue) {
		Integer i = getIntegerProperty(key);
		if (i == null) {
			return defaultValue;
		}
		return i.intValue();
	}
	
	/**
	 * Returns a tvc system property as a long.
	 * 
	 * @param key
	 *            a property key.
	 * @return a system property as a long or null if property could not be
	 *         read or property does not exist.
	 */
	public Long getLongProperty(String key) {
		String s = getProperty(key);
		if (s == null) {
			return null;
		}
		try {
			return Long.valueOf(s);
		} catch (NumberFormatException nfe) {
			return null;
		}
	}

	/**
	 * Returns a tvc system property as an Long or default if not found.
	 * 
	 * @param key
	 *            a property key.
	 * @param defaultValue
	 *            default value to return if key can not be found.
	 * @return a system property as an long or default value if property
	 *         could not be read or property does not exist.
	 */
	public Long getLongProperty(String key, Long defaultValue) {
		Long i = getLongProperty(key);
		if (i == null) {
			i = defaultValue;
		}
		return i;
	}

	/**
	 * Returns a tvc system property as a long or default if not found.
	 * 
	 * @param key
	 *            a property key.
	 * @param defaultValue
	 *            default value to return if key can not be found.
	 * @return a system property as a long or default value if property
	 *         could not be read or property does not exist.
	 */
	public long getLongProperty(String key, long defaultValue) {
		Long i = getLongProperty(key);
		if (i == null) {
			return defaultValue;
		}
		return i.longValue();
	}
	
	/**
	 * Returns a tvc system property as a Float.
	 * 
	 * @param key
	 *            a property key.
	 * @return a system property as a Float or null if property could not be
	 *         read or property does not exist.
	 */
	public Float getFloatProperty(String key) {
		String s = getProperty(key);
		if (s == null) {
			return null;
		}
		try {
			// Commas become dots so that a decimal comma is accepted, for example "1,5" parses as
			// 1.5.
			return new Float(s.replace(',', '.'));
		} catch (NumberFormatException nfe) {
			return null;
		}
	}

	/**
	 * Returns a tvc system property as an Float or default if not found.
	 * 
	 * @param key
	 *            a property key.
	 * @param defaultValue
	 *            default value to return if key can not be found.
	 * @return a system property as an float or default value if property
	 *         could not be read or property does not exist.
	 */
	public Float getFloatProperty(String key, Float defaultValue) {
		Float i = getFloatProperty(key);
		if (i == null) {
			i = defaultValue;
		}
		return i;
	}

	/**
	 * Returns a tvc system property as a float or default if not found.
	 * 
	 * @param key
	 *            a property key.
	 * @param defaultValue
	 *            default value to return if key can not be found.
	 * @return a system property as a float or default value if property
	 *         could not be read or property does not exist.
	 */
	public float getFloatProperty(String key, float defaultValue) {
		Float i = getFloatProperty(key);
		if (i == null) {
			return defaultValue;
		}
		return i.floatValue();
	}

	/**
	 * Do not use! Property tvc.core.server is deprecated.
	 * 
	 * @return property tvc.core.server value, possibly null.
	 * @deprecated Property tvc.core.server is not used.
	 */
	@Deprecated
	public String getServer() {
		return getProperty("tvc.core.server");
	}

	/**
	 * @return property tvc.core.host value, possible null.
	 */
	public String getHost() {
		return getProperty("tvc.core.host");
	}

	/**
	 * @return property tvc.core.user value, possible null.
	 */
	public String getUser() {
		return getProperty("tvc.core.user");
	}

	/**
	 * @return property tvc.core.password value, possible null.
	 */
	public String getPassword() {
		return getProperty("tvc.core.password");
	}

	/**
	 * @return property tvc.core.dateTimeFormat value, possible null.
	 */
	public String getDateTimeFormat() {
		return getProperty("tvc.core.dateTimeFormat");
	}

	/**
	 * @return property tvc.core.inputDateTimeFormat value, possible null.
	 */
	public String getInputDateTimeFormat() {
		return getProperty("tvc.core.inputDateTimeFormat");
	}
	
	/**
	 * @return property tvc.core.country value, possible null.
	 */
	public String getCountry() {
		return getProperty("tvc.core.country");
	}

	/**
	 * @return property tvc.core.language value, possible null.
	 */
	public String getLanguage() {
		return getProperty("tvc.core.language");
	}
	
	/**
	 * Returns a Locale derived from property tvc.core.language and
	 * tvc.core.country.
	 * <p>
	 * Example:
	 * 
	 * <pre>
	 * tvc.core.language = en
	 * tvc.core.country = US
	 * =&gt; 
	 * usLocale=new Locale(&quot;en&quot;, &quot;US&quot;);
	 * </pre>
	 * 
	 * @return Locale based on language and country properties.
	 */
	public Locale getLocale() {
		return loc;
	}

	/**
	 * @return property tvc.core.encoding value, possible null.
	 */
	public String getEncoding() {
		return getProperty("tvc.core.encoding");
	}

	/**
	 * Returns whether the TVC application is running in production or
	 * development mode.
	 * 
	 * @return true if this TVC application is in production (default), false if
	 *         in development mode (expecting developer to be watching the log
	 *         files).
	 */
	public boolean isProductionMode() {
		// The property is read lazily once and cached; setProductionMode overrides the cached
		// value afterwards.
		if (productionMode == null) {
			synchronized (this) {
				productionMode = getBooleanProperty(
						"tvc.core.productionMode", Boolean.TRUE);
			}
		}
		return productionMode.booleanValue();
	}

	/**
	 * Set production mode on or off.
	 * <p>
	 * Please note that in most cases this method should not be called directly
	 * from application developers.
	 * 
	 * @param productionMode
	 *            true if running in production mode.
	 */
	public synchronized void setProductionMode(boolean productionMode) {
		this.productionMode = productionMode;
		logProductionMode();
	}

	private void logProductionMode() {
		// Reads the mode through the singleton, so this only reports correctly once instance has
		// been assigned.
		if (TVCSystem.getInstance().isProductionMode()) {
			system.info("TVC is running in PRODUCTION mode");
		} else {
			StringBuilder s = new StringBuilder();
			s.append("\r\n\r\nNOTE: TVC is running in DEVELOPMENT mode");
			s.append("\r\n\r\n      If this is a production system, please change to");
			s.append("\r\n      PRODUCTION MODE by setting the below init-parameter");
			s.append("\r\n      within the TVC servlet definition in WEB.XML:\r\n\r\n");
			s.append("      <init-param>").append("\r\n");
			s.append("          <param-name>").append("tvc.core.productionMode")
					.append("</param-name>").append("\r\n");
			s.append("          <param-value>true</param-value>").append("\r\n");
			s.append("      </init-param>").append("\r\n\r\n");
			system.info(s.toString());
		}
	}

	/**
	 * Returns whether the TVC application is running in production or
	 * development mode given in the TVC property file.
	 * 
	 * @return true if this TVC application is in development, false if in
	 *         production mode (default).
	 */
	public boolean isDevelopmentMode() {
		return !isProductionMode();
	}

	/**
	 * @return property tvc.core.webappRootDir value, possible null.
	 */
	public String getWebappRootDir() {
		return getProperty("tvc.core.webappRootDir");
	}

	/**
	 * @return property tvc.core.tempDir value, possible null.
	 */
	public String getTempDir() {
		return getProperty("tvc.core.tempDir");
	}

	/**
	 * Retrieve the resource locator associated with this TVC System.
	 * 
	 * @return the resource locator associated with this TVC System.
	 */
	public ResourceDefLocator getResourceLocator() {
		return resourceLocator;
	}

	private void initPlugins() {
		String s = getProperty("tvc.core.plugins",
				TVCSystemProperties.PLUGINS_DEFAULT);
		// Plugin class names may be separated by commas, spaces, or line breaks, so one class per
		// line in a property file also works.
		String[] classNames = StringUtils.split(s, ", \r\n\t");
		TVCPluginManager.init(classNames);
	}

	private void destroyPlugins() {
		TVCPluginManager.destroy();
	}

	/**
	 * Retrieve the system instance.
	 * 
	 * @return the tvc system.
	 * @throws TVCSystemUnavailableException
	 *             if system has not been initialized
	 */
	public static TVCSystem getInstance() {
		// Fast path without locking; instance is volatile, so a non-null read sees a fully
		// constructed system.
		if (instance != null) {
			return instance;
		}
		synchronized (TVCSystem.class) {
			if (instance != null) {
				return instance;
			}
			// Only a JPO thread may initialize lazily here; every other caller gets
			// TVCSystemUnavailableException until one of the init methods has run.
			if (ADKCompatFactory.getADKCompat().isJPOThread()) {
				TVCSystemInitializer.newJPOThreadInitializer().initialize();
				if (instance != null) {
					return instance;
				}
			}
			throw new TVCSystemUnavailableException("system has not been setup");
		}
	}

	/**
	 * Initialize tvc system from the tvc servlet.
	 * <p>
	 * Note: should only be called by the servlet during init.
	 * 
	 * @param sc
	 *            the servlet context
	 * @param props
	 *            system properties
	 */
	static synchronized void init(ServletContext sc, Properties props) {
		// A repeat call after a normal initialization is ignored, but a debug initialization
		// cannot be turned into a servlet one.
		if (init == INITIALIZED) {
			return;
		}
		if (init == INITIALIZED_FOR_DEBUG) {
			throw new TVCSystemAlreadyInitializedException(
					"already initialized for debug");
		}
		if (init == NOT_INITIALIZED) {
			String servletMapping = null;
			// Any failure reading the attribute is ignored and the default mapping is used.
			try {
				servletMapping = (String) sc
						.getAttribute("com.lantato.tvc.struts.action.SERVLET_MAPPING");
			} catch (Exception e) {
			}
			if (servletMapping == null) {
				servletMapping = "/tvc-action/*";
			}
			// Written into the caller's properties before they are copied, so the mapping can be
			// read back through getProperty.
			props.setProperty("tvc.core.servletMapping", servletMapping);

			// instance and the state are set before plugins start, because plugin code may call
			// getInstance during startup.
			instance = new TVCSystem(sc, props);
			init = INITIALIZED;
			try {
				TxManager.doPrivileged(new TxExecAction() {
					@Override
					public void exec() throws Exception {
						instance.initPlugins();
						TVCLA.startup();
					}
				});
			} catch (TxException e) {
				// On failure the state is reset but instance still refers to the partly
				// initialized system until a later init replaces it.
				init = NOT_INITIALIZED;
				system.fatal("Failed to initialize components", e);
				throw new InternalError("Failed to initialize components");
			}
			instance.logProductionMode();
		}
	}

	/**
	 * Initialize tvc system from a jpo.
	 * <p>
	 * Note: should only be called by the tvc init/destroy jpo.
	 * 
	 * @param props
	 *            system properties
	 */
	static synchronized void initFromJPO(Properties props) {
		if (init == INITIALIZED) {
			return;
		}
		if (init == INITIALIZED_FOR_DEBUG) {
			throw new TVCSystemAlreadyInitializedException(
					"already initialized for debug");
		}
		if (init == NOT_INITIALIZED) {
			// A blank or missing resource root falls back to the working directory.
			String rootDir = props.getProperty("tvc.core.resourceRootDir");
			if (rootDir == null || rootDir.trim().length() == 0) {
				rootDir = ".";
			}

			instance = new TVCSystem(rootDir, props);
			init = INITIALIZED;
			try {
				TxManager.doPrivileged(new TxExecAction() {
					@Override
					public void exec() throws Exception {
						// Unlike the servlet and standalone paths, only plugins are started here;
						// TVCLA.startup is not called.
						instance.initPlugins();
					}
				});
			} catch (TxException e) {
				init = NOT_INITIALIZED;
				system.fatal("Failed to initialize components", e);
				throw new InternalError("Failed to initialize components");
			}
			instance.logProductionMode();
		}
	}

	/**
	 * Initialize tvc system from a standalone application.
	 * <p>
	 * Note: should only be called by the standalone application performing its
	 * own initialization.
	 * 
	 * @param prop
	 *            system properties
	 * @param debug
	 *            true if this should be initialized for debug
	 */
	static synchronized void initFromStandalone(Properties prop, boolean debug) {
		// A matching repeat initialization is a no-op; mixing debug and non-debug initialization
		// throws.
		if (init == INITIALIZED) {
			if (debug) {
				throw new TVCSystemAlreadyInitializedException(
						"already initialized");
			} else {
				return; // OK for non debug
			}
		}
		if (init == INITIALIZED_FOR_DEBUG) {
			if (!debug) {
				throw new TVCSystemAlreadyInitializedException(
						"already initialized for debug");
			} else {
				return; // OK for debug
			}
		}
		if (init == NOT_INITIALIZED) {
			String rootDir = prop.getProperty("tvc.core.resourceRootDir");
			if (rootDir == null || rootDir.trim().length() == 0) {
				rootDir = ".";
			}

			instance = new TVCSystem(rootDir, prop);
			init = debug ? INITIALIZED_FOR_DEBUG : INITIALIZED;
			try {
				TxManager.doPrivileged(new TxExecAction() {
					@Override
					public void exec() throws Exception {
						instance.initPlugins();
						TVCLA.startup();
					}
				});
			} catch (TxException e) {
				init = NOT_INITIALIZED;
				system.fatal("Failed to initialize components", e);
				throw new InternalError("Failed to initialize components");
			}
			instance.logProductionMode();
		}
	}

	/**
	 * Destroy tvc system from a servlet or standalone application performing a
	 * cleanup.
	 */
	static synchronized void destroy() {
		if (init == NOT_INITIALIZED) {
			return;
		}
		// Try to execute a clean shutdown
		try {
			TxManager.doPrivileged(new TxExecAction() {
				@Override
				public void exec() throws Exception {
					TVCLA.shutdown();
					instance.destroyPlugins();
				}
			});
		} catch (TxException e) {
			// Just log the error and carry on
			// we want to allow the shutdown process to continue
			system.error("Failed to destroy components", e);
		}
		// Cleared even when shutdown failed, so a later init can start fresh.
		instance = null;
		init = NOT_INITIALIZED;
	}

	/**
	 * Initialize tvc system for debug.
	 * 
	 * @param prop
	 *            properties
	 */
	public static void initForDebug(Properties prop) {
		initFromStandalone(prop, true);
	}

	/**
	 * Destroy debug setup. Does not destroy if system was not initialized for
	 * debug. This means this method is safe to call from a finally clause.
	 */
	public static synchronized void destroyForDebug() {
		// Only a debug setup is torn down, so a regular servlet or JPO initialization is never
		// destroyed by this call.
		if (init == INITIALIZED_FOR_DEBUG) {
			destroy();
		}
	}

	/**
	 * Check whether system has been initialized.
	 * 
	 * @return true if not initialized, false otherwise.
	 */
	public static boolean isNotInitialized() {
		return init == NOT_INITIALIZED;
	}

	/**
	 * Check whether system has been initialized.
	 * 
	 * @return true if initialized, false otherwise.
	 */
	public static boolean isInitialized() {
		return init == INITIALIZED || init == INITIALIZED_FOR_DEBUG;
	}

	/**
	 * Check whether system has been initialized for debug.
	 * 
	 * @return true if debug is initialized, false otherwise.
	 */
	public static boolean isInitializedForDebug() {
		return init == INITIALIZED_FOR_DEBUG;
	}

	/**
	 * Helper method that is used to execute an action from a JPO, also when
	 * the TVC system has not been initialized yet. If the system is not
	 * initialized, it is first initialized through the JPO thread initializer;
	 * then the action is executed within a transaction wrapping the given
	 * context.
	 * 
	 * @param ctx
	 *            the context to execute the action with
	 * @param action
	 *            the action to execute
	 * @return the result of the action
	 */
	public static <T> T execFromJPO(Context ctx,
			TxAction<T> action) throws TVCException, TxException,
			TxActionException {
		// Double-checked under the class lock so that concurrent JPO calls run the initializer
		// once.
		if (isNotInitialized()) {
			synchronized (TVCSystem.class) {
				if (isNotInitialized()) {
					TVCSystemInitializer.newJPOThreadInitializer().initialize();
				}
			}
		}
		// Runs even if initialization left the system uninitialized; the transaction wrap does not
		// check the state.
		return TxManager.doWrap(ctx, action);
	}

}
