/*
 * Builds dynamic proxies that implement one interface and forward every call to a subject object,
 * running each call inside a TxManager transactional scope. The database context for that scope
 * comes from a ContextProvider; the default provider lazily creates and caches either the system
 * context or a context logged in as a given user. By default each call goes through
 * TxManager.doAlloc, which allocates a fresh thread-local context from the provided one and
 * commits or aborts it. With cloneContext false it goes through doWrap, which uses the provided
 * context directly and leaves commit and abort to its owner. Exceptions thrown by the subject are
 * captured inside the action and rethrown only after the transactional scope has been closed.
 */
package com.lantato.tvc.core.db.transaction;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.ContextUtils;
import com.lantato.tvc.core.util.ObjectUtils;
import com.lantato.tvc.core.util.ProxyUtils;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.log4j.Level;
import com.lantato.tvc.log4j.Logger;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import matrix.db.Context;

public abstract class WithContextWrapper {

  /**
   * A private constructor on an abstract class means it is neither instantiable nor subclassable
   * from outside, so only its static methods are usable.
   */
  private WithContextWrapper() {
    // sealed
  }

  private static final Logger logger = Logger.getLogger(WithContextWrapper.class);

  /**
   * Its user is null, so getContext hands out the system context.
   */
  private static final ContextProvider SYSTEM_USER_CONTEXT_PROVIDER = new DefaultContextProvider(null, null);

  public static final class DefaultContextProvider implements ContextProvider {

    private final String uid;
    private final String pwd;
    /**
     * Volatile so that the double-checked locking in getContext publishes a fully assigned context
     * to other threads.
     */
    private volatile Context context;

    public DefaultContextProvider(String user, String password) {
      // An empty user name is treated like null, so it also selects the system context.
      this.uid = StringUtils.nullIfEmpty(user);
      this.pwd = password;
    }

    @Override
    public Context getContext() {
      // The context is created at most once per provider; if creation throws a TVCException it is
      // only logged, null is returned, and the next call tries again.
      if (context == null) {
        synchronized (this) {
          if (context == null) {
            try {
              if (uid == null) {
                context = ContextUtils.getSystemContext();
              } else {
                if (logger.isInfoEnabled()) {
                  logger.info(String.format("Establishing context for user '%s'", uid));
                }
                context = ContextUtils.newContext(uid, StringUtils.emptyIfNull(pwd));
              }
            } catch (TVCException e) {
              logger.error("", e);
            }
          }
        }
      }
      return context;
    }

  }

  public static <T, S extends T> T wrap(Class<T> type, S subject) {
    return wrap(type, subject, (String) null, (String) null, (ClassLoader) null);
  }

  public static <T, S extends T> T wrap(Class<T> type, S subject, String user, String password) {
    return wrap(type, subject, user, password, (ClassLoader) null);
  }

  public static <T, S extends T> T wrap(Class<T> type, S subject, String user, String password, ClassLoader cl) {
    // Every call creates a new provider, so each proxy caches its own context.
    return wrap(type, subject, new DefaultContextProvider(user, password), cl);
  }

  public static <T, S extends T> T wrap(Class<T> type, S subject, ContextProvider contextProvider, ClassLoader cl) {
    return wrap(type, subject, contextProvider, cl, true);
  }

  public static <T, S extends T> T wrap(Class<T> type, S subject, ContextProvider contextProvider, ClassLoader cl,
      boolean cloneContext) {
    if (contextProvider == null) {
      contextProvider = SYSTEM_USER_CONTEXT_PROVIDER;
    }
    if (cl == null) {
      cl = Thread.currentThread().getContextClassLoader();
      if (cl == null) {
        cl = subject.getClass().getClassLoader();
      }
    }
    // The proxy implements only the requested interface, so methods of the subject outside that
    // type cannot be reached through it.
    Object proxy =
        Proxy.newProxyInstance(cl, new Class[] {type}, new WithContextHandler<T>(subject, contextProvider, cloneContext));
    return ObjectUtils.npeSafeCast(proxy);
  }

  private static class WithContextHandler<T> implements InvocationHandler {

    private final T subject;
    private final ContextProvider contextProvider;
    private final boolean cloneContext;

    public WithContextHandler(T subject, ContextProvider contextProvider, boolean cloneContext) {
      this.subject = subject;
      this.contextProvider = contextProvider;
      this.cloneContext = cloneContext;
    }

    @Override
    public Object invoke(final Object proxy, final Method method, final Object[] args) throws Throwable {
      // A one-element array lets the anonymous action record a failure that invoke can read after
      // the transaction ends.
      final Throwable[] failure = new Throwable[1];
      TxAction<Object> action = new TxAction<Object>() {
        @Override
        public Object run() throws Exception {
          try {
            return method.invoke(subject, args);
          } catch (InvocationTargetException ite) {
            Throwable cause = ite;
            // Nested InvocationTargetExceptions are peeled off, so the exception thrown by the
            // subject itself is kept.
            while (cause instanceof InvocationTargetException) {
              cause = ((InvocationTargetException) cause).getCause();
            }
            failure[0] = cause;
            // Returning normally keeps the subject's exception from being wrapped in a
            // TxActionException by TxManager.
            return null;
          }
        }
      };
      Object ret = null;
      try {
        ret = cloneContext ? TxManager.doAlloc(contextProvider.getContext(), action)
            : TxManager.doWrap(contextProvider.getContext(), action);
      } catch (TVCException t) {
        if (logger.isEnabledFor(Level.WARN)) {
          logger.warn("The following exception was caught while running the proxied call.", t);
        }
        throw t;
      }
      // The recorded failure is rethrown only when ProxyUtils.mayThrow accepts it for this method;
      // otherwise the null result is returned.
      if (ProxyUtils.mayThrow(method, failure[0])) {
        throw failure[0];
      }
      return ret;
    }

  }
}
