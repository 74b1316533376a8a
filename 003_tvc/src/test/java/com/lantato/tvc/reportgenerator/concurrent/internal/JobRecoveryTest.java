package com.lantato.tvc.reportgenerator.concurrent.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lantato.tvc.core.db.aef.env.Environment;
import com.lantato.tvc.core.util.junit.TVCSystemProperty;
import com.lantato.tvc.core.util.junit.TxContextRunner;
import com.lantato.tvc.reportgenerator.DataExtractor;
import com.lantato.tvc.reportgenerator.DataExtractorCtx;
import com.lantato.tvc.reportgenerator.impl.CustomReport;

import java.io.File;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;

/**
 * A job queued before a restart is run after it: the first JVM dies while the job runs, the
 * second recovers the job from the queue's serialized data at start and runs it to its output
 * file.
 */
public class JobRecoveryTest {

	private static final String DIR = "target/recovery";

	@Test
	public void aJobQueuedBeforeARestartIsRunAfterIt() throws Exception {
		File output = new File(DIR, "recovered.txt");
		// A file left over from an earlier run would make the check after the first JVM
		// meaningless.
		output.delete();
		// The first run goes in a separate JVM with the same classpath, through JUnitCore's main.
		// Only there is recovery.crash set.
		Process first = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-Drecovery.crash=true", "-cp", System.getProperty("java.class.path"), JUnitCore.class.getName(),
				BeforeRestart.class.getName()).inheritIO().start();
		// Exit status 3 comes from halt(3) in extract. halt skips shutdown hooks, so the job is
		// still queued when the JVM ends.
		assertEquals("the first JVM dies in the job", 3, first.waitFor());
		assertTrue(!output.exists());

		// The second run is in this JVM, without recovery.crash, so the recovered job writes its
		// output.
		Result second = JUnitCore.runClasses(AfterRestart.class);
		assertTrue(second.getFailures().toString(), second.wasSuccessful());
	}

	@RunWith(TxContextRunner.class)
	@TVCSystemProperty(name = "tvc.core.tempDir", value = DIR)
	public static class BeforeRestart {
		@Test
		public void queuesTheJob() throws Exception {
			CrashingReport report = new CrashingReport();
			report.init(new Environment(Locale.ENGLISH), null);
			// In the first JVM this never returns, because extract halts the JVM.
			report.createReport().waitForCompletion();
		}
	}

	@RunWith(TxContextRunner.class)
	@TVCSystemProperty(name = "tvc.core.tempDir", value = DIR)
	public static class AfterRestart {
		@Test
		public void runsTheRecoveredJob() throws Exception {
			File output = new File(DIR, "recovered.txt");
			// This waits up to 100 × 100 ms = 10 s for the recovered job to write its file.
			for (int i = 0; i < 100 && output.length() == 0; i++) {
				Thread.sleep(100);
			}
			// Exactly one job is processed, and it is the recovered one. Nothing new was queued in
			// this run.
			assertEquals(1, DefaultQueue.getInstance().getProcessedCount());
			assertEquals("recovered", com.lantato.tvc.core.io.IOUtils.read(output.toURI().toURL()));
		}
	}

	/** Writes its output file, or ends the JVM in its first run. */
	public static class CrashingReport extends CustomReport implements DataExtractor {

		private static final long serialVersionUID = 1L;

		public CrashingReport() {
			// The output is stored in DIR as recovered.txt, the file that both tests check.
			getSettings().setSetting("outputHandlers", "fileStore");
			getSettings().setSetting("fileStore.directory", DIR);
			getSettings().setSetting("fileStore.fileName", "recovered.txt");
		}

		@Override
		public DataExtractor getDataExtractor() {
			return this;
		}

		public void extract(DataExtractorCtx ctx) throws java.io.IOException {
			// Boolean.getBoolean reads the system property, which only the first JVM gets.
			if (Boolean.getBoolean("recovery.crash")) {
				Runtime.getRuntime().halt(3);
			}
			ctx.getOutputStream().write("recovered".getBytes("UTF-8"));
		}
	}
}
