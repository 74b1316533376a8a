/*
 * Carries out FCS file transfers for single business objects by building a one-element
 * BusinessObjectProxy list and handing it to abstract ticket hooks that subclasses fill in. The
 * ticket's action URL and export string are then packed into an FCSUrl, with the export string
 * under the job-ticket parameter and POST as the method. Checkin URLs also ask for
 * multipart/form-data, while checkout URLs set no content type. Every FCS call uses the context of
 * TxManager's local transaction, and each MatrixException is rethrown wrapped in a TVCException.
 */
package com.lantato.tvc.core.db.fcs.impl;

import com.matrixone.fcs.mcs.Checkin;
import com.matrixone.fcs.mcs.CheckinEnd;
import com.matrixone.fcs.mcs.McsBase;
import com.matrixone.fcs.mcs.PreCheckin;
import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.fcs.FCS;
import com.lantato.tvc.core.db.fcs.FCSUrl;
import com.lantato.tvc.core.db.transaction.TxManager;
import com.lantato.tvc.log4j.Logger;

import java.util.ArrayList;

import matrix.db.BusinessObjectProxy;
import matrix.db.TicketWrapper;
import matrix.util.MatrixException;

public abstract class FCSBase implements FCS {
    private static final Logger logger = Logger.getLogger(FCSBase.class);
    
    /**
     * Never used directly as a request parameter name; it is first passed through
     * McsBase.resolveFcsParam.
     */
    public final static String JOB_TICKET_PARAM = "jobTicket";
    
    public FCSBase() {
        
    }

    public boolean isCheckinEligible(String store) throws TVCException {
        try {
            // Calls PreCheckin.isEligible directly rather than through a subclass hook, so this
            // check is the same for every subclass.
            boolean eligible = PreCheckin.isEligible(TxManager.getLocalTxContext().getContext(), store);
            if (logger.isDebugEnabled()) {
                logger.debug("FCS checkin is " + (eligible ? "" : "NOT ") + "eligible [store=" + store + "]");
            }

            return eligible;
        } catch (MatrixException me) {
            throw new TVCException(me);
        } catch (Exception e) {
            throw new TVCException(e);
        }
    }

    public FCSUrl getCheckinURL(String store, String objectId, String format,
            String fileName, boolean unlock, boolean append) throws TVCException {
        try {
            ArrayList<BusinessObjectProxy> list = new ArrayList<BusinessObjectProxy>(1);
            // The constructor takes append before unlock, the reverse of this method's parameter
            // order, so the two flags must not be swapped here.
            BusinessObjectProxy bop = new BusinessObjectProxy(objectId, format, fileName, append, unlock);
            list.add(bop);
            
            // The subclass decides how the ticket is obtained; this method only wraps the result.
            TicketWrapper tw = doCheckinStart(store, list);
              
            FCSUrl url = new FCSUrl();
            url.setUrl(tw.getActionURL());
            url.addParameter(McsBase.resolveFcsParam(JOB_TICKET_PARAM), tw.getExportString());
            url.setMethod("post");
            // Checkin URLs carry the file as a form upload, which is why this content type is set
            // here and not in getCheckoutURL.
            url.setContentType("multipart/form-data");
            return url;
        } catch (MatrixException me) {
            throw new TVCException(me);
        }
    }
    
    protected abstract TicketWrapper doCheckinStart(String store, ArrayList<BusinessObjectProxy> items) throws MatrixException, TVCException;
    
    public void checkinEnd(String receipt, String store) throws TVCException {
        if (logger.isDebugEnabled()) {
            logger.debug("Performing 'checkinEnd' [store=" + store + ", receipt=" + receipt + "]");
        }
        try {
            // CheckinEnd takes the store before the receipt, the reverse of this method's
            // parameters.
            CheckinEnd.doIt(TxManager.getLocalTxContext().getContext(), store, receipt);
        } catch (MatrixException me) {
            throw new TVCException(me);
        }
    }

    /**
     * The store-only variant names no object, so it goes through doPreCheckin instead of
     * doCheckinStart and builds the same POST multipart URL.
     */
    public FCSUrl getCheckinURL(String store) throws TVCException {
        try {
            TicketWrapper tw = doPreCheckin(store);
              
            FCSUrl url = new FCSUrl();
            url.setUrl(tw.getActionURL());
            url.addParameter(McsBase.resolveFcsParam(JOB_TICKET_PARAM), tw.getExportString());
            url.setMethod("post");
            url.setContentType("multipart/form-data");
            return url;
        } catch (MatrixException me) {
            throw new TVCException(me);
        }
    }

    protected abstract TicketWrapper doPreCheckin(String store) throws MatrixException, TVCException;

    public void checkinEnd(String receipt, String store, String objectId, String format, String fileName,
            boolean unlock, boolean append) throws TVCException {
        if (logger.isDebugEnabled()) {
            logger.debug("Performing 'checkinEnd' [store=" + store + ", objectId=" + objectId
                    + ", format=" + format + ", fileName=" + fileName + ", unlock=" + unlock + ", append=" + append + ", receipt=" + receipt + "]");
        }
        try {
            ArrayList<BusinessObjectProxy> list = new ArrayList<BusinessObjectProxy>(1);
            BusinessObjectProxy bop = new BusinessObjectProxy(objectId, format, fileName, append, unlock);
            list.add(bop);
            // Unlike the two-argument checkinEnd, this one names the object, format and file, and
            // calls Checkin with the receipt, store and single-item list.
            Checkin.doIt(TxManager.getLocalTxContext().getContext(), receipt, store, list);
        } catch (MatrixException me) {
            throw new TVCException(me);
        }
    }

    public boolean isCheckoutEligible(String objectId, String format,
            String fileName) throws TVCException {
        try {
            ArrayList<BusinessObjectProxy> list = new ArrayList<BusinessObjectProxy>(1);
            // Both flags are false because an eligibility check moves no file.
            list.add(new BusinessObjectProxy(objectId, format, fileName, false, false));
            // The hook is declared to throw Exception, which is why Exception is also caught and
            // wrapped below.
            boolean eligible = isCheckoutEligible(list);
            if (logger.isDebugEnabled()) {
                logger.debug("FCS checkout is " + (eligible ? "" : "NOT ")
                        + "eligible [objectId=" + objectId + ", format=" + format + ", fileName=" + fileName + "]");
            }
            return eligible;
        } catch (MatrixException me) {
            throw new TVCException(me);
        } catch (Exception e) {
            throw new TVCException(e);
        }
    }
    
    protected abstract boolean isCheckoutEligible(ArrayList<BusinessObjectProxy> items) throws Exception;

    public FCSUrl getCheckoutURL(String objectId, String format,
            String fileName, boolean lock) throws TVCException {
        if (logger.isDebugEnabled()) {
            logger.debug("About to ask FCS about checkout url [objectId=" + objectId + ", format=" + format + ", fileName=" + fileName + ", lock=" + lock + "]");
        }
        try {
            ArrayList<BusinessObjectProxy> list = new ArrayList<BusinessObjectProxy>(1);
            // The fourth argument is fixed to true, the same slot that carries append on checkin,
            // and lock fills the slot used for unlock.
            BusinessObjectProxy bop = new BusinessObjectProxy(objectId, format, fileName, true, lock);
            list.add(bop);

            TicketWrapper tw = doCheckout(list);
            
            FCSUrl url = new FCSUrl();
            url.setUrl(tw.getActionURL());
            url.addParameter(McsBase.resolveFcsParam(JOB_TICKET_PARAM), tw.getExportString());
            url.setMethod("post");
            // No content type is set for checkout, so the FCSUrl keeps whatever default it has.
            return url;
        } catch (MatrixException me) {
            throw new TVCException(me);
        }
    }
    
    protected abstract TicketWrapper doCheckout(ArrayList<BusinessObjectProxy> items) throws MatrixException, TVCException;
}
