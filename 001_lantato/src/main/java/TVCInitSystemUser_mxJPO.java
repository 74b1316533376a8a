import com.lantato.tvc.core.util.EncrypterDecrypter;

import matrix.db.Context;

/**
 * The core's program (JPO) TVCInitSystemUser, which the system start runs when no system user is
 * configured (see {@link com.lantato.tvc.core.TVCSystemInitializer}).
 */
public class TVCInitSystemUser_mxJPO {

	public TVCInitSystemUser_mxJPO(Context context, String[] args) {
	}

	/**
	 * Answers "user|password" for the user the program runs as, the password encrypted as the
	 * system start decrypts it.
	 */
	public String mxMain(Context context, String[] args) throws Exception {
		// The user and password are joined by "|", so a user name that contains "|" cannot be
		// split back apart.
		return context.getUser() + "|" + EncrypterDecrypter.pwd(context.getPassword(), true);
	}
}
