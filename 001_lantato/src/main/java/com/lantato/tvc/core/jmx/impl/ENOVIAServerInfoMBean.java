/*
 * The getter-only interface that ENOVIAServerInfo implements; every value it declares is a String.
 */
package com.lantato.tvc.core.jmx.impl;

public interface ENOVIAServerInfoMBean
{
    String getMatrixVersion();
    
    String getAEFVersion();
    
    String getHost();
    
    String getServerType();
    
    String getVersion();
    
    String getDBUser();
    
    String getDBDriver();
    
    String getDBDriverVersion();
    
    String getDBServerName();
    
    String getDBServerVersion();
}
