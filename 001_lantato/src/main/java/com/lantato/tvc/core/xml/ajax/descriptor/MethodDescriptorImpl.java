/*
 * Implements the method descriptor over a MethodConfig and the reflected Method, resolving the
 * configured serializers and converter lazily on first request. Each of these getters reads a
 * class-name string from the config and fetches an object from a process-wide named cache built
 * with an ObjectInstantiator for the expected interface. It falls back to a shared default when
 * the name is absent or the lookup throws TVCException. The resolved object is stored in a field
 * under the descriptor's lock, so later calls skip the lookup, while converter extensions are
 * rebuilt from the config on every call.
 */
package com.lantato.tvc.core.xml.ajax.descriptor;

import com.lantato.tvc.commons.lang.StringUtils;
import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.transaction.TxType;
import com.lantato.tvc.core.util.cache.Cache;
import com.lantato.tvc.core.util.cache.loader.ObjectInstantiator;
import com.lantato.tvc.core.xml.ajax.config.MethodConfig;
import com.lantato.tvc.core.xml.ajax.converter.Converter;
import com.lantato.tvc.core.xml.ajax.converter.ConverterExtensions;
import com.lantato.tvc.core.xml.ajax.converter.ConverterImpl;
import com.lantato.tvc.core.xml.ajax.serializer.JsonSerializer;
import com.lantato.tvc.core.xml.ajax.serializer.JsonSerializerImpl;
import com.lantato.tvc.core.xml.ajax.serializer.XmlSerializer;
import com.lantato.tvc.core.xml.ajax.serializer.XmlSerializerImpl;
import com.lantato.tvc.log4j.Logger;

import java.lang.reflect.Method;

public class MethodDescriptorImpl implements MethodDescriptor {

	private static final Logger logger = Logger.getLogger(MethodDescriptorImpl.class);

	/**
	 * Defaults shared by every descriptor whose config names no class or whose lookup fails.
	 */
	private static final XmlSerializer DEFAULT_XML_SERIALIZER = new XmlSerializerImpl();
	private static final JsonSerializer<?> DEFAULT_JSON_SERIALIZER = new JsonSerializerImpl<Object>();
	private static final Converter DEFAULT_CONVERTER = new ConverterImpl();

	/**
	 * Named caches keyed by the configured class name, one each for XML serializers, JSON
	 * serializers and converters, shared across all descriptors.
	 */
	private static final Cache XML_SERIALIZERS = Cache.newNamedCache("ajaxXmlSerializer", new ObjectInstantiator(XmlSerializer.class));
	private static final Cache JSON_SERIALIZERS = Cache.newNamedCache("ajaxJsonSerializer", new ObjectInstantiator(JsonSerializer.class));
	private static final Cache CONVERTERS = Cache.newNamedCache("ajaxConverter", new ObjectInstantiator(Converter.class));

	private final MethodConfig config;
	private final Method method;

	private XmlSerializer xmlSerializer;
	private JsonSerializer<?> jsonSerializer;
	private Converter converter;

	/**
	 * Package-private; ServiceDescriptorImpl creates one for each public method that has a
	 * MethodConfig.
	 */
	MethodDescriptorImpl(final MethodConfig config, final Method method) {
		this.config = config;
		this.method = method;
	}

	public String getName() { return method.getName(); }

	public Method getMethod() { return method; }

	public boolean getUseContext() { return config.getUseContext(); }

	public TxType getTxType() { return config.getTxType(); }

	public XmlSerializer getXmlSerializer() {
		if (xmlSerializer == null) {
			// Checked again inside the lock so concurrent first callers resolve the serializer
			// only once per descriptor.
			synchronized (this) {
				if (xmlSerializer == null) {
					final String s = config.getXmlSerializer();
					if (s != null) {
						try {
							xmlSerializer = (XmlSerializer) XML_SERIALIZERS.get(s);
						} catch (final TVCException e) {
							// The failure is logged, not rethrown; the null check below then
							// installs the default, and since the field is now set the lookup is
							// not repeated.
							logger.error("Failed to get serializer of: " + s, e);
						}
					}
					if (xmlSerializer == null) {
						xmlSerializer = DEFAULT_XML_SERIALIZER;
					}
				}
			}
		}
		return xmlSerializer;
	}

	public JsonSerializer<?> getJsonSerializer() {
		if (jsonSerializer == null) {
			synchronized (this) {
				if (jsonSerializer == null) {
					final String s = config.getJsonSerializer();
					if (s != null) {
						try {
							jsonSerializer = (JsonSerializer<?>) JSON_SERIALIZERS.get(s);
						} catch (final TVCException e) {
							logger.error("Failed to get json serializer of: " + s, e);
						}
					}
					if (jsonSerializer == null) {
						jsonSerializer = DEFAULT_JSON_SERIALIZER;
					}
				}
			}
		}
		return jsonSerializer;
	}

	public boolean getHasConverter() {
		// Only tells whether a non-blank converter name is configured; getConverter returns a
		// converter even when this is false.
		return StringUtils.isNotBlank(config.getConverter());
	}

	public boolean getHasConverterExtensions() {
		final String [] exts = config.getConverterExtensions();
		if (exts == null || exts.length == 0) {
			return false;
		}
		return true;
	}

	public Converter getConverter() {
		if (converter == null) {
			synchronized (this) {
				if (converter == null) {
					final String s = config.getConverter();
					// A blank but non-null name still goes to the cache lookup, whereas
					// getHasConverter treats blank as absent.
					if (s != null) {
						try {
							converter = (Converter) CONVERTERS.get(s);
						} catch (final TVCException e) {
							logger.error("Failed to get converter of: " + s, e);
						}
					}
					if (converter == null) {
						converter = DEFAULT_CONVERTER;
					}
				}
			}
		}
		return converter;
	}

	public ConverterExtensions getConverterExtensions() {
		final String [] exts = config.getConverterExtensions();
		if (exts != null && exts.length != 0) {
			// A new ConverterExtensions is built on each call rather than stored like the
			// converter; a missing or empty array yields null.
			return new ConverterExtensions(exts);
		}
		return null;
	}

	public boolean isAsync() { return config.isAsync(); }

}
