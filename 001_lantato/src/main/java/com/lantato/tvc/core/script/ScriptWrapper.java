/*
 * Turns a script into an implementation of a Java interface. wrap builds a JDK dynamic proxy whose
 * ScriptProxy handler forwards every interface call to the script function of the same name. A
 * script given by name is looked up in ScriptCache on each call, while a Script object is used
 * directly. When the script lacks the function, the call falls back to an optional default
 * implementation of the interface. Script errors come back as exceptions with a cleaned-up
 * message.
 */
package com.lantato.tvc.core.script;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.res.ResourceUtils;
import com.lantato.tvc.core.script.common.InvocationResult;
import com.lantato.tvc.core.script.common.Script;
import com.lantato.tvc.core.script.common.ScriptCache;
import com.lantato.tvc.core.util.ObjectUtils;
import com.lantato.tvc.log4j.Logger;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.script.ScriptException;

/**
 * Used for dinamically allowing you to invoke a specific method on a (Java)Script.
 */
public abstract class ScriptWrapper
{
    /**
     * The private constructor leaves the static wrap methods as the only entry point.
     */
    private ScriptWrapper()
    {
    }

    /**
     * Name-based variant: the handler keeps the expanded name and resolves the Script from
     * ScriptCache only when a method is invoked.
     */
    public static <T, S extends T> T wrap(String script, Class<T> type, S defaultImplementation, ClassLoader cl)
    {
        return ObjectUtils.npeSafeCast(Proxy.newProxyInstance(getClassLoader(type, cl), new Class[] { type },
                new ScriptProxy<T>(script, defaultImplementation)));
    }

    /**
     * Passes a null class loader, so getClassLoader picks one from the interface or the thread.
     */
    public static <T, S extends T> T wrap(Script script, Class<T> type, S defaultImplementation)
    {
        return wrap(script, type, defaultImplementation, null);
    }

    public static <T, S extends T> T wrap(Script script, Class<T> type, S defaultImplementation, ClassLoader cl)
    {
        return ObjectUtils.npeSafeCast(Proxy.newProxyInstance(getClassLoader(type, cl), new Class[] { type },
                new ScriptProxy<T>(script, defaultImplementation)));
    }

    /**
     * Picks the proxy's class loader in this order: the given one, the interface's own loader, the
     * thread's context loader, then this class's loader. The interface's loader is null for
     * bootstrap types such as java.lang.Runnable, which is why the later fallbacks are needed.
     */
    private static ClassLoader getClassLoader(Class<?> type, ClassLoader cl)
    {
        if (cl == null)
        {
            cl = type.getClassLoader();
            if (cl == null)
            {
                cl = Thread.currentThread().getContextClassLoader();
                if (cl == null)
                {
                    cl = ScriptWrapper.class.getClassLoader();
                }
            }
        }
        return cl;
    }

    private static class ScriptProxy<T> implements InvocationHandler
    {
        private static final Logger logger = Logger.getLogger(ScriptProxy.class);
        private static final String MSG_PREFIX = "sun.org.mozilla.javascript.internal.JavaScriptException: ";
        private final T defaultImplementation;
        private final Script script;
        private final String scriptName;

        /**
         * The name is expanded once here with the script request-parameter kind; the Script itself
         * is not resolved until a method is called.
         */
        public ScriptProxy(String scriptName, T defaultImplementation)
        {
            this.defaultImplementation = defaultImplementation;
            this.script = null;
            this.scriptName = ResourceUtils.expandName(RequestParameters.SCRIPT_PARAM, scriptName);
        }

        public ScriptProxy(Script script, T defaultImplementation)
        {
            this.defaultImplementation = defaultImplementation;
            this.script = script;
            this.scriptName = null;
        }

        private Script getScript()
        {
            // A Script given at construction wins; otherwise the name is looked up on every call,
            // so each call uses whatever the cache holds at that moment.
            return script != null ? script : ScriptCache.getScript(scriptName);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
        {
            Script script = getScript();
            if (logger.isDebugEnabled())
            {
                logger.debug(String.format("About to invoke method %s with return type of %s", method.getName(),
                        method.getReturnType()));
            }
            try
            {
                // The script gets the interface method's name and its raw arguments; the
                // InvocationResult sentinels signal an error or a missing function, and anything
                // else is the function's own result.
                Object ret = script.invoke(method.getName(), args);
                if (ret == InvocationResult.SCRIPT_ERROR)
                {
                    throw new RuntimeException(String.format("Script %s contained error", script.getName()));
                }
                else if (ret == InvocationResult.NO_SUCH_METHOD)
                {
                    if (logger.isInfoEnabled())
                    {
                        logger.info(String.format("Note: the method %s were not found in the script %s", method
                                .getName(), script.getName()));
                    }
                    if (defaultImplementation == null)
                    {
                        logger.warn(String.format("No default implementation defined for method %s (%s).", method
                                .getName(), script.getName()));
                        // With no default, the missing function yields null after a warning.
                        return null;
                    }
                    // Falls back to the Java default implementation with the same arguments, so a
                    // script only has to define the functions it replaces.
                    return method.invoke(defaultImplementation, args);
                }
                else if (method.getReturnType() != void.class)
                {
                    return ret;
                }
                else
                {
                    // For void methods the proxy discards whatever the handler returns, so this
                    // value never reaches the caller.
                    return void.class;
                }
            }
            catch (TVCException e)
            {
                // Only TVCException is handled here; its root cause decides what the caller sees.
                Throwable cause = e.getRoot();
                String logMsg = String.format("An error occured when calling method '%s' in script '%s' (msg: %s)",
                        method.getName(), script.getName(), cause.getMessage());
                if (logger.isDebugEnabled())
                {
                    logger.debug(logMsg, cause);
                }
                else if (logger.isInfoEnabled())
                {
                    logger.info(logMsg);
                }
                // Script engine errors are unwrapped to their own cause when there is one, then
                // rethrown as a plain Exception with the engine noise stripped from the message.
                if (cause instanceof ScriptException)
                {
                    ScriptException se = (ScriptException) cause;
                    cause = se.getCause();
                    if (cause == null)
                    {
                        cause = se;
                    }
                    String msg = cause.getMessage();
                    // Strips the engine's exception-class prefix, but only when the message starts
                    // with it.
                    if (msg.indexOf(MSG_PREFIX) == 0)
                    {
                        msg = msg.substring(MSG_PREFIX.length());
                    }
                    // Ugly hack to clean up message
                    int i = msg.indexOf("(<Unknown Source>");
                    // Cuts off the location suffix, so 'Bad value (<Unknown Source>#12)' becomes
                    // 'Bad value '. The check i > 0 leaves a message that starts with the suffix
                    // untouched.
                    if (i > 0)
                    {
                        msg = msg.substring(0, i);
                    }
                    throw new Exception(msg, cause);
                }
                else
                {
                    // Other root causes are rethrown as they are. As with the Exception above, a
                    // checked one that the interface method does not declare reaches the caller
                    // wrapped by the proxy in UndeclaredThrowableException.
                    throw cause;
                }
            }
        }
    }
}
