// Stand-in for the ENOVIA Java API class matrix.db.JPOSupport (part of the in-process stand-in for the ENOVIA server).
package matrix.db;

/** Tells whether the calling thread runs a program (JPO). */
public class JPOSupport {

	static final ThreadLocal<Boolean> JPO_THREAD = new ThreadLocal<Boolean>();

	public static boolean isJPOThread() {
		return JPO_THREAD.get() != null;
	}
}
