/*
 * Supplies the same MQLBase hooks as the three-argument variant. The difference is that commands
 * run through the five-argument executeCmd, with every flag passed as false.
 */
package com.lantato.tvc.core.db.jdl.impl.v6r2014x;

import com.matrixone.jdl.MatrixSession;
import com.matrixone.jdl.bosMQLCommand;
import com.matrixone.jdl.bosMQLResultSt;
import com.lantato.tvc.core.db.jdl.impl.MQLBase;

import java.util.Enumeration;

public class MQLImpl extends MQLBase {

    public MQLImpl() {
    }

    @Override
    protected Enumeration<String> toEnumeration(bosMQLResultSt result,
            String delim) {

        // Only the result field is enumerated; errors are never included.
        return MQLBase.toEnumeration(result.results_2, delim);
    }

    @Override
    protected String toString(bosMQLResultSt result, boolean errors) {
        // The errors flag chooses the error field over the result field.
        return MQLBase.toString(errors ? result.errors_2 : result.results_2);
    }

    @Override
    protected bosMQLResultSt exec(bosMQLCommand m, MatrixSession ms,
            String command) throws Exception {

        return m.executeCmd(ms, command, false, false, false);
    }

}
