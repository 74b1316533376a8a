/*
 * Uses getDeclaredMethod, so only methods declared by the class itself are found, of any access
 * level, and inherited ones are not. Lookup failures are swallowed and leave the method null,
 * which makes available() false. call() always invokes the method with a null target, so it is
 * meant for static methods. find() returns the first available of several candidates, so a caller
 * can list alternatives and fall back to the next one when a method is absent.
 */
package com.lantato.tvc.core.util.reflect;

import com.lantato.tvc.core.TVCException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class StaticMethodCall {
	
	private Method method;

	public StaticMethodCall(Class<?> clazz, String name, Class<?> ... types) {
		try {
			method = clazz.getDeclaredMethod(name, types);
		} catch(Exception e) {
		}
	}
	
	public StaticMethodCall(String clazz, String name) {
		try {
			method = Class.forName(clazz).getDeclaredMethod(name);
		} catch(Exception e) {
		}
	}
	
	public StaticMethodCall(String clazz, String name, Class<?> ... types) {
		try {
			method = Class.forName(clazz).getDeclaredMethod(name, types);
		} catch(Exception e) {
		}
	}
	
	public boolean available() {
		return method != null; 
	}
	
	public Object call(Object ... arguments) throws TVCException {
		if(!available()) {
			throw new TVCException("the method is not available");
		}
		try {
			// A null receiver is ignored for static methods. For an instance method, invoke
			// throws, and that exception is wrapped in TVCException below.
			return method.invoke(null, arguments);
		} catch(InvocationTargetException e) {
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
	
	public static StaticMethodCall find(StaticMethodCall ... methods) {
		if(methods != null) {
			for(StaticMethodCall smc : methods) {
				if(smc.available()) {
					return smc;
				}
			}
		}
		return null;
	}
	
}
