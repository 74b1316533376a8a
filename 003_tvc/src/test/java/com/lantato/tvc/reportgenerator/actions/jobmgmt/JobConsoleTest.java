/*
 * Runs jobs.mql once, with privileges, to create the data the tests look up by name: the Console
 * Queue, its jobs, the Console Agent and part P-1. It then calls QueueInfo and
 * AdminConsoleServices on those objects. The queue's jobs are gathered by name with their state
 * and failure. The console's services are tried on job Job-5, on the queue and on a part that is
 * neither.
 */
package com.lantato.tvc.reportgenerator.actions.jobmgmt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.MQLUtils;
import com.lantato.tvc.core.io.IOUtils;
import com.lantato.tvc.core.util.junit.InitScript;
import com.lantato.tvc.core.util.junit.TidyScript;
import com.lantato.tvc.core.util.junit.TxContextRunner;
import com.lantato.tvc.reportgenerator.console.AdminConsoleServices;
import com.lantato.tvc.reportgenerator.console.JobInfo;
import com.lantato.tvc.reportgenerator.console.QueueInfo;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The job console's jobs of a queue, each with the state read from its lifecycle state and status; an
 * object that is not a queue gets the console's own answer.
 */
@RunWith(TxContextRunner.class)
@InitScript("/com/lantato/tvc/reportgenerator/ReportGeneratorSchema.mql")
@TidyScript("jobs-tidy.mql")
public class JobConsoleTest {

	@BeforeClass
	public static void data() throws Exception {
		MQLUtils.doPrivilegedMQL(IOUtils.read(JobConsoleTest.class.getResource("jobs.mql")));
	}

	@Test
	public void eachJobTakesItsStateFromItsLifecycleAndStatus() throws Exception {
		QueueInfo queue = new QueueInfo();
		queue.setObjectId(queueId());
		// A TreeMap sorts entries by job name, so the expected string does not depend on the order
		// in which getJobs returns the jobs.
		Map<String, String> jobs = new TreeMap<String, String>();
		for (Iterator<JobInfo> i = QueueInfo.getJobs(queue); i.hasNext();) {
			JobInfo job = i.next();
			jobs.put(job.getName(), job.getState() + " " + job.getFailure());
		}
		// Each value is the state followed by the failure text, which is null for every job but
		// the failed one.
		assertEquals("{Job-1=CANCEL_REQUESTED null, Job-2=FAILED Out of paper, Job-3=CANCELLED null, Job-4=COMPLETED null}",
				jobs.toString());
	}

	@Test
	public void anObjectThatIsNotAQueueGetsTheConsolesAnswer() throws Exception {
		String part = MQLUtils.mql("print bus Part P-1 A select id dump").trim();
		try {
			QueueInfo.getQueueInfo(part);
			fail();
		} catch (TVCException e) {
			assertEquals("The queue 'P-1' does not exist!", e.getMessage());
		}
		// runCleanUp answers -1 for the part instead of throwing as getQueueInfo does.
		assertEquals(-1, new AdminConsoleServices().runCleanUp(part));
	}

	/** The console's services on a job (Job-5) and on the queue's agent, and on an object that is neither. */
	@Test
	public void theConsoleCancelsAndDeletesAJobAndStopsTheQueuesAgents() throws Exception {
		AdminConsoleServices console = new AdminConsoleServices();
		String job = MQLUtils.mql("print bus \"TVC Job\" Job-5 1 select id dump").trim();
		String part = MQLUtils.mql("print bus Part P-1 A select id dump").trim();
		// Both calls must answer false for the part; if cancelJob answered true, deleteJob would
		// not run, and the assertion would fail anyway.
		assertFalse(console.cancelJob(part) || console.deleteJob(part));
		assertTrue(console.cancelJob(job));
		// Cancelling sets the job's TVC Cancel Requested attribute to TRUE; deleting then removes
		// the job, so a query for Job-5 finds nothing.
		assertEquals("TRUE", MQLUtils.mql("print bus " + job + " select attribute[TVC Cancel Requested] dump").trim());
		assertTrue(console.deleteJob(job));
		assertEquals("", MQLUtils.mql("temp query bus \"TVC Job\" Job-5 * select id dump").trim());
		// stopAgents answers how many agents were asked to stop: one for the queue, whose agent
		// gets its stop request attribute set, and none for the part.
		assertEquals(1, console.stopAgents(queueId()));
		assertEquals("TRUE", MQLUtils.mql("print bus \"TVC Agent\" \"Console Agent\" 1 select attribute[TVC Agent Stop Request] dump").trim());
		assertEquals(0, console.stopAgents(part));
	}

	private static String queueId() throws Exception {
		// Looks up revision 1 of the TVC Queue named Console Queue by type, name and revision.
		return MQLUtils.mql("print bus \"TVC Queue\" \"Console Queue\" 1 select id dump").trim();
	}
}
