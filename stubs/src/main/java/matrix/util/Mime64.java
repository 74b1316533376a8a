// Stand-in for the ENOVIA Java API class matrix.util.Mime64 (part of the in-process stand-in for the ENOVIA server).
package matrix.util;

/** Base64 (MIME) encoding. */
public class Mime64 {

	public static String encode(byte[] data) {
		return java.util.Base64.getEncoder().encodeToString(data);
	}
}
