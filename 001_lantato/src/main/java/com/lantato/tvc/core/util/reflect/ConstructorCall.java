/*
 * Looks up a public constructor by parameter types once, when the object is built. Any lookup
 * failure is swallowed and leaves the field null, so available() reports whether the constructor
 * was found. call() then creates an instance, and find() returns the first available of several
 * candidates so callers can try other signatures in order.
 */
package com.lantato.tvc.core.util.reflect;

import com.lantato.tvc.core.TVCException;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class ConstructorCall {
	
	private Constructor<?> constructor;

	public ConstructorCall(Class<?> clazz, Class<?> ... types) {
		try {
			constructor = clazz.getConstructor(types);
		} catch(Exception e) {
		}
	}
	
	public boolean available() {
		return constructor != null; 
	}
	
	public Object call(Object ... arguments) throws TVCException {
		if(!available()) {
			throw new TVCException("the constructor is not available");
		}
		try {
			return constructor.newInstance(arguments);
		} catch(InvocationTargetException e) {
			// Unwraps the constructor's own failure: a TVCException passes through unchanged, any
			// other Exception is wrapped directly, and an Error is wrapped together with its
			// InvocationTargetException.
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
	
	public static ConstructorCall find(ConstructorCall ... constructors) {
		if(constructors != null) {
			for(ConstructorCall cc : constructors) {
				if(cc.available()) {
					return cc;
				}
			}
		}
		return null;
	}
	
}
