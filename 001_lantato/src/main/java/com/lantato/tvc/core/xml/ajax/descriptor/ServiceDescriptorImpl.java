/*
 * Builds a service description from a ServiceConfig by loading the configured class and
 * registering one MethodDescriptorImpl per public method the config lists. The method table is
 * filled once in the constructor and afterwards only read; lookups by name throw
 * NoSuchMethodException for anything not registered. Instances are not held here but requested
 * from the supplied Cache, which is given this descriptor. The JavaScript generator is resolved
 * lazily from a configured class name, falling back to the shared JsGeneratorImpl.
 */
package com.lantato.tvc.core.xml.ajax.descriptor;

import com.lantato.tvc.core.xml.ajax.Scope;
import com.lantato.tvc.core.xml.ajax.cache.Cache;
import com.lantato.tvc.core.xml.ajax.cache.CacheException;
import com.lantato.tvc.core.xml.ajax.config.MethodConfig;
import com.lantato.tvc.core.xml.ajax.config.ServiceConfig;
import com.lantato.tvc.core.xml.ajax.js.JsGenerator;
import com.lantato.tvc.core.xml.ajax.js.JsGeneratorImpl;
import com.lantato.tvc.log4j.Logger;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

/**
 * Describes a service object and its exposed methods.
 */
public class ServiceDescriptorImpl implements ServiceDescriptor {

	private static final Logger logger = Logger.getLogger(ServiceDescriptorImpl.class);

	private Cache cache;
	private ServiceConfig config;
	private Class<?> type;
	/**
	 * Keyed by method name, so overloads cannot coexist; the first public method seen for a name
	 * is kept.
	 */
	private Map<String, MethodDescriptor> methods = new HashMap<String, MethodDescriptor>();
	private JsGenerator gen;

	public ServiceDescriptorImpl(final ServiceConfig config, final Cache cache) throws ClassNotFoundException {
		if (config == null) throw new NullPointerException();
		if (cache == null) throw new NullPointerException();

		if (logger.isDebugEnabled()) {
			logger.debug("Creating service descriptor for: " + config.getName()
					+ " [" + config.getClassName() + "]");
		}

		this.config = config;
		this.cache = cache;
		// Loading also initializes the class; a missing class aborts construction with
		// ClassNotFoundException.
		this.type = Util.loadClass(config.getClassName());

		// getMethods includes inherited public methods, which is why static and Object-like
		// methods are filtered out below.
		final Method [] publicMethods = this.type.getMethods();
		for (int i = 0; i < publicMethods.length; i++) {
			if (!isObjectMethod(publicMethods[i])
					&& !Modifier.isStatic(publicMethods[i].getModifiers())) {
				// '_' is rejected whatever the configuration says.
				if ("_".equals(publicMethods[i].getName())) {
					logger.error("    The method name '_' is reserved and can't be exposed as a service");
				} else {
					// A public method with no matching MethodConfig is simply not exposed.
					final MethodConfig conf = config.getMethod(publicMethods[i].getName());
					if (conf != null) {
						// With overloads, the unspecified order of getMethods decides which one is
						// registered; later ones are logged and skipped.
						if (methods.containsKey(publicMethods[i].getName())) {
							logger.error("    Service objects can't have multiple methods with the same name: "
									+ publicMethods[i].getName());
						} else {
							if (logger.isDebugEnabled()) {
								logger.debug("    Adding method descriptor for: " + publicMethods[i].getName());
							}
							methods.put(publicMethods[i].getName(), new MethodDescriptorImpl(conf, publicMethods[i]));
						}
					}
				}
			}
		}
	}

	/**
	 * Reject all methods from Object.class
	 */
	private static boolean isObjectMethod(final Method method) {
		// Exclude all methods from Object
		if (method.getDeclaringClass() == Object.class) return true;
		// Do not declare methods with same 'signature' as Object
		if ("hashCode".equals(method.getName())) {
			// Other arities stay exposable; e.g. hashCode(String) returns false here, and only
			// hashCode() counts as Object's.
			return method.getParameterTypes().length == 0;
		}
		if ("equals".equals(method.getName())) {
			return method.getParameterTypes().length == 1;
		}
		if ("toString".equals(method.getName())) {
			return method.getParameterTypes().length == 0;
		}
		if ("clone".equals(method.getName())) {
			return method.getParameterTypes().length == 0;
		}
		if ("finalize".equals(method.getName())) {
			return method.getParameterTypes().length == 0;
		}
		return false;
	}

	public Object getInstance() throws CacheException {
		// Delegates to the cache, passing this descriptor; the cache may throw CacheException.
		return cache.getServiceInstance(this);
	}

	public String getName() {
		return config.getName();
	}

	public Class<?> getType() {
		return type;
	}

	public MethodDescriptor getMethodDescriptor(final String name) throws NoSuchMethodException {
		final MethodDescriptor desc = methods.get(name);
		if (desc == null) throw new NoSuchMethodException(name);
		return desc;
	}

	public MethodDescriptor [] getMethodDescriptors() {
		// Returns a new array in HashMap order; changing it does not affect the table.
		return methods.values().toArray(new MethodDescriptor[methods.size()]);
	}

	public Scope getScope() { return config.getScope(); }

	public JsGenerator getJsGenerator() {
		if (gen == null) {
			synchronized (this) {
				if (gen == null) {
					final String s = config.getJsGenerator();
					if (s != null) {
						// newInstance returns null when the class cannot be loaded, does not
						// implement JsGenerator or cannot be built through a public no-argument
						// constructor, which leads to the default below.
						gen = (JsGenerator) Util.newInstance(s, JsGenerator.class);
					}
					if (gen == null) {
						gen = JsGeneratorImpl.getInstance();
					}
				}
			}
		}
		return gen;
	}

}
