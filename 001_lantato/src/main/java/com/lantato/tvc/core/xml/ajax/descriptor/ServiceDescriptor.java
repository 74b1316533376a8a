/*
 * Describes a named service: its class, scope, instance lookup, exposed methods by name, and its
 * JavaScript generator.
 */
package com.lantato.tvc.core.xml.ajax.descriptor;

import com.lantato.tvc.core.xml.ajax.Scope;
import com.lantato.tvc.core.xml.ajax.cache.CacheException;
import com.lantato.tvc.core.xml.ajax.js.JsGenerator;

public interface ServiceDescriptor {

	String getName();

	Scope getScope();

	Class<?> getType();

	Object getInstance() throws CacheException;

	MethodDescriptor getMethodDescriptor(String name) throws NoSuchMethodException;

	MethodDescriptor [] getMethodDescriptors();

	JsGenerator getJsGenerator();

}
