/*
 * Resolves a public method by name and parameter types through getMethod, which also finds
 * inherited public methods. The class is given either directly or as a name loaded with
 * Class.forName. A missing class, a missing method or any other lookup failure leaves the method
 * null, so available() is false. call() then invokes the method on the given target, and find()
 * returns the first available of several candidates.
 */
package com.lantato.tvc.core.util.reflect;

import com.lantato.tvc.core.TVCException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class MethodCall {
	
	private Method method;

	public MethodCall(Class<?> clazz, String name, Class<?> ... types) {
		try {
			method = clazz.getMethod(name, types);
		} catch(Exception e) {
		}
	}
	
	public MethodCall(String clazz, String name) {
		try {
			method = Class.forName(clazz).getMethod(name);
		} catch(Exception e) {
		}
	}
	
	public MethodCall(String clazz, String name, Class<?> ... types) {
		try {
			method = Class.forName(clazz).getMethod(name, types);
		} catch(Exception e) {
		}
	}
	
	public boolean available() {
		return method != null; 
	}
	
	public Object call(Object on, Object ... arguments) throws TVCException {
		if(!available()) {
			throw new TVCException("the method is not available");
		}
		try {
			return method.invoke(on, arguments);
		} catch(InvocationTargetException e) {
			// Unwrapping keeps a TVCException thrown by the invoked method intact, wraps any other
			// Exception directly, and wraps an Error together with its InvocationTargetException.
			Throwable target = e.getTargetException();
			if(target instanceof TVCException) {
				throw (TVCException)target;
			} else if(target instanceof Exception) {
				throw new TVCException((Exception)target);
			} else {
				throw new TVCException(e);
			}
		} catch(Exception e) {
			throw new TVCException(e);
		}
	}
	
	public static MethodCall find(MethodCall ... methods) {
		if(methods != null) {
			for(MethodCall mc : methods) {
				if(mc.available()) {
					return mc;
				}
			}
		}
		return null;
	}
	
}
