// Stand-in for the ENOVIA Java API class matrix.util.MatrixException (part of the in-process stand-in for the ENOVIA server).
package matrix.util;

/** Error reported by the database. */
public class MatrixException extends Exception {

	private static final long serialVersionUID = 1L;

	public MatrixException() {
	}

	public MatrixException(String message) {
		super(message);
	}
}
