package com.lantato.tvc.reportgenerator.actions.jobmgmt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lantato.tvc.core.TVCException;

import com.lantato.tvc.core.db.MQLUtils;
import com.lantato.tvc.core.html.io.HtmlWriter;
import com.lantato.tvc.core.html.io.HtmlWriterFactory;
import com.lantato.tvc.core.io.IOUtils;
import com.lantato.tvc.core.util.junit.InitScript;
import com.lantato.tvc.core.util.junit.TidyScript;
import com.lantato.tvc.core.util.junit.TxContextRunner;
import com.lantato.tvc.reportgenerator.console.AdminConsoleServices;
import com.lantato.tvc.reportgenerator.console.JobInfo.JobState;
import com.lantato.tvc.reportgenerator.console.QueueInfo;

import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.xml.sax.InputSource;

/**
 * The job console lists the jobs of a queue, each with the state read from its lifecycle state
 * and status, in well-formed markup; an object that is not a queue gets the console's own answer.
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
	public void listsTheJobsOfAQueue() throws Exception {
		QueueInfo queue = new QueueInfo();
		queue.setObjectId(queueId());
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

	@Test
	public void theJobsTableIsWellFormed() throws Exception {
		HttpServletRequest req = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { HttpServletRequest.class }, new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						Class<?> t = method.getReturnType();
						return t == String.class ? "" : t == boolean.class ? false : t == int.class ? (Object) 0 : null;
					}
				});
		StringWriter out = new StringWriter();
		HtmlWriter w = HtmlWriterFactory.newWriter(out);
		AdminJobConsoleAction.renderJobsTable(req, w, Locale.ENGLISH, queueId());
		w.finish();
		DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader("<div>" + out + "</div>")));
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
		assertEquals(-1, new AdminConsoleServices().runCleanUp(part));
	}

	private static String queueId() throws Exception {
		return MQLUtils.mql("print bus \"TVC Queue\" \"Console Queue\" 1 select id dump").trim();
	}
}
