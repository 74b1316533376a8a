/*
 * Runs the MQL command passed as -mql and prints its result; a blank command is skipped and
 * perform returns 0.
 */
package com.lantato.tvc.core.util.cmdline;

import com.lantato.tvc.core.db.MQLUtils;
import com.lantato.tvc.core.util.StringUtils;

public class RunMQL extends TVCCmdlineClient {

	public static void main(String[] args) {
		new RunMQL().start(args);
	}

	@Override
	protected int perform(String[] args) throws Exception {
		String mql = getArg(args, "-mql");
		if (!StringUtils.isOnlyWhitespaceOrEmpty(mql)) {
			System.out.println(MQLUtils.mql(mql));
		}
		return 0;
	}
}
