package com.lantato.tvc.core.actions.admin;

import com.lantato.tvc.core.actions.NewTxAction;
import com.lantato.tvc.core.db.PersonUtils;
import com.lantato.tvc.core.db.transaction.TxContext;
import com.lantato.tvc.core.db.transaction.TxType;
import com.lantato.tvc.log4j.Logger;
import com.lantato.tvc.struts.action.ActionForm;
import com.lantato.tvc.struts.action.ActionForward;
import com.lantato.tvc.struts.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Extension of {@link NewTxAction} for privileged use. This type of action can only be
 * called by users with admin privileges. For other users access will be prohibited.
 */
public abstract class PrivilegedUserAction extends NewTxAction
{
    /** the logger for this class */
    private static final Logger logger = Logger.getLogger(PrivilegedUserAction.class);
    
    /** private key used to enable internal validation that action is legal. */
    private static final class SecurityKey { }
    /** security key used to enable validation that action is legal. */
    private static final SecurityKey KEY = new SecurityKey();

    /** request attribute under which the security key is stored. */
    private static final String SECURITY_KEY = 
        "tvc.core.action.privilegedAction.SECURITY_KEY";
    
    /**
     * Constructs a new PrivilegedUserAction instance.
     */
    protected PrivilegedUserAction() {
        // false is passed to the NewTxAction constructor; it matches the update parameter of the
        // second constructor.
        super(false);
    }
    
    /**
     * Constructs a new instance.
     * @param update 
     *  If the transaction should have the possibility to update
     *  the database instance.
     */
    protected PrivilegedUserAction(boolean update) {
        super(update);
    }
    
    /**
     * Constructs a new instance.
     * @param transaction The {@link TxType} of the transaction.
     */
    protected PrivilegedUserAction(TxType transaction) {
        super(transaction);
    }

    /**
     * Validates if request is a legal request.
     * @param req
     * @return true if valid, otherwise false.
     */
    public static boolean check(HttpServletRequest req)
    {
        // Only a SecurityKey instance passes this check. The class is private, so nothing outside
        // PrivilegedUserAction can create one, and only execute() stores one on the request.
        Object obj = req.getAttribute(SECURITY_KEY);
        // instanceof is false for null, so a request that never went through execute() returns
        // false here.
        if (obj instanceof SecurityKey) {
            return true;
        }
        return false;
    }
    
    /**
     * Runs {@link #performPrivileged(ActionMapping, ActionForm, HttpServletRequest, HttpServletResponse)}
     * if current user is administrator, otherwise access is denied and a 
     * {@link HttpServletResponse#SC_FORBIDDEN} response is sent.
     * 
     * {@inheritDoc}
     */
    @Override
    public ActionForward execute(
        TxContext tx,
        ActionMapping mapping,
        ActionForm form,
        HttpServletRequest req,
        HttpServletResponse resp) throws Exception
    {
        // The administrator check runs before any request attribute is set or any subclass code
        // runs, so performPrivileged is reached only by administrators.
        if (PersonUtils.isAdministrator()) {
            // The guard skips building the formatted message when info logging is off.
            if (logger.isInfoEnabled()) {
                logger.info(String.format("Performing privileged action [path=%s, user=%s]",
                    mapping.getPath(),
                    tx.getUser()));
            }
            // The key must be stored before performPrivileged runs, so that anything check()s
            // later in the same request sees it as privileged.
            req.setAttribute(SECURITY_KEY, KEY);
            return performPrivileged(mapping, form, req, resp);
        }
        logger.warn(String.format("No access for user '%s' to perform action '%s'",
                tx.getUser(), 
                mapping.getPath()));
        // The denied path writes a 403 itself and returns null below, so no forward is followed
        // after the error has been sent.
        resp.sendError(HttpServletResponse.SC_FORBIDDEN);
        
        return null;
    }
    
    /**
     * Performs this privileged action.
     * @param mapping The ActionMapping used to select this instance.
     * @param form The optional ActionForm bean for this request (if any).
     * @param request The HTTP request we are processing.
     * @param response The HTTP response we are creating.
     * @return
     *  An {@link ActionForward} instance describing
     *  where and how control should be forwarded, or <code>null</code> if the response has 
     *  already been completed. 
     * @throws Exception
     */
    protected abstract ActionForward performPrivileged(
        ActionMapping mapping,
        ActionForm form,
        HttpServletRequest request,
        HttpServletResponse response) throws Exception;
}
