/*
 * Supplies the four ticket hooks of FCSBase by calling the FCS checkin, checkout and pre-checkin
 * entry points with the local transaction context plus an MCS URL from MCSUrlUtils. Each hook
 * looks the URL up again on every call through getContextConnect. That method logs any lookup
 * failure and returns null, so the FCS call still runs and receives null as its connection
 * argument.
 */
package com.lantato.tvc.core.db.fcs.impl;

import com.matrixone.fcs.mcs.CheckinStart;
import com.matrixone.fcs.mcs.Checkout;
import com.matrixone.fcs.mcs.PreCheckin;
import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.fcs.MCSUrlUtils;
import com.lantato.tvc.core.db.transaction.TxManager;
import com.lantato.tvc.log4j.Logger;

import java.util.ArrayList;

import matrix.db.BusinessObjectProxy;
import matrix.db.TicketWrapper;
import matrix.util.MatrixException;

public class FCS1061 extends FCSBase {
    private static final Logger logger = Logger.getLogger(FCS1061.class);

    @Override
    protected TicketWrapper doCheckinStart(String store, ArrayList<BusinessObjectProxy> items) throws MatrixException, TVCException {
        return CheckinStart.doIt(TxManager.getLocalTxContext().getContext(), getContextConnect(), store, null, items); 
    }

    @Override
    protected TicketWrapper doCheckout(ArrayList<BusinessObjectProxy> items) throws MatrixException, TVCException {
        return Checkout.doIt(TxManager.getLocalTxContext().getContext(), getContextConnect(), null, items);
    }

    @Override
    protected TicketWrapper doPreCheckin(String store) throws MatrixException, TVCException {
        return PreCheckin.doIt(TxManager.getLocalTxContext().getContext(), store, null, getContextConnect(), 1);
    }

    @Override
    protected boolean isCheckoutEligible(ArrayList<BusinessObjectProxy> items) throws Exception {
        return Checkout.isEligible(TxManager.getLocalTxContext().getContext(), null, items);
    }
    
    /**
     * Returns the MCS URL, or null after logging the error when the lookup throws, so callers
     * never see the exception.
     */
    protected String getContextConnect() {
        try {
            return MCSUrlUtils.getMCSUrl();            
        } catch (Exception e) {
            logger.error(e,e);
        }
        return null;
    }
}
