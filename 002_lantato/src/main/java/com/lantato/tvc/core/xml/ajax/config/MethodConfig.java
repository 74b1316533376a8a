/*
 * Holds the settings of one service method. Each setting left null falls back, when read, to the
 * owning ServiceConfig, so a method overrides only what it declares. The Builder collects values
 * and build() hands them to the constructor in its argument order. Any getter that falls back
 * dereferences the service, so a config with an unset setting needs a non-null service.
 */
package com.lantato.tvc.core.xml.ajax.config;

import com.lantato.tvc.core.db.transaction.TxType;

/**
 * Service method configuration.
 */
public class MethodConfig {

	private final String name;

	/**
	 * Boxed so that null can mean "use the service default" rather than false.
	 */
	private final Boolean useContext;

	private final TxType txType;

	private final ServiceConfig service;

	private final String converter;

	private final String xmlSerializer;

	private final String jsonSerializer;

	/**
	 * Null means "inherit the service's async default", as for useContext.
	 */
	private final Boolean async;

	public static class Builder {
	
		private ServiceConfig service;
	
		private String name;
	
		private Boolean useContext;
	
		private TxType txType;
	
		private String converter;
	
		private String xmlSerializer;
	
		private String jsonSerializer;
	
		private Boolean async;
	
		public Builder service(ServiceConfig value) {
			this.service = value;
			return this;
		}
	
		public Builder name(String value) {
			this.name = value;
			return this;
		}
	
		public Builder txType(TxType value) {
			this.txType = value;
			return this;
		}
	
		public Builder useContext(Boolean value) {
			this.useContext = value;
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
	
		public Builder jsonSerializer(String value) {
			this.jsonSerializer = value;
			return this;
		}
	
		public Builder async(Boolean value) {
			this.async = value;
			return this;
		}
	
		public MethodConfig build() {
			return new MethodConfig(service, name, useContext, txType, converter, xmlSerializer, jsonSerializer, async);
		}
	}

	/**
	 * The argument order differs from the field order, so positional callers must follow this
	 * signature rather than the field list.
	 */
	public MethodConfig(ServiceConfig service, String name, Boolean useContext, TxType txType, String converter, String xmlSerializer, String jsonSerializer, Boolean async) {
		this.service = service;
		this.useContext = useContext;
		this.txType = txType;
		this.name = name;
		this.converter = converter;
		this.xmlSerializer = xmlSerializer;
		this.jsonSerializer = jsonSerializer;
		this.async = async;
	}


	public ServiceConfig getService() {
		return service;
	}

	public String getName() {
		return name;
	}

    /**
     * Example: with this converter null and the service converter "x", the result is "x". A
     * non-null value here always wins, even over a service converter set later.
     */
    public String getConverter() {
    	if (converter == null) {
    		return service.getConverter();
    	}
    	else {
    		return converter;
    	}
    }

    /**
     * There is no per-method value, so every method of a service shares its extensions, which are
     * never null.
     */
    public String[] getConverterExtensions() {
    	return service.getConverterExtensions();
    }

    public String getXmlSerializer() {
    	if (xmlSerializer == null) {
    		return service.getXmlSerializer();
    	}
    	else {
    		return xmlSerializer;
    	}
    }
    
    public String getJsonSerializer() {
    	if (jsonSerializer == null) {
    		return service.getJsonSerializer();
    	}
    	else {
    		return jsonSerializer;
    	}
    }

    /**
     * The service default may itself be null, so callers can still receive null.
     */
    public TxType getTxType() {
    	if (txType == null) {
    		return service.getDefaultTxType();
    	}
    	else {
    		return txType;
    	}
    }

    /**
     * Returns a primitive, so an inherited value is unboxed. A set value of false overrides a
     * service default of true.
     */
    public boolean getUseContext() {
    	if (useContext == null) {
    		return service.getDefaultUseContext();
    	}
    	else {
    		return useContext;
    	}
    }

    public boolean isAsync() {
    	if (async == null) {
    		return service.isDefaultAsync();
    	}
    	else {
    		return async;
    	}
    }

}
