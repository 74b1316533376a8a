/*
 * Runs a data select for a list of business-object or relationship ids. It goes through the
 * low-level bosInterface of the context bound to the local transaction and wraps the raw result in
 * the DataSelectList implementation from the older package. Only the select call is overridden
 * here; everything else is inherited from the superclass.
 */
package com.lantato.tvc.core.db.jdl.impl.v6r2013;

import com.matrixone.jdl.MatrixSession;
import com.matrixone.jdl.bosInterface;
import com.matrixone.jdl.bosSelectObjectsDataSt;
import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.jdl.DataSelectList;
import com.lantato.tvc.core.db.jdl.impl.v6r2012.DataSelectListImpl;
import com.lantato.tvc.core.db.transaction.TxManager;

import matrix.db.Context;

public class DataSelectHelperImpl extends
        com.lantato.tvc.core.db.jdl.impl.v6r2012.DataSelectHelperImpl {

    @Override
    protected DataSelectList doSelectImpl(String[] ids,
            String[] statements, boolean businessObjectSelect)
            throws TVCException {

        bosSelectObjectsDataSt result;
        try {
            // The context is taken from the local transaction. Any exception from here or from the
            // select calls is rethrown as a TVCException.
            Context ctx = TxManager.getLocalTxContext().getContext();
            bosInterface inter = ctx.getInterface();
            MatrixSession session = ctx.getSession();

            // The flag picks the select call. Both calls are the four-argument form whose presence
            // JDLSupportImpl checks before handing out this helper.
            if (businessObjectSelect) {
                result = inter.getSelectBusinessObjectData(session, ids,
                        statements, true);
            } else {
                result = inter.getSelectRelationshipData(session, ids,
                        statements, true);
            }
        } catch (Exception e) {
            // Keeps the cause's message and chains the cause itself.
            throw new TVCException(e.getMessage(), e);
        }

        return new DataSelectListImpl(result);
    }

}
