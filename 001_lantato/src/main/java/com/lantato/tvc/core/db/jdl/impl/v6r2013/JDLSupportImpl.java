/*
 * Reports which low-level support is available. MQL is never offered. A select helper is offered
 * only when bosInterface has a four-argument getSelectBusinessObjectData, which is the call
 * DataSelectHelperImpl makes.
 */
package com.lantato.tvc.core.db.jdl.impl.v6r2013;

import com.lantato.tvc.core.db.jdl.DataSelectHelper;
import com.lantato.tvc.core.db.jdl.JDLSupport;
import com.lantato.tvc.core.db.jdl.MQL;
import com.lantato.tvc.core.util.ObjectUtils;

/**
 * Provides data-select support when the four-argument
 * bosInterface#getSelectBusinessObjectData is available. MQL-calls are not
 * supported.
 */
public class JDLSupportImpl implements JDLSupport {

    public JDLSupportImpl() {
        super();
    }

    @Override
    public MQL getMQLSupport() {
        return null; //No MQL-support
    }

    @Override
    public DataSelectHelper getSelectHelper() {

        // The reflective check runs on every call, and each successful call returns a new helper.
        // Null is returned when the method is absent.
        if (ObjectUtils.isHavingMethodWithArgCount("com.matrixone.jdl.bosInterface",
                            "getSelectBusinessObjectData", 4)) {
            return new DataSelectHelperImpl();
        }

        return null;
    }

}
