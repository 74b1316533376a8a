/*
 * Service-level settings plus a registry of MethodConfig objects keyed by method name. A method
 * registered as "*" is kept apart and answers lookups for any name with no entry of its own. Scope
 * defaults to SESSION when none is given, and converter and converterExtensions can be changed
 * after construction through setters.
 */
package com.lantato.tvc.core.xml.ajax.config;

import com.lantato.tvc.core.db.transaction.TxType;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.core.xml.ajax.Scope;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ServiceConfig {

    private final String name;
    private final String className;
    private final boolean defaultUseContext;
    private final TxType defaultTxType;
    private final Map<String,MethodConfig> methods = new HashMap<String,MethodConfig>();
    /**
     * Wildcard method set by addMethod("*"); stays null if no such method was added.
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
    public ServiceConfig(final String name, final String className, final boolean defaultUseContext, final TxType defaultTxType, final Scope scope, final String converter, final String serializer, final String jsGenerator, final String jsonSerializer, final boolean async) {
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
     * A null scope passed to the constructor is reported as SESSION.
     */
    public Scope getScope() {
        if (scope == null) {
            return Scope.SESSION;
        }
        return scope;
    }

    public String getClassName() {
        return className;
    }

    public TxType getDefaultTxType() {
        return defaultTxType;
    }

    public boolean getDefaultUseContext() {
        return defaultUseContext;
    }

    public String getName() {
        return name;
    }

    public String getConverter() {
        return converter;
    }

    public String getXmlSerializer() {
        return xmlSerializer;
    }

    public String getJsonSerializer() {
        return jsonSerializer;
    }

    /**
     * An exact name match wins over the wildcard. Example: with "load" registered and a "*"
     * method, getMethod("save") returns the "*" config; it returns null when neither exists.
     */
    public MethodConfig getMethod(final String name) {
        final MethodConfig m = methods.get(name);
        if (m == null) {
            return anyMethod;
        }
        return m;
    }
    /**
     * Names come from the map only, so "*" never appears in this iteration.
     */
    public Iterator<String> getMethodNames() {
        return methods.keySet().iterator();
    }

    /**
     * Adding a second method with the same name, or a second "*", replaces the earlier one.
     */
    public void addMethod(final MethodConfig method) {
        if ("*".equals(method.getName())) {
            anyMethod = method;
        } else {
            methods.put(method.getName(), method);
        }
    }

    public String getJsGenerator() {
        return jsGenerator;
    }

    public boolean isDefaultAsync() {
        return async;
    }

    /**
     * Returns an empty array when nothing was set, so callers can loop over the result without a
     * null check.
     */
    public String[] getConverterExtensions() {
        if (converterExtensions == null) {
            return StringUtils.EMPTY_STRING_ARRAY;
        }
        return converterExtensions;
    }

    /**
     * The array reference is stored as given.
     */
    public void setConverterExtensions(final String[] converterExtensions) {
        this.converterExtensions = converterExtensions;
    }

    public void setConverter(final String converter) {
        this.converter = converter;
    }
}
