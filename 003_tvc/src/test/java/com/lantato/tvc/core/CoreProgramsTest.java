package com.lantato.tvc.core;

import static org.junit.Assert.assertEquals;

import com.lantato.tvc.core.db.MQLUtils;
import com.lantato.tvc.core.db.fcs.MCSUrlUtils;
import com.lantato.tvc.core.util.EncrypterDecrypter;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.core.util.junit.InitScript;
import com.lantato.tvc.core.util.junit.RunAs;
import com.lantato.tvc.core.util.junit.TidyScript;
import com.lantato.tvc.core.util.junit.TxContextRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The core's own programs (JPOs), run by name the way the core runs them.
 */
@RunWith(TxContextRunner.class)
@InitScript("programs.mql")
@TidyScript("programs-tidy.mql")
public class CoreProgramsTest {

	@Test
	public void mcsUrlComesFromTheTVCUtilsProgram() throws Exception {
		MQLUtils.mql("set env MX_MCS_URL http://mcs.example.test/enovia");
		assertEquals("http://mcs.example.test/enovia", MCSUrlUtils.getMCSUrl());
	}

	/**
	 * The command and the reading of its answer are those of TVCSystemInitializer.initSystemUser.
	 */
	@Test
	@RunAs(user = "programs-sys", password = "secret")
	public void initSystemUserAnswersTheUserAndItsPassword() throws Exception {
		String[] result = StringUtils.split(MQLUtils.mql("execute program 'TVCInitSystemUser'").trim(), "|");
		assertEquals("programs-sys", result[0]);
		assertEquals("secret", EncrypterDecrypter.pwd(result[1], false));
	}
}
