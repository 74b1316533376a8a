/*
 * Runs service calls for the Ajax engine. invoke binds the servlet context, request and response
 * to a per-thread AjaxContext, passes the call to an Invoker with this helper as its
 * InvocationContext, and turns any failure into an ErrorMessage on the response. The finally block
 * in invoke clears the thread context after every call. Service descriptors are built lazily from
 * AjaxConfig and shared by all threads. withContext runs an action in a transaction allocated for
 * the session's Context and stores client tasks on the request, and the error handling in invoke
 * reads them back to build the error text.
 */
package com.lantato.tvc.core.xml.ajax;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.TVCSystemUnavailableException;
import com.lantato.tvc.core.db.MxUtils;
import com.lantato.tvc.core.db.aef.AEFUtils;
import com.lantato.tvc.core.db.transaction.TxAction;
import com.lantato.tvc.core.db.transaction.TxException;
import com.lantato.tvc.core.db.transaction.TxManager;
import com.lantato.tvc.core.db.transaction.TxType;
import com.lantato.tvc.core.util.ActionUtils;
import com.lantato.tvc.core.util.RequestUtils;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.core.xml.ajax.cache.Cache;
import com.lantato.tvc.core.xml.ajax.cache.CacheException;
import com.lantato.tvc.core.xml.ajax.cache.WebAppCache;
import com.lantato.tvc.core.xml.ajax.config.ServiceConfig;
import com.lantato.tvc.core.xml.ajax.descriptor.ServiceDescriptor;
import com.lantato.tvc.core.xml.ajax.descriptor.ServiceDescriptorImpl;
import com.lantato.tvc.core.xml.ajax.invoker.InvocationContext;
import com.lantato.tvc.core.xml.ajax.invoker.InvokeException;
import com.lantato.tvc.core.xml.ajax.invoker.Invoker;
import com.lantato.tvc.log4j.Logger;
import com.lantato.tvc.struts.action.ActionMapping;

import java.lang.reflect.InvocationTargetException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import matrix.db.ClientTask;
import matrix.db.ClientTaskList;
import matrix.db.Context;
import matrix.util.MatrixException;

public final class InvokerHelper implements InvocationContext {
	
	/**
	 * Request attribute key for the per-request Cache that CACHE_PROXY creates.
	 */
	private static final String CACHE = "com.lantato.tvc.core.xml.ajax.AjaxEngine#CACHE";
	/**
	 * Request attribute key under which withContext stores client tasks for getClientTaskError.
	 */
	private static final String CLIENT_TASK_LIST = "com.lantato.tvc.core.xml.ajax.AjaxEngine#CLIENT_TASK_LIST";
	
	private static final Logger logger = Logger.getLogger(InvokerHelper.class);	
	
	/**
	 * Double-checked locking on the volatile instance field, so concurrent first calls still
	 * create only one helper.
	 */
	public static InvokerHelper getInstance() {
		if(instance == null) {
			synchronized(InvokerHelper.class) {
				if(instance == null) {
					instance = new InvokerHelper();
				}
			}
		}
		return instance;
	}

	/**
	 * Builds one descriptor per configured service name, and a service whose class cannot be
	 * loaded is logged and left out. If TVC is unavailable or anything else fails, an empty map is
	 * returned. Because that map is non-null, findServiceDescriptor does not retry.
	 */
	private static Map<String, ServiceDescriptor> initServices() {
		try {
			final Map<String, ServiceDescriptor> serviceMap = new HashMap<String, ServiceDescriptor>();
			
			final AjaxConfig config = AjaxConfig.getInstance();
			final Iterator<String> i = config.getServiceNames();
			while(i.hasNext()) {
				final String name = i.next();
				
				final ServiceConfig ser = config.getService(name);
				try {
					final ServiceDescriptor desc = new ServiceDescriptorImpl(ser, CACHE_PROXY);
					serviceMap.put(name, desc);
				}
				catch(ClassNotFoundException e) {
					logger.error("Failed to load service class", e);
				}
			}
			return serviceMap;
		}
		catch(TVCSystemUnavailableException ignore) {
			logger.warn("TVC was not initialized while trying to initialize AjaxEngine, make sure the TVC servlet is loaded on startup!");
		}
		catch(Exception unexpected) {
			logger.error("Unexpected exception thrown while initializing AjaxEngine", unexpected);
		}
		return Collections.emptyMap();
	}
	
	/**
	 * Lazily fills services under the class lock, and the local copy m reads the volatile field
	 * once. Unknown names give null.
	 */
	private static ServiceDescriptor findServiceDescriptor(String name) {
		if(services == null) {
			synchronized(InvokerHelper.class) {
				if(services == null) {
					services = initServices();
				}
			}
		}
		Map<String, ServiceDescriptor> m = services;
		if(m != null) {
			return m.get(name);
		}
		return null;
	}

	private InvokerHelper() {
		
	}
	
	public ServiceDescriptor getServiceDescriptor(String name) {
		return findServiceDescriptor(name);
	}
	
	/**
	 * Takes the session from the thread's AjaxContext, so invoke must have bound the request
	 * first. With no Context on that session a LogonException is thrown, which invoke turns into a
	 * login error.
	 */
	public Object withContext(final TxAction<?> action, final TxType type) throws TxException {
		final AjaxContext ajaxCtx = getAjaxContext();
		if(ajaxCtx == null) {
			throw new IllegalStateException();
		}
		final Context ctx = AEFUtils.getContext(ajaxCtx.getSession());
		if(ctx == null) {
			throw new LogonException();
		}
		return TxManager.doAlloc(ctx, new TxAction<Object>() {
			public Object run() throws Exception {
				// Starts the local transaction with true for UPDATE and false for READ; a null
				// type starts none here.
				if(type != null) {
					if(type == TxType.UPDATE) {
						TxManager.getLocalTxContext().start(true);
					}
					else if(type == TxType.READ) {
						TxManager.getLocalTxContext().start(false);
					}
				}
				try {
					return action.run();
				}
				finally {
					// Runs whether the action returns or throws, so the client task messages are
					// on the request before the catch block in invoke reads them. A failure to
					// read them is only logged at debug level.
					try {
						// Keep the client tasks so that their messages can be reported on error
						final ClientTaskList ctl = TxManager.getLocalTxContext().getClientTasks();
						if(ctl != null && !ctl.isEmpty()) {
							ajaxCtx.getRequest().setAttribute(CLIENT_TASK_LIST, ctl);
						}
					}
					catch(Exception ignore) {
						if(logger.isDebugEnabled()) {
							logger.debug("Error when retrieving client tasks", ignore);
						}
					}
				}
			}
		});
	}
	
	public void invoke(ActionMapping mapping, ServletContext ctx, HttpServletRequest req, HttpServletResponse resp, Invoker invoker, Call call, Response response) {
		try {
			
			// If a response message is not bound to any reply message we 
			// dont want to generate any response to the client
			
			if(response == null) {
				if(logger.isDebugEnabled()) {
					logger.debug("No response will be generated");
				}
				// Status 204 is set and the output stream closed, yet the call below still runs.
				sendNoContent(resp);
			}

			// Binding must come before invoker.invoke, because withContext and CACHE_PROXY read
			// the request from the thread context.
			initAjaxContext(ctx, req, resp);
			invoker.invoke(call, response, this);
		}
		catch(Exception e) {
			logger.error("An error occurred while invoking service", e);
			if(response != null) {
				// For example, an InvocationTargetException wrapping a TVCException whose root is
				// a LogonException yields that LogonException.
				final Throwable root = getRootCause(e);
				
				ErrorMessage error = null;
				if(root instanceof LogonException) {
					// Type 2 carries the absolute login URL. getLoginURL can still read the
					// request because finally has not yet released the context.
					error = new ErrorMessage(2, getLoginURL(mapping));
				}
				else {
					final String errMsg = getThrowableError(root);
					final String ctErrMsg = getClientTaskError();
					
					// For example, errMsg "Save failed" and client task text "Not allowed" give
					// "Save failed\nNot allowed". When both are blank the text is "Unknown error".
					if(!StringUtils.isOnlyWhitespaceOrEmpty(ctErrMsg)) {
						if(!StringUtils.isOnlyWhitespaceOrEmpty(errMsg)) {
							error = new ErrorMessage(errMsg + "\n" + ctErrMsg);
						}
						else { // errMsg == null
							error = new ErrorMessage(ctErrMsg);
						}
					}
					else if(!StringUtils.isOnlyWhitespaceOrEmpty(errMsg)) {
						error = new ErrorMessage(errMsg);
					}
					else { // errMsg == null
						error = new ErrorMessage("Unknown error");
					}
				}
				if(logger.isDebugEnabled()) {
					logger.debug("Error message: " + error.getMessage());
				}
				response.setError(error);
			}
		}
		finally {
			// Clears the three references so a pooled thread does not hold the old request. The
			// AjaxContextImpl object itself stays in the ThreadLocal and is reused.
			releaseAjaxContext();
		}
	}
	
	/**
	 * Never null, because the ThreadLocal supplies an initial value. Its request, response and
	 * application are null outside invoke.
	 */
	public static AjaxContext getAjaxContext() {
		return AJAX_CONTEXT.get();
	}
	
	private static AjaxContext initAjaxContext(ServletContext application, HttpServletRequest request, HttpServletResponse resp) {
		return AJAX_CONTEXT.get().set(application, request, resp);
	}
	
	private static void releaseAjaxContext() {
		AJAX_CONTEXT.get().release();
	}
	
	/**
	 * Recursively follows a TVCException root, an InvocationTargetException target or an
	 * InvokeException root until none is present. Any other throwable is returned as it is,
	 * without following getCause.
	 */
	private static Throwable getRootCause(Throwable t) {
		if(t instanceof TVCException) {
			final Throwable cause = ((TVCException)t).getRoot();
			if(cause != null) {
				return getRootCause(cause);
			}
		}
		else if(t instanceof InvocationTargetException) {
			final Throwable cause = ((InvocationTargetException)t).getTargetException();
			if(cause != null) {
				return getRootCause(cause);
			}
		}
		else if(t instanceof InvokeException) {
			final InvokeException ie = (InvokeException)t;
			if(ie.hasRoot()) {
				return getRootCause(ie.getRoot());
			}
		}
		return t;
	}
	
	/**
	 * MatrixException text comes from MxUtils. Null or blank messages become null, so callers can
	 * fall back to client task text or "Unknown error".
	 */
	private static String getThrowableError(Throwable t) {
		String msg = null;
		if(t != null) {
			if(t instanceof MatrixException) {
				msg = MxUtils.getExceptionMessage((MatrixException)t);
			}
			else {
				msg = t.getMessage();
			}
		}
		if(!StringUtils.isOnlyWhitespaceOrEmpty(msg)) {
			return msg;
		}
		return null;
	}
	
	private static String getLoginURL(ActionMapping mapping) {
		final AjaxContext ctx = getAjaxContext();
		return RequestUtils.getAbsoluteURL(ctx.getRequest(), 
				ActionUtils.findLoginForward(
						ctx.getRequest(), 
						ctx.getApplication(), 
						mapping
						).getPath()
				);
	}
	
	/**
	 * Joins the data of error, warning and notice tasks with newlines in list order and skips
	 * tasks with other reasons. For example, an error "A" and a notice "B" give "A\nB". Returns
	 * null when nothing was stored or no task matched.
	 */
	private static String getClientTaskError() {
		final ClientTaskList ctl = (ClientTaskList)getAjaxContext().getRequest().getAttribute(CLIENT_TASK_LIST);
		if(ctl == null) {
			return null;
		}
		StringBuilder error = null;
		final Iterator<?> i = ctl.iterator();
		while(i.hasNext()) {
			ClientTask ct = (ClientTask)i.next();
			if(
					ct.getReason() == ClientTask.reasonErrorMsg 	||
					ct.getReason() == ClientTask.reasonWarningMsg	||
					ct.getReason() == ClientTask.reasonNoticeMsg
					) {
				if(error == null) {
					error = new StringBuilder();
				}
				else {
					error.append("\n");
				}
				error.append(ct.getTaskData());
			}
		}
		return error == null ? null : error.toString();
	}

	private static void sendNoContent(HttpServletResponse response) {
		response.setStatus(HttpServletResponse.SC_NO_CONTENT);
		try {
			response.getOutputStream().close();
		}
		catch(Exception e) {
			if(logger.isDebugEnabled()) {
				logger.debug("Could not close response output-stream", e);
			}
		}
	}

	private static volatile InvokerHelper instance;
	private static volatile Map<String, ServiceDescriptor> services;

	/**
	 * One Cache shared by all descriptors. On each call it delegates to a WebAppCache created once
	 * per request and stored under CACHE, so service instances come from the current request and
	 * application. Requires a bound AjaxContext.
	 */
	private static final Cache CACHE_PROXY = new Cache() {
		public Object getServiceInstance(ServiceDescriptor service) throws CacheException {
			AjaxContext ajaxContext = getAjaxContext();
			HttpServletRequest request = ajaxContext.getRequest();
			Cache cache = (Cache)request.getAttribute(CACHE);
			if(cache == null) {
				cache = new WebAppCache(ajaxContext.getApplication(), request);
				request.setAttribute(CACHE, cache);
			}
			return cache.getServiceInstance(service);
		}
	};
	
	/**
	 * Each thread gets its own AjaxContextImpl on its first get.
	 */
	private static final ThreadLocal<AjaxContextImpl> AJAX_CONTEXT = new ThreadLocal<AjaxContextImpl>() {
		protected AjaxContextImpl initialValue() {
			return new AjaxContextImpl();
		}
	};

	/**
	 * Mutable per-thread holder that only InvokerHelper fills through set and empties through
	 * release.
	 */
	private static final class AjaxContextImpl implements AjaxContext {

		private ServletContext application;
		private HttpServletRequest request;
		private HttpServletResponse response;

		private AjaxContext set(ServletContext application, HttpServletRequest request, HttpServletResponse response) {
			this.application = application;
			this.request = request;
			this.response = response;
			return this;
		}
		private void release() {
			this.application = null;
			this.request = null;
			this.response = null;
		}
		public ServletContext getApplication() {
			return application;
		}
		public HttpServletRequest getRequest() {
			return request;
		}
		public HttpServletResponse getResponse() {
			return response;
		}
		/**
		 * HttpServletRequest.getSession() creates a session when none exists.
		 */
		public HttpSession getSession() {
			return getRequest().getSession();
		}
	}


}
