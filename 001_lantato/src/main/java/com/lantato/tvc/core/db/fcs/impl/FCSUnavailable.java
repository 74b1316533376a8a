/*
 * Stands in for the FCS interface when file transfer cannot be used. Both eligibility checks
 * always answer false. Every other operation throws UnsupportedOperationException, so callers that
 * check eligibility first never reach the throwing methods. No state is held.
 */
package com.lantato.tvc.core.db.fcs.impl;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.fcs.FCS;
import com.lantato.tvc.core.db.fcs.FCSUrl;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public final class FCSUnavailable implements FCS {

    @Override
    public void checkinEnd(String receipt, String store, String objectId, String format, String fileName,
            boolean unlock, boolean append) throws TVCException {
        throw new UnsupportedOperationException();
    }

    public void checkinEnd(String receipt, String store) throws TVCException {
        throw new UnsupportedOperationException();
    }

    public FCSUrl getCheckinURL(String store) throws TVCException {
        throw new UnsupportedOperationException();
    }

    public FCSUrl getCheckinURL(String store, String objectId, String format, String fileName,
            boolean unlock, boolean append) throws TVCException {
        throw new UnsupportedOperationException();
    }

    /**
     * This overload takes the servlet request and response and is not provided by FCSBase; here it
     * throws like the other operations.
     */
    public FCSUrl getCheckoutURL(HttpServletRequest request,
            HttpServletResponse response, String objectId, String format,
            String fileName, boolean lock) throws TVCException {
        throw new UnsupportedOperationException();
    }

    public FCSUrl getCheckoutURL(String objectId, String format,
            String fileName, boolean lock) throws TVCException {
        throw new UnsupportedOperationException();
    }

    /**
     * Returning false instead of throwing lets callers use this check to choose another transfer
     * path.
     */
    public boolean isCheckinEligible(String store) throws TVCException {
        return false;
    }

    public boolean isCheckoutEligible(String objectId, String format,
            String fileName) throws TVCException {
        return false;
    }

}
