/*
 * Offers an MQL helper only when bosMQLCommand has a three-argument executeCmd, which is the call
 * MQLImpl in this package makes. A select helper is never offered.
 */
package com.lantato.tvc.core.db.jdl.impl.v6r2013xhf45;

import com.lantato.tvc.core.db.jdl.DataSelectHelper;
import com.lantato.tvc.core.db.jdl.JDLSupport;
import com.lantato.tvc.core.db.jdl.MQL;
import com.lantato.tvc.core.util.ObjectUtils;

/**
 * Provides MQL support when the three-argument bosMQLCommand#executeCmd is
 * available. Data-select is not supported.
 */
public class JDLSupportImpl implements JDLSupport {

    public JDLSupportImpl() {
        super();
    }

    @Override
    public MQL getMQLSupport() {

        // Each call returns a new MQLImpl, or null when the three-argument method is absent.
        if (ObjectUtils.isHavingMethodWithArgCount("com.matrixone.jdl.bosMQLCommand",
                "executeCmd", 3)) {

            return new MQLImpl();
        }

        return null;
    }

    @Override
    public DataSelectHelper getSelectHelper() {

        return null; //No select-support
    }

}
