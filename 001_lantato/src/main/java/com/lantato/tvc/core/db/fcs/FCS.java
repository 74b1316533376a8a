/*
 * Interface for file check-in and check-out. It offers eligibility checks, methods returning an
 * FCSUrl for check-in or check-out, and checkinEnd methods that take a ticket together with the
 * object id. FCSImpl.get picks the implementation in use.
 */
package com.lantato.tvc.core.db.fcs;

import com.lantato.tvc.core.TVCException;

public interface FCS {

	/**
	 * Determines if check-in to the business object is possible.
	 */
	public boolean isCheckinEligible(String objectId) throws TVCException;

	public FCSUrl getCheckinURL(String objectId) throws TVCException;

	public FCSUrl getCheckinURL(String objectId, String format, String fileName, String uploadAction, boolean checkedOut, boolean override) throws TVCException;

	public void checkinEnd(String objectId, String format, String fileName, String uploadAction, String ticket, boolean overwrite, boolean unlock) throws TVCException;

	public void checkinEnd(String objectId, String ticket) throws TVCException;

	public boolean isCheckoutEligible(String objectId, String format, String fileName) throws TVCException;

	public FCSUrl getCheckoutURL(String objectId, String format, String fileName, boolean unlockFileAfterDownload) throws TVCException;

}
