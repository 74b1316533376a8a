package com.lantato.tvc.core.xml.http;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.actions.TVCAction;
import com.lantato.tvc.core.db.aef.AEFUtils;
import com.lantato.tvc.core.db.transaction.TxContext;
import com.lantato.tvc.core.db.transaction.TxException;
import com.lantato.tvc.core.db.transaction.TxManager;
import com.lantato.tvc.core.db.transaction.TxType;
import com.lantato.tvc.core.util.ActionUtils;
import com.lantato.tvc.core.util.MessageUtils;
import com.lantato.tvc.core.util.RequestUtils;
import com.lantato.tvc.core.xml.ParserFactory;
import com.lantato.tvc.log4j.Logger;
import com.lantato.tvc.struts.action.ActionError;
import com.lantato.tvc.struts.action.ActionErrors;
import com.lantato.tvc.struts.action.ActionForm;
import com.lantato.tvc.struts.action.ActionForward;
import com.lantato.tvc.struts.action.ActionMapping;

import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.dom.DOMSource;

import matrix.db.Context;
import matrix.util.MatrixException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * An action which XML data is sent to from the client. The data will be directly accessible via an <code>InputSource</code> and the
 * response data is written directly using an <code>OutputStream</code>.
 * 
 * HTTP methods other than POST is not allowed.
 * 
 */
public abstract class XMLAction extends TVCAction {

    private static final Logger logger = Logger.getLogger(XMLAction.class);

    private static String CLIENT_TASKS_ADDED = "com.lantato.tvc.core.xml.http.XMLAction#CLIENT_TASKS_ADDED";
    private static String ACTION_MAPPING_KEY = "com.lantato.tvc.core.xml.http.XMLAction#ACTION_MAPPING_KEY";

    /**
     * Whether or not this action uses transactions.
     */
    private final boolean usesTransactions;
    /**
     * Whether or not this action ignores client tasks, even if transactions are used.
     */
    private final boolean ignoreClientTasks;
    /**
     * The transaction type. May be null if transactions are not used.
     */
    private final TxType txType;

    /**
     * Constructs an XML action which does not use transactions.
     */
    public XMLAction() {

        this(false, true, null);
    }

    /**
     * Constructs an XML action.
     * 
     * @param usesTransactions
     *            true to use txns
     * @param ignoreClientTasks
     *            true to ignore client tasks (this parameter is ignored if usesTransactions is false)
     * @param txType
     *            the transaction type (this parameter is ignored if usesTransactions is false)
     */
    public XMLAction(final boolean usesTransactions, final boolean ignoreClientTasks, final TxType txType) {

        this.usesTransactions = usesTransactions;
        this.ignoreClientTasks = ignoreClientTasks;
        this.txType = txType;
    }

    @Override
    public final ActionForward executeImpl(final ActionMapping mapping, final ActionForm form,
            final HttpServletRequest request, final HttpServletResponse response) throws IOException, ServletException {

        // The mapping is stored on the request so that getActionMapping and getLoginURL can reach
        // it later from helper methods.
        request.setAttribute(ACTION_MAPPING_KEY, mapping);

        // Non-POST requests bypass the XML request parsing and the transaction handling entirely.
        if (!"POST".equalsIgnoreCase(request.getMethod())) {
            return executeNonPost(mapping, form, request, response);
        }

        // The constructor reads the whole request body, so an I/O failure here escapes before the
        // try block and no response is sent from here.
        final XMLHttpRequest xmlReq = new XMLHttpRequest(request, getServlet().getServletContext());
        if (logger.isDebugEnabled()) {
            logger.debug("Input-Charset: " + xmlReq.getInputSource().getEncoding());
        }
        final XMLHttpResponse xmlResp = new XMLHttpResponse(response);
        boolean failed = false;

        try {

            try {

                if (usesTransactions) {
                    executeTransactional(xmlReq, xmlResp);
                } else {
                    execute(xmlReq, xmlResp);
                }

            } catch (final IOException ioe) {

                if (logger.isDebugEnabled()) {
                    logger.debug("Error when executing request", ioe);
                }

                failed = true;
                throw ioe;

            } catch (final ServletException se) {

                if (logger.isDebugEnabled()) {
                    logger.debug("Error when executing request", se);
                }

                failed = true;
                throw se;

            } catch (final Exception e) {

                if (logger.isDebugEnabled()) {
                    logger.debug("Error when executing request", e);
                }

                handleError(xmlReq, xmlResp, e);
                sendErrorResponse(xmlReq, xmlResp);

            }

        } finally {

            // The prepared response is sent unless the action already committed it itself, because
            // send throws IllegalStateException on a committed response, or an error is rethrown,
            // which a second send would replace.
            if (!failed && !response.isCommitted()) {

                xmlResp.send();
                if (logger.isDebugEnabled()) {
                    logger.debug("Response has been sent");
                }

            }

        }

        // Null tells the framework the response has been completed here, so no forward follows.
        return null;
    }

    /**
     * Returns the <code>ActionMapping</code> instance corresponding to this action.
     * 
     * @param req
     *            the XML-HTTP request
     * @return the <code>ActionMapping</code> instance corresponding to this action
     */
    protected ActionMapping getActionMapping(final XMLHttpRequest req) {
        return getActionMapping(req.getRequest());
    }

    /**
     * Returns the <code>ActionMapping</code> instance corresponding to this action.
     * 
     * @param req
     *            the HTTP request
     * @return the <code>ActionMapping</code> instance corresponding to this action
     */
    protected ActionMapping getActionMapping(final HttpServletRequest req) {
        return (ActionMapping) req.getAttribute(ACTION_MAPPING_KEY);
    }

    /**
     * Returns the absolute URL to the login page.
     * 
     * @param req
     *            the XML-HTTP request
     * @return the absolute URL to the login page
     */
    protected String getLoginURL(final XMLHttpRequest req) {
        return getLoginURL(req.getRequest());
    }

    /**
     * Returns the absolute URL to the login page.
     * 
     * @param req
     *            the HTTP request
     * @return the absolute URL to the login page
     */
    protected String getLoginURL(final HttpServletRequest req) {
        return RequestUtils.getAbsoluteURL(req,
                ActionUtils.findLoginForward(req, getServlet().getServletContext(), getActionMapping(req)).getPath());
    }

    /**
     * Executes this action within a transaction.
     * 
     * @param request
     *            the XML-HTTP request
     * @param response
     *            the XML-HTTP response
     * @throws Exception
     *             if the transaction could not be allocated or the execution failed
     */
    private void executeTransactional(final XMLHttpRequest request, final XMLHttpResponse response) throws Exception {

        Context ctx = AEFUtils.getContext(request.getRequest().getSession());
        if (ctx == null) {
            handleContextNotAvailable(request, response);
            return;
        }

        try {
            // Allocate transactional context.
            TxManager.alloc(ctx);
            // Clearing the local reference leaves the context with TxManager, which holds it until
            // release.
            ctx = null;
        } catch (final TxException e) {
            logger.fatal("Failed to allocate transactional context", e);
            throw e;
        }

        try {

            // Get the context.
            final TxContext txc = TxManager.getLocalTxContext();
            // For any other txType, including null, no transaction is started, and execute runs
            // inside an allocated but inactive context.
            if (txType == TxType.READ) {
                txc.start(false);
            } else if (txType == TxType.UPDATE) {
                txc.start(true);
            }

            // Execute the action.
            execute(request, response);

        } catch (final Exception e) {

            // Execution failed.
            logger.error("An error occurred while processing the request", e);

            // Attempt to abort the transaction.
            final TxContext txc = TxManager.getLocalTxContext();
            if (txc != null && txc.isTransactionActive()) {
                // Abort is only flagged here, while the actual abort happens in the finally block
                // so that client tasks are handled first.
                txc.setAbort();
            }

            throw e;

        } finally {

            // The nested finally guarantees that release runs even if client task handling or
            // ending the transaction throws.
            try {

                // Handle client tasks.
                if (!ignoreClientTasks) {
                    try {
                        handleClientTasks(request, response);
                    } catch (final Exception e) {
                        // Failures here are logged only, so that the transaction is still ended.
                        logger.warn("An error occurred when handling client tasks", e);
                    }
                }

                // Handle the transaction.
                final TxContext txc = TxManager.getLocalTxContext();
                if (txc != null) {
                    try {
                        // Commit or abort is attempted only if a transaction is active, and a
                        // failure to end it is thrown, so an error is answered instead of the
                        // outcome of execute.
                        if (txc.isTransactionActive()) {
                            if (txc.isAbort()) {
                                txc.abort();
                            } else {
                                txc.commit();
                            }
                        }
                    } catch (final TxException e) {
                        logger.fatal("Failed to end transaction", e);
                        throw e;
                    }
                }

            } finally {

                // Release the context.
                TxManager.release();

            }

        }

    }

    /**
     * Executes this action.
     * 
     * The response data should be set on the given <code>XMLHttpResponse</code>, which is sent to the client after this method
     * returns unless the response has already been committed.
     * 
     * If a handled error occurs when executing the action, the <code>handleError()</code> method should be used.
     * 
     * @param request
     *            the XML-HTTP request
     * @param response
     *            the XML-HTTP response
     * @throws Exception
     *             if an unhandled error occurs when executing this action
     */
    protected abstract void execute(XMLHttpRequest request, XMLHttpResponse response) throws Exception;

    /**
     * Executes this action when an HTTP request other than POST has been issued by the client. The default implementation closes
     * <code>HttpServletResponse</code>'s <code>OutputStream</code> having set HTTP Status to 400, and returns <code>null</code>.
     * 
     * @param mapping
     *            the ActionMapping used to select this instance
     * @param form
     *            the optional ActionForm bean for this request (if any)
     * @param request
     *            the HTTP request we are processing
     * @param response
     *            the HTTP response we are creating
     * 
     * @return the ActionForward instance describing where and how control should be forwarded, or <code>null</code> if the
     *         response has already been completed
     */
    protected ActionForward executeNonPost(final ActionMapping mapping, final ActionForm form,
            final HttpServletRequest request, final HttpServletResponse response) throws IOException, ServletException {

        boolean handled = false;
        IOException cause = null;

        if (logger.isDebugEnabled()) {
            logger.debug("Illegal request method: " + request.getMethod());
        }

        // The status is set before the stream is closed, because closing commits the response.
        response.setStatus(400);
        try {
            response.getOutputStream().close();
            handled = true;
        } catch (final IOException ioe) {
            cause = ioe;
        }

        if (!handled) {

            if (logger.isDebugEnabled()) {
                logger.debug("Failed to close outputstream on response", cause);
            }

        }

        return null;
    }

    /**
     * Handles an error that occurred when the action was executed.
     * 
     * This method will only be invoked when the error is to be treated as a recoverable error. Other errors should be propagated to
     * invoker and then the container.
     * 
     * This implementation adds the appropriate <code>ActionError</code> to the request with
     * {@link #addGlobalError(HttpServletRequest, String)} or {@link #addGlobalError(HttpServletRequest, ActionError)}.
     * 
     * @param request
     *            the XML-HTTP request
     * @param response
     *            the XML-HTTP response
     * @param t
     *            the error that occurred
     */
    protected void handleError(final XMLHttpRequest request, final XMLHttpResponse response, final Throwable t)
            throws IOException, ServletException {

        boolean messageAdded = false;

        // Convert any outgoing MatrixException instances to TVCExceptions.
        Throwable throwable = t;
        // MatrixException is wrapped so that both kinds share the TVCException-to-ActionError
        // conversion below.
        if (throwable instanceof MatrixException) {
            throwable = new TVCException((MatrixException) throwable);
        }

        // Convert TVCException to ActionError.
        if (throwable instanceof TVCException) {

            final ActionError error = asActionError((TVCException) throwable);
            if (error != null) {
                messageAdded = true;
                addGlobalError(request.getRequest(), error);
            }

        }

        // If the error could not be converted, a generic "unexpected" message is added so the
        // client always gets at least one error.
        if (!messageAdded) {
            addGlobalError(request.getRequest(), "tvc.core.error.unexpected");
        }

    }

    /**
     * Handles the case when the current context (expected in http session) as set by AEF is not available.
     * 
     * By default, an error message is added to the request.
     * 
     * @param request
     *            the XML-HTTP request
     * @param response
     *            the XML-HTTP response
     * @throws Exception
     *             if an unhandled error occurs when executing this action
     */
    protected void handleContextNotAvailable(final XMLHttpRequest request, final XMLHttpResponse response)
            throws Exception {

        addGlobalError(request.getRequest(), "tvc.core.error.noContext");
    }

    /**
     * Processes and handles the <code>ClientTask</code> instances of the current transaction, if any.
     * 
     * @param request
     *            the XML-HTTP request
     * @param response
     *            the XML-HTTP response
     */
    protected void handleClientTasks(final XMLHttpRequest request, final XMLHttpResponse response) throws Exception {

        final TxContext txc = TxManager.getLocalTxContext();
        if (txc != null) {
            // Process transaction errors.
            final ActionErrors errors = asActionErrors(txc.getClientTasks());
            // The attribute is set only when errors exist, so isClientTasksAdded reports whether
            // client task errors were actually added to this request.
            if (errors != null && !errors.isEmpty()) {
                if (logger.isDebugEnabled()) {
                    logger.debug("Adding " + errors.size() + " client task errors");
                }
                setClientTasksAdded(request);
                addErrors(request.getRequest(), errors);
            }
        }

    }

    protected void setClientTasksAdded(final XMLHttpRequest request) {
        request.getRequest().setAttribute(CLIENT_TASKS_ADDED, Boolean.TRUE);
    }

    protected boolean isClientTasksAdded(final XMLHttpRequest request) {
        // Identity comparison with Boolean.TRUE works because setClientTasksAdded stores exactly
        // that constant.
        return request.getRequest().getAttribute(CLIENT_TASKS_ADDED) == Boolean.TRUE;
    }

    /**
     * Sends an HTTP response to the client in case the request failed.
     * 
     * The default implementation does nothing.
     * 
     * @param req
     *            the XML-HTTP request
     * @param res
     *            the XML-HTTP response
     */
    protected void sendErrorResponse(final XMLHttpRequest req, final XMLHttpResponse res) throws ServletException,
            IOException {

    }

    /**
     * Sends an HTTP response to the client in case the request failed. The response is an XML document wrapping the list of error
     * messages which can easily be parsed at the client and put on a UI component.
     * 
     * @param request
     *            the XML-HTTP request
     * @param response
     *            the XML-HTTP response
     */
    protected void sendDefaultErrorResponse(final XMLHttpRequest request, final XMLHttpResponse response)
            throws ServletException, IOException {

        // Once the response is committed the status and body can no longer change, so the error is
        // only logged.
        if (response.getResponse().isCommitted()) {
            logger.warn("The request failed, but data has already been (partly?) transfered to the client."
                    + " No error-message could be generated.");
            return;
        }

        final HttpServletRequest req = request.getRequest();

        // The errors are read from the attribute where the global errors are stored, and a null
        // value there would fail in the loop below.
        final ActionErrors errors = (ActionErrors) req.getAttribute("com.lantato.tvc.struts.action.ERROR");

        Document doc;
        try {
            doc = ParserFactory.newDocumentBuilder().newDocument();
        } catch (final ParserConfigurationException e) {
            throw new ServletException(e);
        }

        final Set<String> displayedMessages = new HashSet<String>();
        final Node errorsNode = doc.appendChild(doc.createElement("Errors"));

        for (final Iterator<?> itr = errors.get(); itr.hasNext();) {

            final ActionError error = (ActionError) itr.next();

            String message = MessageUtils.getMessage(request.getRequest().getLocale(), error);

            if (message != null) {
                // Blank messages are dropped, and a duplicate text is kept once. For example, two
                // errors both rendering as "Access denied" produce a single Error element.
                if (message.trim().length() == 0) {

                    message = null;

                } else if (displayedMessages.contains(message)) {

                    message = null;

                } else {

                    displayedMessages.add(message);

                }
            }

            if (message != null) {
                errorsNode.appendChild(doc.createElement("Error")).appendChild(doc.createTextNode(message));
            }

        }

        response.setMediaType("text/xml");
        response.setEncoding("UTF-8");
        // Status 500 marks the failure, while the body still carries the readable messages as
        // Errors/Error elements.
        response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        response.setSource(new DOMSource(doc));
    }
}
