// Stand-in for the ENOVIA Java API class matrix.db.ServerVersion (part of the in-process stand-in for the ENOVIA server).
package matrix.db;

import matrix.util.MatrixException;

/** What the server is: here the in-process database of this JVM, reporting version V6R2014x. */
public class ServerVersion {

	public void open(Context ctx) throws MatrixException {
	}

	public void close(Context ctx) throws MatrixException {
	}

	public String getVersion(Context ctx) throws MatrixException {
		return Db.VERSION;
	}

	public String getHost(Context ctx) throws MatrixException {
		return "";
	}

	public String getServerType(Context ctx) throws MatrixException {
		return "in-process";
	}

	public String getUser(Context ctx) throws MatrixException {
		return ctx.getUser();
	}

	public String getDatabaseDriverName(Context ctx) throws MatrixException {
		return "in-memory";
	}

	public String getDatabaseDriverVersion(Context ctx) throws MatrixException {
		return Db.VERSION;
	}

	public String getDatabaseServerName(Context ctx) throws MatrixException {
		return "in-memory";
	}

	public String getDatabaseServerVersion(Context ctx) throws MatrixException {
		return Db.VERSION;
	}
}
