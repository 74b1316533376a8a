import matrix.db.Context;
import matrix.db.Environment;

/**
 * The core's program (JPO) TVCUtils, which {@link com.lantato.tvc.core.db.fcs.MCSUrlUtils} runs by
 * name to learn the URL of the MCS.
 */
public class TVCUtils_mxJPO {

	/**
	 * Every program is built with a context and arguments; this one keeps neither.
	 */
	public TVCUtils_mxJPO(Context context, String[] args) {
	}

	/**
	 * The server's MX_MCS_URL setting, "" when it has none.
	 */
	public String getMCSUrl(Context context, String[] args) throws Exception {
		return Environment.getValue(context, "MX_MCS_URL");
	}
}
