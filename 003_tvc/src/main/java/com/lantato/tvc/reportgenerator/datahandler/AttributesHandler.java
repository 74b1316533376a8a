/*
 * Report-generator subclass of the core XML attributes handler, adding nothing.
 */
package com.lantato.tvc.reportgenerator.datahandler;

public class AttributesHandler
extends com.lantato.tvc.core.xml.datahandler.AttributesHandler {


}
