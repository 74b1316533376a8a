/*
 * Report-generator subclass of the core XML basics handler, adding nothing.
 */
package com.lantato.tvc.reportgenerator.datahandler;

public class BasicsHandler
extends com.lantato.tvc.core.xml.datahandler.BasicsHandler {

}
