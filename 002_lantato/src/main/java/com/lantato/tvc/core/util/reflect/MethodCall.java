package com.lantato.tvc.core.util.reflect;

import com.lantato.tvc.core.TVCException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Helper class to call methods through reflection that may not be present in every version of a library. If the
 * method cannot be resolved, {@link #available()} returns false and {@link #call(Object, Object...)} throws a
 * {@link TVCException}. Use {@link #find(MethodCall...)} to pick the first available of several alternatives.
 */
public class MethodCall {
    /**
     * Null when the lookup failed. Every constructor swallows lookup exceptions and leaves it
     * null, which available() reports.
     */
    private Method method;
    
    public MethodCall(final Class<?> type, final String name, final Class<?>... parameterTypes) {
        try {
            this.method = type.getMethod(name, parameterTypes);
        } catch (final Exception e) {
            // Ignore this exception
        }
    }
    
    
    /**
     * With isPrivate, the method must be declared on type itself, because inherited ones are not
     * found, and it is made accessible. Without it, only public methods, including inherited ones,
     * are found.
     */
    public MethodCall(final Class<?> type, final String name, final boolean isPrivate, final Class<?>... parameterTypes) {
        try {
            if (isPrivate) {
                this.method = type.getDeclaredMethod(name, parameterTypes);
                this.method.setAccessible(true);
            } else {
                this.method = type.getMethod(name, parameterTypes);
            }
        } catch (final Exception e) {
            // Ignore this exception
        }
    }
    
    public MethodCall(final String type, final String name) {
        try {
            method = Class.forName(type).getMethod(name);
        } catch (final Exception e) {
            // Ignore this exception
        }
    }
    
    public MethodCall(final String type, final String name, final Class<?>... parameterTypes) {
        try {
            this.method = Class.forName(type).getMethod(name, parameterTypes);
        } catch (final Exception e) {
            // Ignore this exception
        }
    }
    
    public boolean available() {
        return method != null;
    }
    
    /**
     * Exceptions from the invoked method are unwrapped. A TVCException is rethrown as is, other
     * exceptions are wrapped, and an Error is wrapped together with its InvocationTargetException.
     * Reflection failures are wrapped as well.
     */
    public Object call(final Object on, final Object... args) throws TVCException {
        if (!available()) {
            throw new TVCException("the method is not available");
        }
        try {
            return method.invoke(on, args);
        } catch (final InvocationTargetException e) {
            final Throwable target = e.getTargetException();
            if (target instanceof TVCException) {
                throw (TVCException) target;
            }
            if (target instanceof Exception) {
                throw new TVCException((Exception) target);
            }
            throw new TVCException(e);
        } catch (final Exception e) {
            throw new TVCException(e);
        }
    }
    
    /**
     * Returns the first available candidate in argument order. It returns null when none is
     * available or the array is null. A null element throws NullPointerException.
     */
    public static MethodCall find(final MethodCall... methods) {
        if (methods != null) { for (final MethodCall candidate : methods) {
            if (candidate.available()) {
                return candidate;
            }
        } }
        return null;
    }
}
