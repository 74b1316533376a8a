/*
 * Names of the HTTP request parameters the report generator reads, added to the shared core
 * parameter names inherited from the parent interface.
 */
package com.lantato.tvc.reportgenerator.util;

public interface RequestParameters extends com.lantato.tvc.core.util.RequestParameters
{
	public static final String TICKET_PARAM			= "ticket";
	public static final String HEIGHT_PARAM 		= "height";
	public static final String WIDTH_PARAM 			= "width";
	public static final String REPORT_DEF_PARAM		= "reportDefinition";
	public static final String OPEN_POPUP_PARAM		= "openPopup";
	public static final String VALIDATE_PARAM		= "validate";
	public static final String SKIP_CHECK_OID_PARAM = "skipObjectIdParam";
	public static final String GLOBAL_PARAM			= "global";
}
