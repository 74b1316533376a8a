/*
 * Script bindings preloaded with a shared logger under "logger" and, when TxManager reports one is
 * available, its local transaction context under "ctx".
 */
package com.lantato.tvc.core.script.actions;

import com.lantato.tvc.core.db.transaction.TxManager;
import com.lantato.tvc.log4j.Logger;

import javax.script.SimpleBindings;

public class ScriptBindings extends SimpleBindings
{
    private static final Logger logger = Logger.getLogger("com.lantato.tvc.java6.Script");

    public ScriptBindings()
    {
        put("logger", logger);
        if (TxManager.available())
        {
            put("ctx", TxManager.getLocalTxContext());
        }
    }

}
