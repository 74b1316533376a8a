/*
 * Settings for one service method, where any setting left null falls back to the owning
 * ServiceConfig. Each getter returns its own value when set and otherwise asks the service, so a
 * MethodConfig needs its ServiceConfig for every lookup that is not set locally.
 */
package com.lantato.tvc.core.xml.ajax.config;

import com.lantato.tvc.core.db.transaction.TxType;

public class MethodConfig {

    private final String name;
    private final Boolean useContext;
    private final TxType txType;
    private final ServiceConfig service;
    private final String converter;
    private final String xmlSerializer;
    private final String jsonSerializer;
    private final Boolean async;

    /**
     * Pass null for useContext, txType, converter, the serializers or async to inherit the
     * service-level value; service must then be non-null.
     */
    public MethodConfig(final ServiceConfig service, final String name, final Boolean useContext, final TxType txType, final String converter, final String xmlSerializer, final String jsonSerializer, final Boolean async) {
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

    public String getConverter() {
        if (converter == null) {
            return service.getConverter();
        }
        return converter;
    }

    /**
     * There is no method-level setting for extensions; this always returns the service's array,
     * which is empty rather than null when none are set.
     */
    public String[] getConverterExtensions() {
        return service.getConverterExtensions();
    }

    public String getXmlSerializer() {
        if (xmlSerializer == null) {
            return service.getXmlSerializer();
        }
        return xmlSerializer;
    }

    public String getJsonSerializer() {
        if (jsonSerializer == null) {
            return service.getJsonSerializer();
        }
        return jsonSerializer;
    }

    public TxType getTxType() {
        if (txType == null) {
            return service.getDefaultTxType();
        }
        return txType;
    }

    /**
     * Example: useContext null and the service default true gives true; useContext FALSE gives
     * false whatever the service says.
     */
    public boolean getUseContext() {
        if (useContext == null) {
            return service.getDefaultUseContext();
        }
        return useContext.booleanValue();
    }

    public boolean isAsync() {
        if (async == null) {
            return service.isDefaultAsync();
        }
        return async.booleanValue();
    }
}
