package com.lantato.tvc.reportgenerator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lantato.tvc.core.db.MQLUtils;
import com.lantato.tvc.core.db.transaction.TxAction;
import com.lantato.tvc.core.db.transaction.TxManager;
import com.lantato.tvc.core.io.IOUtils;
import com.lantato.tvc.core.util.junit.InitScript;
import com.lantato.tvc.core.util.junit.TVCSystemProperty;
import com.lantato.tvc.core.util.junit.TxContextRunner;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * On the report generator's schema, an agent started with "QueueAgent -queue Q -id A1" creates its
 * queue and runs the job, connected to it, that "Client -report NAME -queue Q" queued there; the job of a report
 * asked for a file is kept, with the report checked in.
 */
@RunWith(TxContextRunner.class)
@InitScript("/com/lantato/tvc/reportgenerator/ReportGeneratorSchema.mql")
@TVCSystemProperty(name = "tvc.core.resourceRootDir", value = "target/test-classes/com/lantato/tvc/reportgenerator")
public class QueueAgentTest {

	@BeforeClass
	public static void data() throws Exception {
		MQLUtils.doPrivilegedMQL(IOUtils.read(QueueAgentTest.class.getResource("structure.mql")));
	}

	@Test
	public void theAgentRunsAJobTheClientQueued() throws Exception {
		Thread agent = new Thread() {
			public void run() {
				try {
					TxManager.doPrivileged(new TxAction<Integer>() {
						public Integer run() throws Exception {
							// The agent serves queue Q as A1. The test polls because the work
							// happens on this thread, not the test's.
							return new QueueAgent().perform(new String[] { "-queue", "Q", "-id", "A1", "-interval", "3000" });
						}
					});
				} catch (Exception e) {
					// A failure here does not fail the test directly. It shows up as the queue or
					// the job never appearing below.
					e.printStackTrace();
				}
			}
		};
		// As a daemon, an agent still running after the test does not keep the JVM alive.
		agent.setDaemon(true);
		agent.start();
		String queue = "";
		// This waits up to 100 × 100 ms = 10 s for the agent to create its queue object.
		for (int i = 0; i < 100 && queue.isEmpty(); i++) {
			Thread.sleep(100);
			queue = MQLUtils.mql("temp query bus \"TVC Queue\" Q * select id dump |").trim();
		}
		assertTrue("the agent creates its queue", !queue.isEmpty());

		String part = MQLUtils.mql("print bus Part P-100 A select id dump").trim();
		// With -nowait the client only queues the job and returns 0. The job itself finishes
		// later, hence the polling that follows.
		assertEquals(0, new Client().perform(new String[] { "-report", "tvc:report/Structure.xml", "-oid", part, "-queue", "Q", "-nowait", "-file", "target/structure.xml" }));

		String job = "";
		// This waits up to 200 × 100 ms = 20 s. Fields are dumped with "|", so "|Done|" matches
		// the job's current state.
		for (int i = 0; i < 200 && !job.contains("|Done|"); i++) {
			Thread.sleep(100);
			job = MQLUtils.mql("temp query bus \"TVC Job\" * * select current attribute[TVC Job Status] format.file.name dump |").trim();
		}
		// format.file.name is the last field. A value ending in ".xml" means the output file was
		// checked into the job.
		assertTrue(job, job.contains("|Done|Completed") && job.endsWith(".xml"));
		// The agent, connected to the job it took (DefaultAgent.onNewJob), is a type the schema lets that relationship start from
		String from = MQLUtils.mql("temp query bus \"TVC Job\" * * select to[TVC Job].from.type dump |")
				+ MQLUtils.mql("print relationship \"TVC Job\" select fromtype dump |");
		// The first query gives the type the job's relationship comes from, and the second the
		// type the schema allows. Both must be TVC Agent.
		assertTrue(from, from.contains("|TVC Agent") && from.trim().endsWith("TVC Agent"));
	}
}
