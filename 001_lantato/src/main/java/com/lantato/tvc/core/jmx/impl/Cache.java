/*
 * Exposes cache clearing as JMX operations: one drops the cached PersonInfo data for a single user
 * id, the other calls ObjectCache.clearAll. The annotations give the MBean its display name and
 * describe its parameter.
 */
package com.lantato.tvc.core.jmx.impl;

import com.lantato.tvc.core.db.model.PersonInfo;
import com.lantato.tvc.core.jmx.MBeanName;
import com.lantato.tvc.core.jmx.MBeanParamDescription;
import com.lantato.tvc.core.jmx.MBeanParamName;
import com.lantato.tvc.core.jmx.StdMBean;
import com.lantato.tvc.core.util.ObjectCache;

@MBeanName("Cache")
@StdMBean(CacheMBean.class)
public class Cache implements CacheMBean
{
    @Override
    @MBeanParamDescription("Name of an ENOVIA user")
    @MBeanParamName("userId")
    public void clearCacheForPerson(String userId) {
        PersonInfo.clearCacheForPerson(userId);
    }
    
    @Override
    public void clearCache() {
        ObjectCache.clearAll();
    }
}
