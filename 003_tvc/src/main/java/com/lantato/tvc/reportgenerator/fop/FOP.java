/*
 * Builds renderers for two FO engines: a newer Fop created from one lazily built, shared
 * FopFactory, and a 0.20.5 Driver that needs one-time global configuration first. Class loading
 * registers a Batik handler for the "matrix" scheme and fixes BASE_DIR, which both engines use as
 * their base directory. newFop fills the user agent's author, date, title and producer from the
 * Report before creating the Fop. newDriver runs the old engine's setup once, which loads
 * FOPConfig-0.20.5.xml or a configuration page and installs a JVM-wide "matrix" URL handler, while
 * the new factory reads FOPConfig.xml from the classpath.
 */
package com.lantato.tvc.reportgenerator.fop;

import com.lantato.tvc.avalon.framework.configuration.Configuration;
import com.lantato.tvc.avalon.framework.configuration.DefaultConfigurationBuilder;
import com.lantato.tvc.batik.util.ParsedURL;
import com.lantato.tvc.batik.util.ParsedURLData;
import com.lantato.tvc.batik.util.ParsedURLProtocolHandler;
import com.lantato.tvc.core.TVCComponent;
import com.lantato.tvc.core.TVCSystem;
import com.lantato.tvc.core.db.PageUtils;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.fop.apps.FOPException;
import com.lantato.tvc.fop.apps.FOUserAgent;
import com.lantato.tvc.fop.apps.Fop;
import com.lantato.tvc.fop.apps.FopFactory;
import com.lantato.tvc.fop0205.apps.Driver;
import com.lantato.tvc.fop0205.apps.Options;
import com.lantato.tvc.log4j.Logger;
import com.lantato.tvc.reportgenerator.Report;
import com.lantato.tvc.reportgenerator.TVCSystemProperties;
import com.lantato.tvc.reportgenerator.fop.image.MatrixProtocolHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;

public abstract class FOP {

	private static final Logger logger = Logger.getLogger(FOP.class);
	static {
		// Lets Batik open "matrix" URLs met while rendering images, independently of the JVM-wide
		// factory that initOldFOP installs.
		ParsedURL.registerHandler(new ParsedURLProtocolHandler() {
			public String getProtocolHandled() {
				return "matrix";
			}

			public ParsedURLData parseURL(String urlStr) {
				if (urlStr.startsWith("matrix:") && !urlStr.startsWith("matrix://")) {
					urlStr = "matrix://" + urlStr.substring("matrix:".length());
				}
				try {
					// Passing the handler explicitly builds the URL even when no JVM-wide handler
					// for "matrix" exists yet.
					final URL url = new URL((URL) null, urlStr, new MatrixProtocolHandler());
					// buildURL hands back the prebuilt URL, so streams Batik opens from it go
					// through MatrixProtocolHandler.
					ParsedURLData ret = new ParsedURLData() {
						protected URL buildURL() throws MalformedURLException {
							return url;
						}
					};
					ret.protocol = "matrix";
					ret.port = -1;
					ret.host = urlStr.substring("matrix:".length(), urlStr.indexOf('/', "matrix:".length()));
					ret.path = urlStr.substring("matrix:".length());
					ret.host = "batik";
					return ret;
				} catch (MalformedURLException e) {
					logger.error(e, e);
				}
				// A malformed URL is logged and yields null instead of an exception.
				return null;
			}

			@Override
			public ParsedURLData parseURL(ParsedURL basepurl, String urlStr) {
				// The base URL is ignored; every matrix URL is treated as absolute.
				return parseURL(urlStr);
			}
		});
	}

	/**
	 * Fixed once at class loading; it may be null when none of the lookups below yields a
	 * directory.
	 */
	public static String getBaseDir() {
		return BASE_DIR;
	}

	private static FopFactory fopFactory = null;
	private static boolean fop0205Initialized = false;
	private static final String BASE_DIR;
	static {
		// Lookup order: the webapp root directory, then the rgRootDir system property, then the
		// TVC property with its configured default.
		TVCSystem system = TVCSystem.getInstance();
		String rootDir = system.getWebappRootDir();
		if (rootDir == null) {
			rootDir = System.getProperty("rgRootDir");
		}
		if (rootDir == null) {
			rootDir = system.getProperty("tvc.reportgenerator.rootDir", TVCSystemProperties.ROOT_DIR_DEFAULT);
		}
		BASE_DIR = rootDir;
	}

	public static Fop newFop(Report report, String mime, OutputStream out) throws FOPException {
		FopFactory ff = getFopFactory();
		FOUserAgent userAgent = ff.newFOUserAgent();
		// A blank or missing full name falls back to "TVC" as document author.
		String author = report.getContextProvider().getFullName();
		if (StringUtils.isOnlyWhitespaceOrEmpty(author)) {
			author = "TVC";
		}
		userAgent.setAuthor(author);
		userAgent.setCreationDate(report.getCreateDate());
		userAgent.setTitle(report.getFileName());
		TVCComponent c = TVCComponent.getComponent("reportgenerator");
		// The producer is set only when a "reportgenerator" component is registered.
		if (c != null) {
			userAgent.setProducer(c.getDisplayName());
		}
		return ff.newFop(mime, userAgent, out);
	}

	public static Driver newDriver(Report report, OutputStream out, int renderer) {
		// The old engine's global configuration must be loaded before any Driver is created.
		ensureOldFOPInitialized();
		Driver driver = new Driver();
		driver.setOutputStream(out);
		driver.setRenderer(renderer);
		return driver;
	}

	/**
	 * initOldFOP catches its own exceptions, so a failed configuration still sets the flag and is
	 * not retried.
	 */
	private static void ensureOldFOPInitialized() {
		if (!fop0205Initialized) {
			synchronized (FOP.class) {
				if (!fop0205Initialized) {
					initOldFOP();
					fop0205Initialized = true;
				}
			}
		}
	}

	/**
	 * The factory is created once and then shared by every newFop call.
	 */
	private static FopFactory getFopFactory() {
		if (fopFactory == null) {
			synchronized (FOP.class) {
				if (fopFactory == null) {
					fopFactory = createFopFactory();
				}
			}
		}
		return fopFactory;
	}

	private static FopFactory createFopFactory() {
		FopFactory fac = FopFactory.newInstance();
		// Without a root directory the factory keeps its own default base and font URLs.
		if (BASE_DIR != null) {
			try {
				fac.setBaseURL(BASE_DIR);
				fac.setFontBaseURL(BASE_DIR);
			} catch (MalformedURLException e) {
				// A malformed base directory is only logged; the factory is still configured and
				// returned.
				logger.warn(e, e);
			}
		}
		fac.setURIResolver(new URIResolverImpl());
		// A missing or unparsable FOPConfig.xml leaves the factory on its defaults; both cases
		// reach the info message below.
		Configuration cfg = getConfig("FOPConfig.xml");
		if (cfg != null) {
			try {
				fac.setUserConfig(cfg);
			} catch (FOPException e) {
				logger.error(e, e);
			}
		} else {
			logger.info("Could not find FOPConfig.xml !!");
		}
		return fac;
	}

	private static Configuration getConfig(String name) {
		// A relative name resolves against this class's package first; the class loader lookup
		// below resolves it from the classpath root.
		InputStream in = FOP.class.getResourceAsStream(name);
		if (in == null) {
			ClassLoader cl = FOP.class.getClassLoader();
			// A null class loader means the bootstrap loader, so the system loader is used
			// instead.
			if (cl == null) {
				cl = ClassLoader.getSystemClassLoader();
			}
			in = cl.getResourceAsStream(name);
		}
		if (in != null) {
			DefaultConfigurationBuilder b = new DefaultConfigurationBuilder();
			try {
				return b.build(in);
			} catch (Exception e) {
				logger.error(e, e);
			} finally {
				try {
					in.close();
				} catch (IOException e) {
					logger.error(e, e);
				}
			}
		}
		return null;
	}

	// OLD FOP

	private static void initOldFOP() {
		if (logger.isDebugEnabled()) {
			logger.debug("Initilizing the old FOP sub system...");
		}
		try {
			if (BASE_DIR != null) {
				// Stored in the old engine's global configuration, where it applies to every
				// Driver created later.
				com.lantato.tvc.fop0205.configuration.Configuration.put("baseDir", BASE_DIR);
			}

			// Load the configuration from the classpath, or else from the configuration page
			InputStream in = null;
			try {
				ClassLoader cl = FOP.class.getClassLoader();
				if (cl == null) {
					cl = ClassLoader.getSystemClassLoader();
				}
				in = cl.getResourceAsStream("FOPConfig-0.20.5.xml");
				if (in == null) {
					in = PageUtils.getInputStream("TVC FOP Configuration");
				}
				// With neither resource found the old engine keeps its built-in settings.
				if (in != null) {
					// Constructed only for its side effect of loading the stream; the instance is
					// not kept.
					new Options(in);
				}
			} catch (Exception e) {
				// A configuration failure is logged and setup still goes on to install the URL
				// handler.
				logger.info("Error when initializing FOP", e);
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						// Ignored
					}
				}
			}

			// The served 0.20.5 Driver has no factory of its own: "matrix" URLs get MatrixProtocolHandler
			// through the JVM's factory, every other protocol keeps its own handler.
			try {
				// The JVM accepts this factory only once; a second call throws an Error, caught
				// below, leaving any factory installed earlier in place.
				URL.setURLStreamHandlerFactory(new URLStreamHandlerFactory() {
					@Override
					public URLStreamHandler createURLStreamHandler(String protocol) {
						return "matrix".equals(protocol) ? new MatrixProtocolHandler() : null;
					}
				});
			} catch (Error e) {
				logger.warn("Could not set the URL stream handler factory", e);
			}

			if (logger.isDebugEnabled()) {
				logger.debug("Configuration: " + com.lantato.tvc.fop0205.configuration.Configuration.getConfiguration());
			}
		} catch (Exception e1) {
			logger.debug("Unable to initialize FOP configuration.");
		}
	}

}
