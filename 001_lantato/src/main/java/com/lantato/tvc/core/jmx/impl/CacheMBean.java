/*
 * The management interface that Cache implements and that its StdMBean annotation names.
 */
package com.lantato.tvc.core.jmx.impl;

public interface CacheMBean
{
    void clearCacheForPerson(String userId);

    void clearCache();
}
