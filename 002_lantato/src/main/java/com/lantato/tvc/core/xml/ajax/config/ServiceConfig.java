/*
 * Holds the service-level defaults and a registry of its MethodConfig entries. addMethod files
 * each method under its name, or as the wildcard fallback when the name is "*". getMethod then
 * resolves by name, falling back to that wildcard. MethodConfig reads the defaults here whenever
 * its own value is null. The converter and its extensions can change after construction through
 * setters, while the other settings stay fixed.
 */
package com.lantato.tvc.core.xml.ajax.config;

import com.lantato.tvc.core.db.transaction.TxType;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.core.xml.ajax.Scope;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Service configuration.
 */
public class ServiceConfig {

	public static class Builder {
	
		private String name;
	
		private String className;
	
		/**
		 * A primitive, so an uncalled useContext() builds a service whose default is false.
		 */
		private boolean useContext;
	
		private TxType txType;
	
		private Scope scope;
	
		private String converter;
	
		private String xmlSerializer;
	
		private String jsGenerator;
	
		private String jsonSerializer;
	
		/**
		 * Defaults to false when async() is never called.
		 */
		private boolean async;
	
		public Builder name(String value) {
			this.name = value;
			return this;
		}
	
		public Builder className(String value) {
			this.className = value;
			return this;
		}
	
		public Builder txType(TxType value) {
			this.txType = value;
			return this;
		}
	
		public Builder useContext(boolean value) {
			this.useContext = value;
			return this;
		}
	
		public Builder scope(Scope value) {
			this.scope = value;
			return this;
		}
	
		public Builder converter(String value) {
			this.converter = value;
			return this;
		}
	
		public Builder xmlSerializer(String value) {
			this.xmlSerializer = value;
			return this;
		}
	
		public Builder jsGenerator(String value) {
			this.jsGenerator = value;
			return this;
		}
	
		public Builder jsonSerializer(String value) {
			this.jsonSerializer = value;
			return this;
		}
	
		public Builder async(boolean value) {
			this.async = value;
			return this;
		}

		public ServiceConfig build() {
			return new ServiceConfig(name, className, useContext, txType, scope, converter, xmlSerializer, jsGenerator, jsonSerializer, async);
		}
	}

	private final String name;

	private final String className;

	private final boolean defaultUseContext;

	private final TxType defaultTxType;

	/**
	 * Named methods only. The "*" entry is kept apart in anyMethod.
	 */
	private final Map<String, MethodConfig> methods = new HashMap<String, MethodConfig>();

	/**
	 * Stays null until a "*" method is added, and a later "*" replaces it.
	 */
	private MethodConfig anyMethod;

	private final Scope scope;

    private String converter;

    private String[] converterExtensions;

    private final String xmlSerializer;

    private final String jsGenerator;

    private final String jsonSerializer;

    private final boolean async;

    /**
     * The serializer argument is stored as the XML serializer.
     */
    public ServiceConfig(String name, String className, boolean defaultUseContext,
                    TxType defaultTxType, Scope scope, String converter, String serializer, String jsGenerator,
                    String jsonSerializer, boolean async) {
        this.name = name;
        this.className = className;
        this.defaultUseContext = defaultUseContext;
        this.defaultTxType = defaultTxType;
        this.scope = scope;
        this.converter = converter;
        this.xmlSerializer = serializer;
        this.jsGenerator = jsGenerator;
        this.jsonSerializer = jsonSerializer;
        this.async = async;
    }

    /**
     * An unset scope reads as SESSION, so callers never see null.
     */
    public Scope getScope() {
    	if (scope == null) {
    		return Scope.SESSION;
    	}
    	else {
    	    return this.scope; 
    	}
    }

    // getters
    public String getClassName() {
        return this.className;
    }

    public TxType getDefaultTxType() {
        return this.defaultTxType;
    }

    public boolean getDefaultUseContext() {
        return this.defaultUseContext;
    }

    public String getName() {
        return this.name;
    }

    public String getConverter() {
        return this.converter;
    }

    public String getXmlSerializer() {
        return xmlSerializer;
    }

    public String getJsonSerializer() {
    	return jsonSerializer;
    }


    /**
     * Example: with methods "save" and "*" registered, getMethod("load") returns the "*" config.
     * Without a "*" entry it returns null, so callers must handle a missing method.
     */
    public MethodConfig getMethod(String name) {
    	MethodConfig m = methods.get(name);
    	if (m == null) {
    		return anyMethod;
    	}
    	else {
    		return m;
    	}
    }

    /**
     * The names exclude "*". The iterator walks the live key set, so adding a method while
     * iterating makes the HashMap iterator fail.
     */
    public Iterator<String> getMethodNames() {
    	return this.methods.keySet().iterator();
    }

    /**
     * Adding a second method with the same name replaces the first without warning.
     */
    public void addMethod(MethodConfig method) {
    	if ("*".equals(method.getName())) {
    		anyMethod = method;
    	}
    	else {
    		this.methods.put(method.getName(), method);
    	}
    }

    public String getJsGenerator() {
    	return this.jsGenerator;
    }

    public boolean isDefaultAsync() {
    	return this.async;
    }

    /**
     * Returns a shared empty array when unset, so callers can loop without a null check.
     */
    public String[] getConverterExtensions() {
    	if (converterExtensions == null) {
    		return StringUtils.EMPTY_STRING_ARRAY;
    	}
    	return converterExtensions;
    }

    public void setConverterExtensions(String[] converterExtensions) {
    	this.converterExtensions = converterExtensions;
    }

    public void setConverter(String converter) {
    	this.converter = converter;
    }

}
