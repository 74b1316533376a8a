// Stand-in for the ENOVIA Java API class matrix.db.MQLCommand (part of the in-process stand-in for the ENOVIA server).
package matrix.db;

import matrix.util.MatrixException;

/** Runs MQL commands on the database (see {@link Db} for the commands understood). */
public class MQLCommand {

	private String result = "";
	private String error = "";

	public void open(Context ctx) throws MatrixException {
	}

	public void close(Context ctx) throws MatrixException {
	}

	/** Runs the command; false when it failed, {@link #getError()} then tells why. */
	public boolean executeCommand(Context ctx, String command) throws MatrixException {
		try {
			result = Db.get().mql(ctx, command);
			error = "";
			return true;
		} catch (MatrixException e) {
			result = "";
			error = e.getMessage();
			return false;
		}
	}

	public String getResult() {
		return result;
	}

	public String getError() {
		return error;
	}
}
