// Stand-in for the ENOVIA Java API class com.matrixone.jdl.bosMQLCommand (part of the in-process stand-in for the ENOVIA server).
package com.matrixone.jdl;

import matrix.db.Context;
import matrix.db.MQLCommand;
import matrix.util.MatrixException;

/** Low-level MQL command, run through {@link MQLCommand} on the context it was allocated for. */
public class bosMQLCommand {

	private final Context ctx;

	bosMQLCommand(Context ctx) {
		this.ctx = ctx;
	}

	public bosMQLResultSt executeCmd(MatrixSession session, String command) throws MatrixException {
		MQLCommand mql = new MQLCommand();
		bosMQLResultSt result = new bosMQLResultSt();
		result.status = mql.executeCommand(ctx, command) ? 1 : 0;
		result.results_2 = new String[] { mql.getResult() };
		result.errors_2 = new String[] { mql.getError() };
		result.results = new bosStringSt[] { new bosStringSt(mql.getResult()) };
		result.errors = new bosStringSt[] { new bosStringSt(mql.getError()) };
		return result;
	}

	public bosMQLResultSt executeCmd(MatrixSession session, String command, boolean unused) throws MatrixException {
		return executeCmd(session, command);
	}

	public bosMQLResultSt executeCmd(MatrixSession session, String command, boolean unused1, boolean unused2,
			boolean unused3) throws MatrixException {
		return executeCmd(session, command);
	}
}
