/*
 * Runs the core's programs under TxContextRunner, with programs.mql setting up the admin objects
 * first and programs-tidy.mql removing them afterwards. Each test drives a program the way the
 * core calls it and checks what comes back. That means an MQL command read back through a utility,
 * the reply of the system-user program decoded, or the command-line clients' perform method
 * reached by reflection. The command-line test swaps System.out and System.in for byte streams, so
 * everything those clients print and read stays inside the test.
 */
package com.lantato.tvc.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lantato.tvc.core.db.MQLUtils;
import com.lantato.tvc.core.db.fcs.MCSUrlUtils;
import com.lantato.tvc.core.util.EncrypterDecrypter;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.core.util.cmdline.JPOExecutor;
import com.lantato.tvc.core.util.cmdline.MQLClient;
import com.lantato.tvc.core.util.cmdline.RunMQL;
import com.lantato.tvc.core.util.cmdline.TVCCmdlineClient;
import com.lantato.tvc.core.util.junit.InitScript;
import com.lantato.tvc.core.util.junit.RunAs;
import com.lantato.tvc.core.util.junit.TidyScript;
import com.lantato.tvc.core.util.junit.TxContextRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;

import matrix.db.Context;
import matrix.db.JPO;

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
		// The value is set as an MQL environment variable in the test's transaction, and getMCSUrl
		// must give it back unchanged.
		MQLUtils.mql("set env MX_MCS_URL http://mcs.example.test/enovia");
		assertEquals("http://mcs.example.test/enovia", MCSUrlUtils.getMCSUrl());
	}

	/**
	 * The command and the reading of its answer are those of TVCSystemInitializer.initSystemUser.
	 */
	@Test
	@RunAs(user = "programs-sys", password = "secret")
	public void initSystemUserAnswersTheUserAndItsPassword() throws Exception {
		// The program replies "user|password" with the password encrypted, so splitting on "|"
		// puts the user at index 0 and the encrypted password at index 1. pwd with false turns
		// that back into the plain password that RunAs logged in with.
		String[] result = StringUtils.split(MQLUtils.mql("execute program 'TVCInitSystemUser'").trim(), "|");
		assertEquals("programs-sys", result[0]);
		assertEquals("secret", EncrypterDecrypter.pwd(result[1], false));
	}

	/**
	 * The command-line programs' work, run as their start runs it once the licence step has passed:
	 * perform in the transaction of the system user.
	 */
	@Test
	public void theCommandLineProgramsRunWhatTheyAreGiven() throws Exception {
		// perform is not public, so it is looked up by reflection and opened with setAccessible
		// before it is invoked.
		Method perform = TVCCmdlineClient.class.getDeclaredMethod("perform", String[].class);
		perform.setAccessible(true);
		// The real streams are kept so that the finally block can put them back even when an
		// assertion fails. Otherwise later tests in the same JVM would print into the buffer.
		PrintStream out = System.out;
		InputStream in = System.in;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		// Only MQLClient reads this input, one command per line: it sets a variable, prints it
		// back, and the final quit ends its loop so that perform returns.
		System.setIn(new ByteArrayInputStream("set env CLIENT_VAR typed\nget env CLIENT_VAR\nquit\n".getBytes("UTF-8")));
		try {
			// The cast to Object makes invoke take the String[] as the one argument of perform
			// rather than spreading it as varargs.
			perform.invoke(new RunMQL(), (Object) new String[] { "-mql", "print person programs-sys select name dump" });
			assertEquals("programs-sys", printed.toString("UTF-8").trim());
			// Clearing the buffer means each assertion sees only what the call just before it
			// printed.
			printed.reset();
			// The first select keeps only the child named Washer through its where clause, and the
			// second lists every child. dump with "|" joins all the values, which gives the
			// expected "Washer|Nut|Washer".
			perform.invoke(new RunMQL(), (Object) new String[] { "-mql", "print bus \"Program Part\" Bolt 1 select "
					+ "from[Program Use|to.name==Washer].to.name from[Program Use].to.name dump |" });
			assertEquals("Washer|Nut|Washer", printed.toString("UTF-8").trim());
			printed.reset();
			assertEquals(0, perform.invoke(new MQLClient(), (Object) new String[0]));
			// The printed text is passed as the failure message, so a mismatch shows the whole
			// session. The expected line is the answer to the second command, the value set by the
			// first.
			assertTrue(printed.toString("UTF-8"), printed.toString("UTF-8").contains("MQL (2) - typed\n"));
			// The name leaves off the _mxJPO suffix of the nested class below, so the assertion
			// only passes if the executor finds Echo_mxJPO from it.
			String[] args = { "-jpo", CoreProgramsTest.class.getName() + "$Echo", "-quiet" };
			perform.invoke(new JPOExecutor(), (Object) args);
			// The whole array, options included, must reach mxMain packed and come back out equal
			// element by element.
			assertArrayEquals(args, Echo_mxJPO.received);
		} finally {
			System.setOut(out);
			System.setIn(in);
		}
	}

	/** A program (JPO) that keeps the arguments its mxMain is given, packed as JPOs get an object. */
	public static class Echo_mxJPO {
		/**
		 * The field is static because the executor creates its own instance, and the test can only
		 * reach the result through the class. Nothing clears it between runs.
		 */
		static String[] received;

		/**
		 * A constructor taking a Context and a String[] is the form the executor needs to create
		 * the program; it does no work here.
		 */
		public Echo_mxJPO(Context context, String[] args) {
		}

		public void mxMain(Context context, String[] args) throws Exception {
			// unpackArgs turns the packed argument back into the String[] the executor sent.
			received = (String[]) JPO.unpackArgs(args);
		}
	}
}
