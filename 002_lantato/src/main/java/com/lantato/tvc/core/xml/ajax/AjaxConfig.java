/*
 * Builds the single, name-keyed registry of ajax service configurations that the rest of the ajax
 * layer queries. getInstance fills it once, in this order: classes registered through the static
 * register methods and held in servicesToBeAdded, the XML resource named by the system property,
 * each plugin's XML URL, and finally the internal conf.xml. Each source is put into one map, so a
 * later service with the same name replaces an earlier one. The XML sources are parsed by a
 * Digester whose rules share a stack: ServiceRule pushes a ServiceConfig, and MethodRule and
 * ConverterRule fill in the ServiceConfig on top. Once built, the map is made unmodifiable, and
 * registerAjaxService throws from then on.
 */
package com.lantato.tvc.core.xml.ajax;

import com.lantato.tvc.commons.digester.Digester;
import com.lantato.tvc.commons.digester.Rule;
import com.lantato.tvc.core.TVCPlugin;
import com.lantato.tvc.core.TVCPluginManager;
import com.lantato.tvc.core.TVCSystem;
import com.lantato.tvc.core.TVCSystemProperties;
import com.lantato.tvc.core.db.transaction.TxType;
import com.lantato.tvc.core.io.IOUtils;
import com.lantato.tvc.core.util.PackageScanner;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.core.xml.ajax.annotation.AjaxMethod;
import com.lantato.tvc.core.xml.ajax.annotation.ConverterClass;
import com.lantato.tvc.core.xml.ajax.annotation.ConverterExtensions;
import com.lantato.tvc.core.xml.ajax.annotation.JsGeneratorClass;
import com.lantato.tvc.core.xml.ajax.annotation.JsonSerializerClass;
import com.lantato.tvc.core.xml.ajax.annotation.ServiceScope;
import com.lantato.tvc.core.xml.ajax.annotation.XmlSerializerClass;
import com.lantato.tvc.core.xml.ajax.config.MethodConfig;
import com.lantato.tvc.core.xml.ajax.config.ServiceConfig;
import com.lantato.tvc.core.xml.ajax.converter.ConverterExtension;
import com.lantato.tvc.log4j.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Registry for the services exposed.
 * 
 */
public class AjaxConfig {

	private static final Logger logger = Logger.getLogger(AjaxConfig.class);
	
	/**
	 * Built once by getInstance and published through this volatile field, so no thread sees it
	 * half built; once it is non-null, registerAjaxService refuses new services.
	 */
	private static volatile AjaxConfig singleton = null;
    /**
     * Services found through annotations wait here until getInstance copies them into the map and
     * clears the list.
     */
    private static Collection<ServiceConfig> servicesToBeAdded = new ArrayList<ServiceConfig>();

    /**
     * Scans a package for ajax services. Classes annotated with {@link com.lantato.tvc.core.xml.ajax.annotation.AjaxService} will
     * automatically be added to the AjaxConfig.
     * @param packageName The package to scan
     * @param includeSubPackages set to true if subpackages should be scanned too
     */
    public static synchronized void registerAjaxServices(String packageName, boolean includeSubPackages) {
    	// The guard skips building the message when debug output is off.
    	if (logger.isDebugEnabled()) {
    		logger.debug(String.format("About to scan package '%s'...", packageName));
    	}
    	PackageScanner scanner = new PackageScanner();
    	scanner.scan(packageName, includeSubPackages);
    	Iterator<String> it = scanner.getClassNames().iterator();
    	while(it.hasNext()) {
    		Class<?> c = null;
			String className = it.next();
    		try {
				// Class.forName initializes each class it loads, so the class's static
				// initializers run during the scan; names that cannot be loaded are skipped
				// without a log entry.
				c = Class.forName(className);
			} catch (ClassNotFoundException ignore) {
				continue;
			}
    		com.lantato.tvc.core.xml.ajax.annotation.AjaxService annotation = c.getAnnotation(com.lantato.tvc.core.xml.ajax.annotation.AjaxService.class);
    		if(annotation != null) {
    			if (logger.isDebugEnabled()) {
    	    		logger.debug(String.format("Found class: '%s'", className));
    	    	}
    			// Throws IllegalStateException if getInstance has already built the registry,
    			// which ends the scan partway through.
    			AjaxConfig.registerAjaxService(c);
    		}
    	}
    }

    /**
     * 
     * Register an AjaxService
     * The service need to be annotated with {@link com.lantato.tvc.core.xml.ajax.annotation.AjaxService}, otherwise
     * {@link IllegalArgumentException} will be thrown.
     * @param service class to register
     */
    public static void registerAjaxService(Class<?> service) {
        // This check runs first, so even a valid service is refused once the registry exists.
        if(singleton != null) {
            throw new IllegalStateException("You cannot add new services at this point");
        }
        
        if(service == null) {
            throw new NullPointerException("service can't be null");
        }
        
        com.lantato.tvc.core.xml.ajax.annotation.AjaxService ajaxService = service.getAnnotation(com.lantato.tvc.core.xml.ajax.annotation.AjaxService.class);
        if(ajaxService == null) {
            throw new IllegalArgumentException("The class " + service.getName() + " is missing the @AjaxService annotation");
        }

        // The annotation value becomes the service name and map key; an empty or whitespace-only
        // name is rejected.
        String name = ajaxService.value();
        if(StringUtils.isOnlyWhitespaceOrEmpty(name)) {
            throw new IllegalArgumentException("The name value cannot be empty");
        }

        // Read annotations
        ServiceScope scope           = service.getAnnotation(ServiceScope.class);
        // Class-level annotations provide the service-wide settings; each one that is absent
        // leaves its setting null, including scope, unlike XML services, whose scope falls back to
        // SESSION.
        ConverterClass conv          = service.getAnnotation(ConverterClass.class);
        XmlSerializerClass ser       = service.getAnnotation(XmlSerializerClass.class);
        JsonSerializerClass jsonSer  = service.getAnnotation(JsonSerializerClass.class);
        JsGeneratorClass js          = service.getAnnotation(JsGeneratorClass.class);
        
        // Create ServiceConfig
        ServiceConfig sc = new ServiceConfig.Builder()
                .name(name)
                .className(service.getName())
                .useContext(false)
                .async(true)
                .txType(null)
                .scope(scope != null ? scope.value() : null)
                .converter(conv != null ? getClassName(conv.value()) : null)
                .xmlSerializer(ser != null ? getClassName(ser.value()) : null)
                .jsGenerator(js != null ? getClassName(js.value()) : null)
                .jsonSerializer(jsonSer != null ? getClassName(jsonSer.value()) : null)
                .build();
                
        if (service.isAnnotationPresent(ConverterExtensions.class)) {
        	Class<? extends ConverterExtension>[] extensions = service.getAnnotation(ConverterExtensions.class).value();
        	if (extensions != null && extensions.length > 0) {
        		List<String> extensionClassNames = new ArrayList<String>(extensions.length);
        		for (Class<? extends ConverterExtension> extension : extensions) {
        			if (extension != null) {
        				extensionClassNames.add(extension.getName());
        			}
        		}
        		if (!extensionClassNames.isEmpty()) {
        			sc.setConverterExtensions(StringUtils.toStringArray(extensionClassNames));
        		}
        	}
        }
        
        // Look for methods...
        int methodsAdded = 0;
        // getMethods returns only public methods, including inherited ones, so an annotated
        // non-public method is never exposed.
        Method[] methods = service.getMethods();
        for (Method method : methods) {
            AjaxMethod ajaxMethod = method.getAnnotation(AjaxMethod.class);
            if(ajaxMethod == null) {
                continue;
            }
            // Read annotations
            conv = method.getAnnotation(ConverterClass.class);
            // The same variables are reused for the method-level annotations; here an absent
            // annotation gives null for that method only, and no JS generator is read per method.
            ser = method.getAnnotation(XmlSerializerClass.class);
            jsonSer = method.getAnnotation(JsonSerializerClass.class);
            // Create MethodConfig
            MethodConfig mc = new MethodConfig.Builder()
                    .service(sc)
                    .name(method.getName())
                    .useContext(ajaxMethod.useContext() ? Boolean.TRUE : Boolean.FALSE)
                    .txType(ajaxMethod.txType())
                    .converter(conv != null ? getClassName(conv.value()) : null)
                    .xmlSerializer(ser != null ? getClassName(ser.value()) : null)
                    .jsonSerializer(jsonSer != null ? getClassName(jsonSer.value()) : null)
                    .async(ajaxMethod.async() ? Boolean.TRUE : Boolean.FALSE)
                    .build();
            // Add to ServiceConfig
            sc.addMethod(mc);
            // The count decides below whether the service is kept at all.
            methodsAdded++;
        }
        
        // A class with no @AjaxMethod is dropped with a warning rather than an exception.
        if(methodsAdded > 0) {
            servicesToBeAdded.add(sc);
        } else {
            logger.warn(String.format(
                    "The AjaxService %s (%s) doesn't have any methods annotated with the @AjaxMethod annotation. Ommitting service!",
                    service.getName(), name));
        }
    }

    private static String getClassName(Class<?> c) {
        return c != null ? c.getName() : null;
    }

    public static AjaxConfig getInstance() {
		// Double-checked locking: the volatile read avoids taking the lock once the registry
		// exists, and the second check inside stops two threads from both building it.
		if(singleton == null) {
			synchronized(AjaxConfig.class) {
				if(singleton == null) {
					
					if (logger.isDebugEnabled()) {
						logger.debug("Loading services");
					}
					
					AjaxConfig conf = new AjaxConfig();
					
                    // Load annotated services
                    for(ServiceConfig sc : servicesToBeAdded) {
                        // Annotated services go in first, so an XML service of the same name
                        // loaded afterwards replaces them.
                        conf.internalAdd(sc);
                    }
                    servicesToBeAdded.clear();
					
					// Load configuration...
					String ajaxConf = TVCSystem.getInstance().getProperty(
							"tvc.core.xml.ajax.configuration",
							TVCSystemProperties.AJAX_CONFIGURATION_DEFAULT);
					// The configured resource is loaded only when the property lookup yields a
					// value.
					if(ajaxConf != null) {
						loadFromResource(conf, ajaxConf);
					}
					
					// Load services from plugins...
					TVCPlugin[] plugins = TVCPluginManager.getPlugins();
					for (TVCPlugin plugin : plugins) {
						URL confUrl = plugin.getAjaxConfigURL();
						if (confUrl != null) {
							if (logger.isDebugEnabled()) {
								logger.debug(plugin.getDisplayName() + " - Loading services from: " + confUrl);
							}
							InputStream is = null;
							try {
								is = confUrl.openStream();
								// A plugin whose file fails to read or parse is logged and
								// skipped, and the remaining plugins still load.
								conf.load(new InputSource(is));
							} catch (SAXException e) {
								logger.fatal(plugin.getDisplayName() + " - Failed to load services from: " + confUrl, e);
							} catch (IOException e) {
								logger.fatal(plugin.getDisplayName() + " - Failed to load services from: " + confUrl, e);
							} finally {
								// The stream is closed in every case, and any error on close is
								// ignored.
								try {
									if (is != null) {
										is.close();
									}
								} catch (IOException e) {
								}
							}
						}
					}
					
					// Load internal services...
					loadFromResource(conf, "/com/lantato/tvc/core/xml/ajax/internal/conf.xml");
					// The map is frozen before the instance is published, so no caller ever sees a
					// map that can still be changed.
					conf.freeze();
					// Assigned last: a non-null value both ends the double check and blocks
					// further registrations.
					singleton = conf;
				}
			}
		}
		return singleton;
	}
	
	private static void loadFromResource(AjaxConfig conf, String resource) {
		if (logger.isDebugEnabled()) {
			logger.debug("About to load services from: " + resource);
		}
		// A path starting with "/" is resolved from the classpath root, not relative to this
		// class's package.
		InputStream is = AjaxConfig.class.getResourceAsStream(resource);
		if(is != null) {
			try {
				conf.load(new InputSource(is));
			} 
			catch(Exception e) {
				// Any parse failure is logged, not thrown, so getInstance still returns whatever
				// the other sources provided.
				logger.fatal("Failed to load services from: " + resource, e);
			}
			finally {
				IOUtils.closeQuietly(is);
			}
		} else {
			logger.fatal("Failed to load services from: " + resource + " (Resource was not found on classpath)");
		}
	}

	/**
	 * Maps service name to its configuration; it is replaced by a read-only view in freeze.
	 */
	private Map<String, ServiceConfig> services = new HashMap<String, ServiceConfig>();
	
	/**
	 * Make the enclosing configuration unmodifiable
	 */
	private void freeze() {
		// After this, put fails with UnsupportedOperationException, and getServiceNames returns an
		// iterator whose remove is refused.
		this.services = Collections.unmodifiableMap(this.services);
	}
	
	/**
	 * A linear scan that compares class names; if several names map to the same class, the first
	 * one in the map's iteration order wins; it returns null when none match.
	 */
	public String getServiceName(Class<?> clazz) {
		for (ServiceConfig sc : services.values()) {
			if (sc.getClassName().equals(clazz.getName())) {
				return sc.getName();
			}
		}
		return null;
	}
	
	public ServiceConfig getService(String name) {
		return services.get(name);
	}

	public Iterator<String> getServiceNames() {
		return services.keySet().iterator();
	}
	
	/**
	 * Instances are created only inside getInstance.
	 */
	private AjaxConfig() {
		
	}

	private void internalAdd(ServiceConfig service) {
		// put overwrites silently, so duplicate names keep the last one loaded.
		services.put(service.getName(), service);
		if (logger.isDebugEnabled()) {
			logger.debug("Added service: " + service.getName());
		}
	}
	
	/**
	 * A fresh Digester is made for each source; the ConverterRule instance is shared by the
	 * converter and extension patterns so both see one extension list.
	 */
	private void load(InputSource is) throws IOException, SAXException {
		Digester digester = new Digester();
		digester.addRule("ajax-config/service", new ServiceRule(this));
		ConverterRule cr = new ConverterRule();
		digester.addRule("ajax-config/service/converter", cr);
		digester.addRule("ajax-config/service/converter/extension", cr);
		digester.addRule("ajax-config/service/method", new MethodRule());
		// This instance sits at the bottom of the stack, beneath the ServiceConfig objects that
		// ServiceRule pushes.
		digester.push(this);
		digester.parse(is);
	}
	
	/**
	 * begin pushes a new ServiceConfig so the nested method and converter rules can reach it with
	 * peek; end pops it and stores it, so a service becomes visible only once its element closes.
	 */
	private static class ServiceRule extends Rule {
		private final AjaxConfig cfg;

		private ServiceRule(AjaxConfig cfg) {
			this.cfg = cfg;
		}
		
		@Override
		public void begin(String namespace, String name, Attributes attributes)
				throws Exception {
			
			String serviceName = attributes.getValue("name");
			if (serviceName == null) {
				logger.fatal("No 'name' attribute on <service/>");
				// A missing required attribute aborts parsing of this source; the caller logs the
				// failure.
				throw new NullPointerException();
			}
			String className = attributes.getValue("class");
			if (className == null) {
				logger.fatal("No 'class' attribute on <service/>");
				throw new NullPointerException();
			}
			
			// Missing attributes default to context false, async true, no transaction and SESSION
			// scope; the other attributes pass through as given.
			ServiceConfig service = new ServiceConfig.Builder()
				.name(serviceName)
				.className(className)
				.useContext(ParseUtil.getBoolean(attributes.getValue("context")))
				.async(ParseUtil.getBoolean(attributes.getValue("async"), true))
				.txType(ParseUtil.getTxType(attributes.getValue("transaction")))
				.scope(ParseUtil.getScope(attributes.getValue("scope")))
				.converter(attributes.getValue("converter"))
				.xmlSerializer(attributes.getValue("serializer"))
				.jsGenerator(attributes.getValue("js-generator"))
				.jsonSerializer(attributes.getValue("jsonSerializer"))
				.build();

			getDigester().push(service);
		}

		@Override
		public void end(String namespace, String name) throws Exception {
			cfg.internalAdd((ServiceConfig)getDigester().pop());
		}
	}
	
	private static class MethodRule extends Rule {
		
		@Override
		public void begin(String namespace, String name, Attributes attributes)
				throws Exception {
			
			String methodName = attributes.getValue("name");
			if (methodName == null) {
				logger.fatal("No 'name' attribute on <method/>");
				throw new NullPointerException();
			}
			
			// The enclosing service's config is on top of the stack, pushed by ServiceRule.begin.
			ServiceConfig service = (ServiceConfig)getDigester().peek();
			service.addMethod(
					new MethodConfig.Builder()
					.service(service)
					.name(methodName)
					.useContext(toBoolean(attributes.getValue("context")))
					.txType(ParseUtil.getTxType(attributes.getValue("transaction")))
					.converter(attributes.getValue("converter"))
					.xmlSerializer(attributes.getValue("serializer"))
					.jsonSerializer(attributes.getValue("jsonSerializer"))
					.async(toBoolean(attributes.getValue("async")))
					.build());
		}
		
		/**
		 * An absent attribute gives null rather than FALSE, so the method config gets no value for
		 * it, whereas the annotation path always supplies TRUE or FALSE.
		 */
		private static Boolean toBoolean(String s) {
			if (s != null) {
				return (ParseUtil.getBoolean(s) ? Boolean.TRUE : Boolean.FALSE);
			}
			return null;
		}
	}
	
	private static class ConverterRule extends Rule {
		
		/**
		 * Collects the class names of extension elements until the enclosing converter element
		 * ends, then is cleared for the next one.
		 */
		private final List<String> extensions = new ArrayList<String>();

		@Override
		public void begin(String namespace, String name, Attributes attributes)
				throws Exception {
			if ("converter".equals(name)) {
				// A converter class attribute replaces any converter set on the service element.
				ServiceConfig service = (ServiceConfig)digester.peek();
				String type = attributes.getValue("class");
				if (type != null) {
					service.setConverter(type);
				}
				
			}
			else if ("extension".equals(name)) {
				String type = attributes.getValue("class");
				if (type != null) {
					extensions.add(type);
				}
			}
		}

		@Override
		public void end(String namespace, String name) throws Exception {
			if ("converter".equals(name)) {
				ServiceConfig service = (ServiceConfig)digester.peek();
				String[] exts = StringUtils.toStringArray(extensions);
				// Set even when no extension was listed, in which case the array is empty.
				service.setConverterExtensions(exts);
				extensions.clear();
			}
		}
	}
	
	private static class ParseUtil {
		
		private static boolean getBoolean(String s) {
			return getBoolean(s,false);
		}
		
		private static boolean getBoolean(String s, boolean defaultValue) {
			if (s != null) {
				// Case-insensitive: "Yes" or "TRUE" give true, while any other text, such as "1",
				// gives false.
				return "yes".equalsIgnoreCase(s) || "true".equalsIgnoreCase(s);
			}
			return defaultValue;
		}
		
		/**
		 * "read" and "update" map to their types; "none" returns null silently, and any other text
		 * is logged before null is returned.
		 */
		private static TxType getTxType(String s) {
			if (s != null) {
				if ("read".equalsIgnoreCase(s)) {
					return TxType.READ;
				}
				else if ("update".equalsIgnoreCase(s)) {
					return TxType.UPDATE;
				}
				else if (!"none".equalsIgnoreCase(s)) {
					logger.warn("Unknown transaction type: " + s);
				}
			}
			return null;
		}
		
		/**
		 * Example: "Request" gives REQUEST, while null or "global" gives SESSION, the latter after
		 * a warning.
		 */
		private static Scope getScope(String s) {
			if (s != null) {
				if ("application".equalsIgnoreCase(s)) {
					return Scope.APPLICATION;
				}
				else if ("session".equalsIgnoreCase(s)) {
					return Scope.SESSION;
				}
				else if ("request".equalsIgnoreCase(s)) {
					return Scope.REQUEST;
				}
				else {
					logger.warn("Unknown scope: " + s);
				}
			}
			return Scope.SESSION;
		}
	}
}
