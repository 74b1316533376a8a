/*
 * Report-generator subclass of the core XML files handler, adding nothing.
 */
package com.lantato.tvc.reportgenerator.datahandler;

public class FilesHandler
extends com.lantato.tvc.core.xml.datahandler.FilesHandler {

}
