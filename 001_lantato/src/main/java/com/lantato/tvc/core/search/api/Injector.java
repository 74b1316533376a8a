/*
 * Defines components that act on a search result together with the HTTP request and a tracker id,
 * all passed in an InjectorContext. The Registry maps names to injector classes. Its get method
 * creates a new instance through the class's no-argument constructor on every call.
 */
package com.lantato.tvc.core.search.api;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.log4j.Logger;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public interface Injector {

	void inject(Injector.InjectorContext context) throws TVCException;

	interface InjectorContext {

		Result getResult();

		HttpServletRequest getRequest();

		String getTrackerId();

		public static class Factory {

			/**
			 * Returns a mutable InjectorContextImpl filled with the given values; none of them is
			 * checked for null.
			 */
			public static InjectorContext newInstance(Result result, HttpServletRequest request, String trackerId) {

				final InjectorContextImpl impl = new InjectorContextImpl();
				impl.setResult(result);
				impl.setRequest(request);
				impl.setTrackerId(trackerId);
				return impl;
			}
		}

		static class InjectorContextImpl implements InjectorContext {

			private Result result;
			private HttpServletRequest request;
			private String trackerId;

			@Override
			public Result getResult() {
				return result;
			}

			public void setResult(Result hits) {
				this.result = hits;
			}

			@Override
			public HttpServletRequest getRequest() {
				return request;
			}

			public void setRequest(HttpServletRequest request) {
				this.request = request;
			}

			@Override
			public String getTrackerId() {
				return trackerId;
			}

			public void setTrackerId(String trackerId) {
				this.trackerId = trackerId;
			}
		}
	}

	public static class Registry {

		private static final Logger logger = Logger.getLogger(Registry.class);

		/**
		 * Plain HashMap: register is synchronized, but get does not take the class lock when it
		 * reads.
		 */
		private static final Map<String, Class<? extends Injector>> REGISTRY;

		static {
			REGISTRY = new HashMap<String, Class<? extends Injector>>();
		}

		public static Injector get(String name) throws TVCException {

			if (StringUtils.isBlank(name)) {
				throw new IllegalArgumentException("Specify name of injector to get");
			}

			// An unknown name raises a checked TVCException, whereas a blank name raises an
			// IllegalArgumentException.
			if (!REGISTRY.containsKey(name)) {
				throw new TVCException(String.format("No injector with name '%s' exists", name));
			}

			try {
				// Instantiation or access failures of the registered class are wrapped in a
				// TVCException.
				return REGISTRY.get(name).newInstance();
			} catch (InstantiationException | IllegalAccessException e) {
				throw new TVCException("Failed to instantiate Injector", e);
			}
		}

		public static synchronized void register(String name, Class<? extends Injector> injectorClass) {

			if (StringUtils.isBlank(name)) {
				throw new IllegalArgumentException("Specify the name to register injector as");
			}

			if (injectorClass == null) {
				throw new IllegalArgumentException("Injector class must not be null");
			}

			// Registering an existing name logs a warning and then replaces the earlier class.
			if (REGISTRY.containsKey(name)) {
				logger.warn(String.format("An injector with the name '%s' already exists. It will be overwritten", name));
			}
			REGISTRY.put(name, injectorClass);
		}
	}
}
