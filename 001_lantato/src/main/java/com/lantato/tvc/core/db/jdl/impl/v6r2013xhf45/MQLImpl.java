/*
 * Supplies the version-specific hooks MQLBase needs. It runs a command with the three-argument
 * executeCmd and reads the result or error field of the returned struct through MQLBase's static
 * helpers.
 */
package com.lantato.tvc.core.db.jdl.impl.v6r2013xhf45;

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

        // Only the result field is enumerated; errors are not part of the enumeration.
        return MQLBase.toEnumeration(result.results_2, delim);
    }

    @Override
    protected String toString(bosMQLResultSt result, boolean errors) {
        
        // The errors flag selects the error field instead of the result field before conversion.
        return MQLBase.toString(errors ? result.errors_2 : result.results_2);
    }

    @Override
    protected bosMQLResultSt exec(bosMQLCommand m, MatrixSession ms,
            String command) throws Exception {

        return m.executeCmd(ms, command, false);
    }

}
