/*
 * Boots the TVC system before the parent servlet starts, builds the default module from plugin
 * action configs, and runs each request with per-thread request details, optional gzip, a logging
 * context and tracing. init wraps the container config with default parameters and runs the system
 * initializer. It then reads three feature flags into static fields and calls the parent init. The
 * overridden hooks create the module config, message resources, request processor and forward
 * mapping. process reads the static flags on every request, fills the thread-local RequestDetails
 * at the start and clears it in a finally block. destroy shuts everything down and then clears the
 * thread-local maps of live threads.
 */
package com.lantato.tvc.core;

import com.lantato.tvc.commons.digester.Digester;
import com.lantato.tvc.commons.lang.StringUtils;
import com.lantato.tvc.core.db.aef.AEFUnavailableException;
import com.lantato.tvc.core.db.aef.AEFUtils;
import com.lantato.tvc.core.resource.TVCPropertyMessageResources;
import com.lantato.tvc.core.util.StackFrame;
import com.lantato.tvc.core.util.zip.GZipFilter;
import com.lantato.tvc.log4j.LogManager;
import com.lantato.tvc.log4j.Logger;
import com.lantato.tvc.log4j.NDC;
import com.lantato.tvc.struts.action.ActionForward;
import com.lantato.tvc.struts.action.ActionServlet;
import com.lantato.tvc.struts.action.RequestProcessor;
import com.lantato.tvc.struts.config.ForwardConfig;
import com.lantato.tvc.struts.config.MessageResourcesConfig;
import com.lantato.tvc.struts.config.ModuleConfig;
import com.lantato.tvc.struts.config.ModuleConfigFactory;
import com.lantato.tvc.struts.util.MessageResources;
import com.lantato.tvc.struts.util.MessageResourcesFactory;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Properties;
import java.util.Random;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.UnavailableException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * TVCServlet is the servlet component for applications that use the TVC framework.
 * 
 * Responsible to initiate a few TVC specific things (such as TVCActionForward).
 */
public class TVCServlet extends ActionServlet {

	private static final long serialVersionUID = 1L;

	private static final Logger system = TVCLogManager.getSystemLogger(); 
	private static final Logger logger = Logger.getLogger(TVCServlet.class);

	/**
	 * Static flags set once in init from system properties and read by process on every request;
	 * they stay false until init has set them.
	 */
	private static boolean LOG_USER;
	private static boolean GZIP;
	private static boolean SET_CHARACTERENCODING;
	
	/**
	 * One entry is picked at random and logged near the end of destroy.
	 */
	private static final String[] GOODBYE = new String[]{
			"Goodbye",
			"So long",
			"See you later",
			"Au revoir",
			"Auf Wiedersehen",
			"Arrivederci",
			"Do svidanja",
			"Adios",
			"Sayonara",
			"Leyitraot", // Hebrew
			"Hej svejs", // Swedish
			"Heippa",
			"Over and out",
			"Hasta la vista",
			"Ciao",
			"Phir milenge" // Hindi
	};
	
	/**
	 * Returns the default servlet config parameters, using our specialized forward impl.
	 */
	protected Properties createDefaultServletConfigParameters() {
		// Seeds the "forward" parameter with TVCActionForward; a "forward" init parameter from the
		// container still wins, because TVCServletConfig copies container values over these
		// defaults.
		Properties p = new Properties();		
		p.setProperty("forward", "com.lantato.tvc.core.TVCServlet$TVCActionForward");
		return p;
	}
	
	
	
	/* (non-Javadoc)
	 * @see com.lantato.tvc.struts.action.ActionServlet#init(javax.servlet.ServletConfig)
	 */
	public void init(ServletConfig conf) throws ServletException {
		// Wrapped before anything else so both the initializer and the parent init see the default
		// parameters.
		conf = new TVCServletConfig( conf, createDefaultServletConfigParameters() );
		try {
			TVCSystemInitializer.newServletInitializer(conf).initialize();
			// Read only after initialize(), since the values come from the system instance it sets
			// up.
			LOG_USER = TVCSystem.getInstance().getBooleanProperty( "tvc.core.logUser", TVCSystemProperties.LOG_USER_DEFAULT );
			GZIP = TVCSystem.getInstance().getBooleanProperty( "tvc.core.gzip", TVCSystemProperties.GZIP_COMPRESSION_DEFAULT );
			SET_CHARACTERENCODING = TVCSystem.getInstance().getBooleanProperty(
					"tvc.core.setRequestCharacterEncoding", 
					TVCSystemProperties.SET_REQUEST_CHARACTER_ENCODING_DEFAULT );
			if( SET_CHARACTERENCODING ) {
				// Only set the request character encoding when running inside Tomcat.
				Iterator<StackFrame> itr = StackFrame.iterator();
				// Scans the current call stack; a frame from a class under org.apache.catalina
				// counts as Tomcat, and otherwise the flag is turned back off even though the
				// property enabled it.
				boolean isTomcat = false;
				while ( itr.hasNext() ) {
					StackFrame sf = itr.next();
					if ( sf.getClassName().startsWith("org.apache.catalina")) {
						isTomcat = true;
						break;
					}
				}
				SET_CHARACTERENCODING = isTomcat;
			}
			// Parent initialization runs last, so the module setup below can use the already
			// initialized system instance and plugins.
			super.init( conf );
		}
		catch (ServletException e) {
			system.info("Failed to initialize TVC Servlet", e);
			throw e;
		}
		catch (TVCSystemInitializer.TVCLicenseError e) {
			// A license error is not rethrown: init returns without running the parent init, and a
			// daemon thread prints the message to standard error about every ten seconds; being a
			// daemon, it does not keep the JVM alive.
			system.fatal("Startup failed");
			final String msg = e.getMessage();
			Thread t = new Thread() {
				
				public void run() {
					printForever();
				}
				
				private void printForever() {
					synchronized(this) {
						for(;;) {
							System.err.println(msg);
							try {
								// Waiting on the thread's own monitor acts as a ten-second pause;
								// any exception, including interruption, is ignored and the loop
								// goes on.
								wait(10000);
							} catch (Exception ex) {
							}
						}
					}
				}
			};
			t.setDaemon(true);
			t.start();
		}
	}

	
	/* (non-Javadoc)
	 * @see com.lantato.tvc.struts.action.ActionServlet#destroy()
	 */
	public void destroy() {
		// Order matters: the TVC system goes down before the parent servlet, the farewell is
		// logged while logging still runs, log4j is stopped after it, and thread locals are
		// cleared last.
		system.info("Shutdown in progress...");
		TVCSystem.destroy();
		super.destroy();
		
		system.info(GOODBYE[new Random().nextInt(GOODBYE.length)]);
		
		LogManager.shutdown();
		
		cleanThreadLocals();
	}

	
	/**
	 * Clears the thread-local maps of all active threads via reflection.
	 */
	private static void cleanThreadLocals() {
		try {
			// The array is sized from an estimate; enumerate may fill fewer slots, and a null slot
			// makes the field set throw, which the per-thread catch swallows.
			Thread[] threads = new Thread[Thread.activeCount()];
			Thread.enumerate(threads);
			for ( Thread thread : threads ) {
				cleanThreadLocals(thread);
			}
		} catch ( Throwable e ) {
		}
	}
	
	private static void cleanThreadLocals(Thread thread) {
		try {
			// Nulls the private threadLocals field of java.lang.Thread, dropping every
			// thread-local value of that thread, not only this servlet's; any failure, such as
			// denied access, is silently ignored.
			Field threadLocalsField = Thread.class.getDeclaredField("threadLocals");
			threadLocalsField.setAccessible(true);
			threadLocalsField.set(thread, null);
		} catch ( Throwable e ) {
		}
	}
	
	
	
	/* (non-Javadoc)
	 * @see com.lantato.tvc.struts.action.ActionServlet#initModuleConfig(java.lang.String, java.lang.String)
	 */
	protected ModuleConfig initModuleConfig(String prefix, String paths) throws ServletException {
		// A non-blank prefix uses the parent's normal loading; only the default module (null or
		// blank prefix) is assembled from plugins.
		if( prefix != null && prefix.trim().length() > 0 ) {
			return super.initModuleConfig(prefix, paths);
		}
		ModuleConfigFactory fac = ModuleConfigFactory.createFactory();
		ModuleConfig config = fac.createModuleConfig(prefix);
		Digester digester = initConfigDigester();
		
		TVCPlugin[] plugins = TVCPluginManager.getPlugins();
		if  (logger.isDebugEnabled() ) {
			logger.debug("About to load actions for the plugins...");
		}
		for(TVCPlugin plugin : plugins) {
			if( logger.isDebugEnabled() ) {
				logger.debug(String.format("    Processing plugin '%s'", plugin.getDisplayName()));
			}
			// Each plugin's actions are registered first, then its optional action XML is parsed
			// into the same config, so one config collects the actions of all plugins.
			ActionRegistry.init(plugin, config);
			URL url = plugin.getActionConfigURL();
			if( url != null ) {
				// The config is pushed before every parse so the digester rules operate on it.
				digester.push(config);
				if( logger.isDebugEnabled() ) {
					logger.debug(String.format("        About to parse action XML config '%s'", url.toExternalForm()));
				}
				parseModuleConfigFile(digester, url);
			}
		}
		// Stored under the module key plus prefix; the registry is marked initialized only after
		// every plugin has been processed.
		getServletContext().setAttribute("com.lantato.tvc.struts.action.MODULE" + prefix, config);
		ActionRegistry.setInitialized();
		
		// The processor is created, bound to the finished config, then published under its own
		// context key.
		RequestProcessor processor = createRequestProcessor();
		processor.init(this, config);
		getServletContext().setAttribute( "com.lantato.tvc.struts.action.REQUEST_PROCESSOR" + prefix, processor);		
		
		return config;
	}

	/**
	 * Parses a plugin's action configuration from its URL; the Struts 1.2 method of the same name
	 * only reads a path of the servlet context.
	 */
	protected void parseModuleConfigFile(Digester digester, URL url) throws UnavailableException {
		try {
			// Any parse failure is logged with its cause and becomes an UnavailableException that
			// propagates out of initModuleConfig.
			digester.parse(url);
		} catch (Exception e) {
			system.error("Unable to parse the action configuration " + url.toExternalForm(), e);
			throw new UnavailableException("Unable to parse the action configuration " + url.toExternalForm());
		}
	}

	/**
	 * @return The RequestProcessor to use.
	 * @throws ServletException in case instantiation fails (cause likely: no no-arg constructor)
	 */
	protected RequestProcessor createRequestProcessor() throws ServletException {
		RequestProcessor processor = null;
		String requestProcessorClass = TVCSystem.getInstance().getProperty( 
				"tvc.core.struts.requestProcessorClass", TVCSystemProperties.REQUEST_PROCESSOR_CLASS_DEFAULT );
		// A blank value falls through to TVCRequestProcessor; a non-blank one must name a
		// RequestProcessor subclass with a public no-arg constructor, otherwise loading,
		// instantiation or the cast fails and is wrapped in ServletException.
		if ( StringUtils.isNotBlank( requestProcessorClass )) {
			if (logger.isDebugEnabled()) {
				logger.debug( String.format("Using custom request-processor '%s'", requestProcessorClass));
			}
			try {
				Class<?> c = Class.forName(requestProcessorClass);
				processor = (RequestProcessor)RequestProcessor.class.cast(c.newInstance());
			} catch (Exception e) {
				throw new ServletException(e);
			}
		} 
		if ( processor == null ) {
			// Default request processor unless another class is configured
			processor = new TVCRequestProcessor();
		}
		return processor;
	}

	
	/* (non-Javadoc)
	 * @see com.lantato.tvc.struts.action.ActionServlet#initModuleMessageResources(com.lantato.tvc.struts.config.ModuleConfig)
	 */
	protected void initModuleMessageResources(ModuleConfig config) throws ServletException {
		if (logger.isDebugEnabled()) {
			logger.debug("About to initialize message resources...");
		}

		// Get the default tvc message resources impl.
		TVCPropertyMessageResources defaultResources = getTVCMessageResources();
		
		MessageResourcesConfig[] mrcs = config.findMessageResourcesConfigs();
		// For the default module (empty prefix), each non-empty parameter is only added as another
		// bundle name of the shared TVC resources and no factory is used; modules with a prefix
		// get their own resources from the configured factory, stored under key plus prefix.
		for( MessageResourcesConfig mrc : mrcs ) {
			if( config.getPrefix().length() == 0) {
				if( mrc.getParameter() != null && mrc.getParameter().length() > 0 )  {
					defaultResources.addResourceName(mrc.getParameter());
				}
				continue;
			}
			String factory = mrc.getFactory();
			MessageResourcesFactory.setFactoryClass(factory);
			MessageResourcesFactory factoryObject = MessageResourcesFactory.createFactory();
			
			MessageResources resources = factoryObject.createResources(mrc.getParameter());
			resources.setReturnNull(mrc.getNull());
			getServletContext().setAttribute(mrc.getKey() + config.getPrefix() , resources);
		}
	}
	
	
	
	/**
	 * @return The TVC property message resources object for the application.
	 */
	protected TVCPropertyMessageResources getTVCMessageResources() {
		// Created lazily from the system instance on first call and cached in the servlet context,
		// so later calls share one object.
		TVCPropertyMessageResources resources = 
			(TVCPropertyMessageResources)getServletContext().getAttribute("com.lantato.tvc.struts.action.MESSAGE");
		if (resources == null) {
			resources = TVCSystem.getInstance().getMessageResources();
			getServletContext().setAttribute("com.lantato.tvc.struts.action.MESSAGE", resources);
		}
		return resources;
	}
	
	
	/* (non-Javadoc)
	 * @see com.lantato.tvc.struts.action.ActionServlet#initServlet()
	 */
	protected void initServlet() throws ServletException {
		super.initServlet();
		// Runs after the parent's initServlet so its servlet mapping is available for resolving
		// "${action:...}" forward paths.
		TVCActionForward.setServletMapping(servletMapping);
	}

	
	/**
	 * ServletConfig wrapping the container's config, adding default init parameters.
	 */
	protected static class TVCServletConfig implements ServletConfig {

		private final ServletConfig conf;
		private final Properties props;

		public TVCServletConfig(ServletConfig conf, Properties def) {
			this.conf = conf;
			this.props = new Properties();
			// Defaults are copied first and container init parameters afterwards, so a container
			// value replaces a default of the same name; names are enumerated from the merged set.
			this.props.putAll(def);
			Enumeration<?> e = conf.getInitParameterNames();
			while( e.hasMoreElements() ) {
				String name = (String)e.nextElement();
				String value = conf.getInitParameter(name);
				props.put(name, value);
			}
		}
		
		public String getInitParameter(String name) {
			return props.getProperty(name);
		}
		
		public Enumeration<?> getInitParameterNames() {
			return props.keys();
		}
		
		public ServletContext getServletContext() {
			return conf.getServletContext();
		}

		public String getServletName() {
			return conf.getServletName();
		}
	}	
	
	
	/* (non-Javadoc)
	 * @see com.lantato.tvc.struts.action.ActionServlet#process(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 */
	protected void process(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
		// Set before anything reads parameters, since the encoding only affects reading that has
		// not happened yet; requests that already declare an encoding are left alone.
		if( SET_CHARACTERENCODING && request.getCharacterEncoding() == null ) {
			// Apply the configured encoding to requests that have none set.
			request.setCharacterEncoding( TVCSystem.getInstance().getEncoding() );
		}
		
		RequestDetails details = getRequestDetails();
		try {
			// beginRequest and the endRequest in finally bracket the whole request, so details are
			// cleared and suspended logging resumed even when processing throws.
			details.beginRequest( request );
			if( GZIP ) {
				// The response is replaced by the gzip wrapper so everything below writes through
				// it; GZipFilter.end further down is reached only when processing returns
				// normally.
				response = GZipFilter.begin(request, response);
			}
			// The log context and tracing are skipped when neither user logging nor tracing is on,
			// or when the request asked for no logging.
			if( (!LOG_USER && !Tracer.isTraceEnabled()) || details.isNoLogging() ) {
				super.process(request, response);
			}
			else {
				// Builds a context such as " [admin - host1] ", or " [host1] " when there is no
				// session user.
				StringBuffer ndcMessage = new StringBuffer();
				ndcMessage.append(" [");
				String userName = details.getUser();
				if( userName != null ) {
					ndcMessage.append( userName );
					ndcMessage.append(" - ");
				}
				ndcMessage.append( request.getRemoteHost());
				ndcMessage.append("] ");
				NDC.push( ndcMessage.toString() );
				// startTrace's result decides whether endTrace runs, and the NDC entry is popped
				// in finally so it does not carry over to the next request on this thread.
				boolean traced = Tracer.startTrace();
				try {
					super.process(request, response);
				} finally {
					if (traced) {
						Tracer.endTrace(request.getPathInfo());
					}
					NDC.pop();
				}
			}
			if( TVCServlet.GZIP ) {
				GZipFilter.end(response);
			}
		} finally {
			details.endRequest();
		}
	}

	
	/**
	 * Specialized struts wrapper object for forwarding to an action or other URL based on resource
	 * URL (i.e. resource URL is resolved to action or servlet path).
	 */
	public static class TVCActionForward extends ActionForward {

		private static final long serialVersionUID = 1L;
		
		/**
		 * Shared by all forwards; null until initServlet has set it.
		 */
		private static String servletMapping;

		/**
		 * Stores the servlet mapping used for resolving "${action:...}" paths, normalized to
		 * start and end with a slash and without trailing wildcards.
		 * @param servletMapping
		 */
		private static void setServletMapping(String servletMapping) {
			if( !servletMapping.startsWith("/") ) {
				servletMapping = "/" + servletMapping;
			}
			while( servletMapping.endsWith("*")) {
				servletMapping = servletMapping.substring(0,servletMapping.length()-1 );
			}
			if( !servletMapping.endsWith("/")) {
				servletMapping += "/";
			}
			TVCActionForward.servletMapping = servletMapping;
		}	
		
		public void setPath( String path ) {
			if ( path != null ) {
				try {
					boolean resolved = false;
					if ( path.startsWith( "${action:" )) {
						// "${action:" is 9 characters, so the text up to the first closing brace
						// is the action name; "${action:save}?x=1" with mapping "/tvc/" becomes
						// "/tvc/save?x=1".
						int end = path.indexOf('}', 9);
						if ( end != -1 ) {
							path = servletMapping + path.substring(9, end) + path.substring( end + 1 );
							resolved = true;
						}
					} 
					// Anything else, including a "${action:" prefix with no closing brace, is
					// resolved as a resource URL; if that lookup throws AEFUnavailableException
					// the path stays as given. A null path goes straight to the parent.
					if( !resolved ) {
						path = AEFUtils.getResourceURL( path );
					}
				} catch (AEFUnavailableException e) {
				}
			}
			super.setPath(path);
		}
	}
	
	
	/**
	 * TVC specific subclass of RequestProcessor that logs the accessed paths and traces
	 * the processing of forwards.
	 */
	public static class TVCRequestProcessor extends RequestProcessor {
		
		protected String processPath( HttpServletRequest request, HttpServletResponse response ) throws IOException {
	        String path = super.processPath(request, response);
	        // Keeps only the first path segment: "/grid/export" becomes "/grid", while "/" and
	        // single-segment paths stay as they are.
	        if( path.length() > 1 ) {
	            int i = path.indexOf('/', 1);
	            if( i != -1 ) {
	            	path = path.substring(0,i);
	            }
	        }
			if ( logger.isDebugEnabled()) {
				String pathInfo = request.getPathInfo();
				// Access logging skips ajax, lazy and static resource requests.
				if( pathInfo != null && 
						!"/ajax".equals(pathInfo) && 
						!"/lazy".equals(pathInfo) && 
						pathInfo.indexOf("/static-resource") == -1 ) {
					logger.debug( "Access: "  + pathInfo );
				}
			}
			return path;
		}
		
		@Override
		protected void processForwardConfig(HttpServletRequest request, HttpServletResponse response, ForwardConfig forward)
				throws IOException, ServletException {
			// A null forward is ignored; with tracing on, the forward runs inside a trace whose
			// end is recorded in finally, even when forwarding throws.
			if ( forward != null ) {
				if ( Tracer.isTraceEnabled() ) {
					try {
						Tracer.startTrace();
						super.processForwardConfig(request, response, forward);
					} finally {
						Tracer.endTrace( "Processed forward [" +
								"path=" + forward.getPath() + 
								", name=" + forward.getName() + 
								", redirect=" + forward.getRedirect() + "]" );
					}
				} else {
					super.processForwardConfig(request, response, forward);
				}
			}
		}
		
	}

	
	/**
	 * Utility class holding request specific details made available via the static getRequestDetails
	 * method.
	 */
	public static class RequestDetails {
		
		// Attributes valid during a single request:
		private boolean noLogging;
		/**
		 * Filled by beginRequest and reset by endRequest; each thread reuses its instance for
		 * every request, so the values are meaningful only during a request.
		 */
		private String requestURI;
		private String user;
		private String sessionId;
		private HttpServletRequest request;
		
		
		public String getRequestURI() {
			return requestURI;
		}
		
		
		public String getUser() {
			return user;
		}

	
		boolean isNoLogging() {
			return noLogging;
		}
		

		public String getSessionId() {
			return sessionId;
		}
		
		
		public HttpServletRequest getRequest() {
			return request;
		}
		
		private void beginRequest(HttpServletRequest req) {
			this.request = req;
			requestURI = req.getRequestURI();
			// getSession(false) avoids creating a session; without one, user and session id are
			// null.
			HttpSession session = req.getSession(false);
			if( session != null ) {
				user = AEFUtils.getUser(session);
				sessionId = session.getId();
			} else {
				user = null;
				sessionId = null;
			}
			// A URI ending in "/nologging" suspends logging for this request; endRequest resumes
			// only when it was suspended, keeping the calls paired.
			noLogging = requestURI.endsWith("/nologging");
			if( noLogging ) {
				TVCLogManager.suspend();
			}
		}
		
		private void endRequest() {
			if( noLogging ) {
				TVCLogManager.resume();
			}
			// Dropping the request reference after each request keeps a pooled thread from holding
			// on to it.
			requestURI = null;
			user = null;
			sessionId = null;
			noLogging = false;
			this.request = null;
		}
	}
	
	
	/**
	 * One RequestDetails per thread, created lazily on first access.
	 */
	private static final ThreadLocal<RequestDetails> REQUEST_DETAILS_TL = new ThreadLocal<RequestDetails>() {
		protected RequestDetails initialValue() {
			return new RequestDetails();
		};
		
	};
	
	
	/**
	 * Returns the current thread's details; outside process its fields are null or false.
	 */
	public static RequestDetails getRequestDetails() {
		return REQUEST_DETAILS_TL.get();
	}	
	
}
