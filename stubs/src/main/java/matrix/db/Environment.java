// Stand-in for the ENOVIA Java API class matrix.db.Environment (part of the in-process stand-in for the ENOVIA server).
package matrix.db;

import matrix.util.MatrixException;

/** The environment variables of the session (set with "set env" MQL). */
public class Environment {

	/** The variable's value, "" when it is not set. */
	public static String getValue(Context ctx, String name) throws MatrixException {
		return Db.get().mql(ctx, "get env \"" + name.replace("\"", "\\\"") + "\"");
	}
}
