/*
 * Command-line entry point that invokes one method of the JPO named by -jpo, passing the whole
 * argument array through. It exits with status 1 when -jpo is blank, and uses mxMain when -method
 * is blank.
 */
package com.lantato.tvc.core.util.cmdline;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.jpo.JPOUtils;
import com.lantato.tvc.core.util.StringUtils;

public class JPOExecutor extends TVCCmdlineClient {

	public static void main(String[] args) {
		new JPOExecutor().start(args);
	}

	@Override
	protected int perform(String[] args) throws TVCException {
		String jpo = getArg(args, "-jpo", null);
		String method = getArg(args, "-method", null);
		if (StringUtils.isOnlyWhitespaceOrEmpty(jpo)) {
			System.err.println("No JPO specified (-jpo)");
			return 1;
		}
		if (StringUtils.isOnlyWhitespaceOrEmpty(method)) {
			method = "mxMain";
		}
		JPOUtils.invoke(jpo, method, args, Void.class);
		return 0;
	}
}
