/*
 * Supplies the same four FCSBase ticket hooks as FCS1061, but calls the FCS entry points without
 * an MCS connection argument. The only inputs are the local transaction context, the store and the
 * item list. Nulls are passed where the shown calls take no value.
 */
package com.lantato.tvc.core.db.fcs.impl;

import com.matrixone.fcs.mcs.CheckinStart;
import com.matrixone.fcs.mcs.Checkout;
import com.matrixone.fcs.mcs.PreCheckin;
import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.transaction.TxManager;

import java.util.ArrayList;

import matrix.db.BusinessObjectProxy;
import matrix.db.TicketWrapper;
import matrix.util.MatrixException;

public class FCSPre1061 extends FCSBase {

    @Override
    protected TicketWrapper doPreCheckin(String store) throws MatrixException, TVCException {
        return PreCheckin.doIt(TxManager.getLocalTxContext().getContext(), store, null, 1);
    }

    @Override
    protected TicketWrapper doCheckinStart(String store, ArrayList<BusinessObjectProxy> items) throws MatrixException, TVCException { 
        // In this call the null comes before the store, whereas FCS1061 passes the store first.
        return CheckinStart.doIt(TxManager.getLocalTxContext().getContext(), null, store, items); 
    }

    @Override
    protected boolean isCheckoutEligible(ArrayList<BusinessObjectProxy> items) throws Exception {
        return Checkout.isEligible(TxManager.getLocalTxContext().getContext(), items);
    }

    @Override
    protected TicketWrapper doCheckout(ArrayList<BusinessObjectProxy> items) throws MatrixException, TVCException {
        return Checkout.doIt(TxManager.getLocalTxContext().getContext(), null, items);
    }
}
