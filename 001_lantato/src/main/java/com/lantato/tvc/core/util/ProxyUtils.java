package com.lantato.tvc.core.util;

import java.lang.reflect.Method;

/**
 * Proxy specific utilities
 */
public abstract class ProxyUtils {

    private ProxyUtils() {
    }
    
    /**
     * Returns true, if the exception <code>e</code> may be thrown by <code>method</code>,
     * that is, it is unchecked or assignable to an exception declared in the signature.
     * 
     * @param method Method used in proxy to call
     * @param e An exception
     * @return true if the specified <code>e</code> does have matching exception in the method
     */
    public static boolean mayThrow(Method method, Throwable e) {

        // A null exception is never considered thrown.
        if (e == null) {
            return false;
        }

        if (e instanceof RuntimeException || e instanceof Error) {
            //Unchecked exceptions and errors may always be thrown
            return true;
        }

        Class<?>[] ets = method.getExceptionTypes();
        if (ets == null || ets.length == 0) {
            //Cannot throw because the method is not designed to throw
            return false;
        }

        for (Class<?> et : ets) {
            //Check if the exception matches a declared type
            if (et.isAssignableFrom(e.getClass())) {
                return true;
            }
        }

        //may not throw
        return false;
    }
}
