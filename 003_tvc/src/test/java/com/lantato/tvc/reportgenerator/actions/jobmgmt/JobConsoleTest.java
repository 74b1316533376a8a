package com.lantato.tvc.reportgenerator.actions.jobmgmt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lantato.tvc.core.db.MQLUtils;
import com.lantato.tvc.core.html.io.HtmlWriter;
import com.lantato.tvc.core.html.io.HtmlWriterFactory;
import com.lantato.tvc.core.util.junit.InitScript;
import com.lantato.tvc.core.util.junit.TidyScript;
import com.lantato.tvc.core.util.junit.TxContextRunner;
import com.lantato.tvc.reportgenerator.console.JobInfo.JobState;
import com.lantato.tvc.reportgenerator.console.QueueInfo;

import java.io.StringWriter;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The job console lists the jobs of a queue, each with the state read from its lifecycle state
 * and status.
 */
@RunWith(TxContextRunner.class)
@InitScript("jobs.mql")
@TidyScript("jobs-tidy.mql")
public class JobConsoleTest {

	@Test
	public void listsTheJobsOfAQueue() throws Exception {
		QueueInfo queue = new QueueInfo();
		queue.setObjectId(MQLUtils.mql("print bus \"TVC Queue\" \"Console Queue\" 1 select id dump").trim());
		queue.setName("Console Queue");

		StringWriter out = new StringWriter();
		HtmlWriter w = HtmlWriterFactory.newWriter(out);
		AdminJobConsoleAction.jobsToJS(w, Locale.ENGLISH, "jobs", QueueInfo.getJobs(queue));
		w.finish();

		// One entry per job, keyed by the job name
		Map<String, String> jobs = new HashMap<String, String>();
		for (String entry : out.toString().split("jobs\\.push\\(")) {
			int n = entry.indexOf("n:'");
			if (n != -1) {
				jobs.put(entry.substring(n + 3, entry.indexOf('\'', n + 3)), entry);
			}
		}
		assertEquals(jobs.keySet().toString(), 4, jobs.size());

		assertTrue(jobs.get("Job-1"), jobs.get("Job-1").contains("i:'Parts list'"));
		assertState(JobState.CANCEL_REQUESTED, jobs.get("Job-1"));
		assertState(JobState.FAILED, jobs.get("Job-2"));
		assertTrue(jobs.get("Job-2"), jobs.get("Job-2").contains("f:'Out of paper'"));
		assertState(JobState.CANCELLED, jobs.get("Job-3"));
		assertTrue(jobs.get("Job-3"), jobs.get("Job-3").contains("f:null"));
		assertState(JobState.COMPLETED, jobs.get("Job-4"));
	}

	private static void assertState(JobState state, String entry) {
		assertTrue(state + " in " + entry, entry.contains("s:{i:" + state.ordinal() + ","));
	}
}
