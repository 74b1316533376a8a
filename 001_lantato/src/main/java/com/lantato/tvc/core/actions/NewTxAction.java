package com.lantato.tvc.core.actions;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.Tracer;
import com.lantato.tvc.core.db.aef.AEFUtils;
import com.lantato.tvc.core.db.transaction.TxContext;
import com.lantato.tvc.core.db.transaction.TxException;
import com.lantato.tvc.core.db.transaction.TxManager;
import com.lantato.tvc.core.db.transaction.TxType;
import com.lantato.tvc.core.util.ActionUtils;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.log4j.Logger;
import com.lantato.tvc.struts.action.ActionError;
import com.lantato.tvc.struts.action.ActionErrors;
import com.lantato.tvc.struts.action.ActionForm;
import com.lantato.tvc.struts.action.ActionForward;
import com.lantato.tvc.struts.action.ActionMapping;
import com.lantato.tvc.struts.action.ActionRedirect;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import matrix.db.Context;
import matrix.util.MatrixException;

/**
 * Base class for actions run in a transaction context allocated per request. It checks the login,
 * syncs the locale, runs execute, then commits or aborts, and always releases the context.
 */
public abstract class NewTxAction extends TVCAction
{
	private static final Logger logger = Logger.getLogger(NewTxAction.class);

	private boolean ignoreClientTasks;
	private TxType type;

	/**
	 * The type stays null here, so startTransaction starts no transaction.
	 */
	public NewTxAction()
	{
	}

	public NewTxAction(boolean update)
	{
	    this(update ? TxType.UPDATE : TxType.READ);
	}

	public NewTxAction(TxType type)
	{
	    this.type = type;
	}

	protected void ignoreClientTasks()
	{
		ignoreClientTasks = true;
	}

    public abstract ActionForward execute(TxContext txc, ActionMapping mapping, ActionForm form,
		HttpServletRequest request, HttpServletResponse response) throws Exception;

    /**
     * MatrixException is wrapped, so it gets the same message mapping as TVCException. When no
     * specific message applies, the generic unexpected error is added.
     */
    protected ActionForward handleException(ActionMapping mapping, ActionForm form,
        HttpServletRequest request, HttpServletResponse response, Exception e)
            throws Exception
    {
        boolean messageAdded = false;

        if (e instanceof MatrixException)
		{
			e = new TVCException((MatrixException) e);
		}

		if (e instanceof TVCException)
		{
			ActionError error = asActionError((TVCException) e);
			if (error != null)
			{
				messageAdded = true;
				addGlobalError(request, error);
			}
		}

		if (!messageAdded)
		{
			addGlobalError(request, "tvc.core.error.unexpected");
		}

		return findErrorForward(request, mapping);
    }

	protected ActionForward handleLogin(ActionMapping mapping,
		ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		if (logger.isInfoEnabled())
		{
			logger.info("User not logged in. Forwarding to login page.");
		}

		ActionForward forward = ActionUtils.findLoginForward(request, getServlet().getServletContext(), mapping);
		ActionRedirect redirect = new ActionRedirect(forward);
		StringBuffer destination = new StringBuffer();
		destination.append(request.getPathInfo()).append("?").append(request.getQueryString());

		redirect.addParameter("destUrl", destination);

		try
		{
			// getSession(false) avoids creating a session only to invalidate it. An already
			// invalidated session throws IllegalStateException, which is ignored.
			HttpSession session = request.getSession(false);
			if (session != null)
			{
				session.invalidate();
			}
		}
		catch (IllegalStateException ignore)
		{
		}

		return redirect;
	}

	/**
	 * Turns the client tasks of the current transaction context into request errors.
	 */
	protected void handleClientTasks(ActionMapping mapping, ActionForm form,
		HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		TxContext txc = TxManager.getLocalTxContext();
		if (txc != null)
		{
			ActionErrors errors = asActionErrors(txc.getClientTasks());
			if (errors != null && !errors.isEmpty())
			{
				if (logger.isDebugEnabled())
				{
					logger.debug("Adding " + errors.size() + " client task errors");
				}

				addErrors(request, errors);
			}
		}
	}

	/**
	 * Subclasses may return an object to serialise requests on; null means no locking.
	 */
	protected Object getMonitor(HttpServletRequest req, HttpServletResponse resp) throws TVCException
	{
		return null;
	}

	/**
	 * READ calls start(false) and UPDATE calls start(true). Any other type, including null, starts
	 * no transaction.
	 */
	private void startTransaction(TxContext txc) throws TVCException
	{
	    if (this.type == TxType.READ)
	    {
	        txc.start(false);
	    }
	    else if (this.type == TxType.UPDATE)
	    {
	        txc.start(true);
	    }
	}

	@Override
	public final ActionForward executeImpl(ActionMapping mapping, ActionForm form,
		HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		// The trace is ended even when doExecute throws.
		if (Tracer.isTraceEnabled())
		{
			try
			{
				Tracer.startTrace();
				return doExecute(mapping, form, request, response);
			}
			finally
			{
				Tracer.endTrace(getClass().getName());
			}
		}

		return doExecute(mapping, form, request, response);
	}

	private ActionForward doExecute(ActionMapping mapping, ActionForm form,
		HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		// Get the principle user context from the target servlet.
	    Context ctx = getOriginContext(request);

		// If the context does not exist or we do not have a logged in user
		if (ctx == null || StringUtils.isOnlyWhitespaceOrEmpty(ctx.getUser()))
		{
			// Forward to the login page
			return logForward(handleLogin(mapping, form, request, response));
		}

		// Get the users locale from the request
		Locale locale = request.getLocale();

		Locale current = ctx.getLocale();

		// The locale is written back only when it differs from the request locale.
		if (current == null || !current.equals(locale))
		{
			// The locale has changed, save back to context
			ctx.setLocale(locale);
		}

		try
		{
			// Allocate a new transaction context
            TxManager.alloc(ctx);

            ctx = null;
		}
		catch (TxException e)
		{
			// This returns before the outer try, so release is not called for a context that was
			// never allocated.
			logger.fatal("Failed to allocate transactional context", e);
			return logForward(handleException(mapping, form, request, response, e));
		}

		try
		{
		    TxContext txc = TxManager.getLocalTxContext();

			// Get any monitor object that needs to be locked during the
			// execution of the request.
			Object monitor = getMonitor(request, response);

			ActionForward forward;

			// Was a monitor specified?
			if (monitor != null)
			{
				// Block others from using the monitor while executing the
				// action.
				synchronized (monitor)
				{
				    // The transaction is started inside the lock, so the whole transaction is
				    // serialised on the monitor.
				    startTransaction(txc);

					forward = execute(txc, mapping, form, request, response);
				}
			}
			else
			{
			    startTransaction(txc);

				forward = execute(txc, mapping, form, request, response);
			}

			return logForward(forward);
		}
		catch (Exception e)
		{
			logger.error("An error occurred while processing the request", e);

			// See if an MQL transaction is active, if so set the abort flag
			// so that we don't forget to rollback.
			TxContext txc = TxManager.getLocalTxContext();
			// The abort flag makes the finally block roll back instead of commit.
			if (txc != null && txc.isTransactionActive())
				txc.setAbort();

			// Handle exception
			return logForward(handleException(mapping, form, request, response, e));
		}
		finally
		{
			// Client tasks are handled before the commit or abort. Failures there are only logged
			// and do not change the forward.
			try
			{
				// Handle client tasks
				if (!ignoreClientTasks)
				{
					try
					{
						handleClientTasks(mapping, form, request, response);
					}
					catch (Exception e)
					{
						logger.warn("An error occurred when handling client tasks", e);
					}
				}

				TxContext txc = TxManager.getLocalTxContext();

				// A failed commit or abort replaces any forward chosen earlier, including the
				// error forward from the catch block, because a return in finally takes
				// precedence.
				if (txc != null)
				{
					try
					{
						// Check if a transaction is active
				        if (txc.isTransactionActive())
						{
							// Is the abort flag set?
				            if (txc.isAbort())
							{
				                // Roll back the transaction
				                txc.abort();
							}
							else
							{
								// Commit transaction
							    txc.commit();
							}
						}
					}
					catch (TxException e)
					{
						// Something went wrong when committing or rolling
						// back the transaction
						handleTransactionEndFailure(request, e);

						// The changes were not stored, so report an error
						// instead of the forward already chosen
						return logForward(handleException(mapping, form, request, response, e));
					}
				}
			}
			finally
			{
				// Release the transaction context back to tvc for re-use
			    TxManager.release();
			}
		}
	}

	/**
	 * Subclasses may override this to supply the user context. request.getSession() creates a
	 * session if none exists.
	 */
	protected Context getOriginContext(HttpServletRequest request)
    {
        return AEFUtils.getContext(request.getSession());
	}

    /**
     * Hook for subclasses; by default it only logs. It runs before the error forward is built.
     */
    protected void handleTransactionEndFailure(HttpServletRequest request, TxException e)
    {
        logger.fatal("Failed to end transaction", e);
    }

	private ActionForward logForward(ActionForward forward)
	{
		if (logger.isDebugEnabled())
		{
			if (forward != null)
			{
				logger.debug("Forwarding request [path=" + forward.getPath() + ", redirect=" + forward.getRedirect() + ", name=" + forward.getName() + "]");
			}
			else
			{
				logger.debug("No forward");
			}
		}

		return forward;
	}
}
