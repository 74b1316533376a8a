// Stand-in for the ENOVIA Java API class matrix.db.FcsSupport (part of the in-process stand-in for the ENOVIA server).
package matrix.db;

import com.matrixone.jdl.bosLocationSt;

import matrix.util.MatrixException;

/** The file collaboration server: this database has none, files go in and out through {@link BusinessObject}. */
public class FcsSupport {

	public static String getURL(Context ctx, String servlet, boolean secure, String unused, bosLocationSt location,
			String mcsURL) throws MatrixException {
		throw new MatrixException(Db.NO_FCS);
	}
}
