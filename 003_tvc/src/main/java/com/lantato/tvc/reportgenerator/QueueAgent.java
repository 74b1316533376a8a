/*
 * Command-line entry point that either runs a report queue agent or performs one administrative
 * action on a named queue. main passes the arguments to the inherited start, which calls perform.
 * perform requires -queue, runs the first matching action switch, and otherwise builds a
 * ReportQueuePoller bound to an agent and starts it. The action paths look the queue up through
 * getQueue, which ends the process when the queue is missing, while the start path creates the
 * queue if needed. Cleanup and validation walk the queue's old jobs through a JobProcessorAdapter
 * callback and count them in a shared one-element array.
 */
package com.lantato.tvc.reportgenerator;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.BusinessObjectUtils;
import com.lantato.tvc.core.db.DateUtils;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.core.util.cmdline.TVCCmdlineClient;
import com.lantato.tvc.reportgenerator.concurrent.QueueStats;
import com.lantato.tvc.reportgenerator.concurrent.impl.DefaultAgent;
import com.lantato.tvc.reportgenerator.concurrent.impl.JobProcessorAdapter;
import com.lantato.tvc.reportgenerator.concurrent.impl.QueuePoller;
import com.lantato.tvc.reportgenerator.concurrent.impl.ReportQueue;
import com.lantato.tvc.reportgenerator.concurrent.impl.ReportQueueManager;
import com.lantato.tvc.reportgenerator.concurrent.impl.ReportQueuePoller;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Command line tool to start a queue agent process. 
 */
public class QueueAgent extends TVCCmdlineClient {

	/**
	 * Creates a new instance of this class.
	 */
	public QueueAgent() {
		super(true);
	}
	
	/**
	 * Bootstrap method.
	 * @param args Arguments.
	 */
	public static void main(String[] args) {
		new QueueAgent().start(args);
	}
	
	@Override
	protected void showCustomUsage() {
		printArg("-queue", "The name of the queue, which this agent will bind to [REQUIRED]");
		printArg("-id", "An identifier (string), which gives this agent a unique name [OPTIONAL]");
		printArg("-threads","The number of threads this agent will use (default: 5)");
		printArg("-exclusive", "If present, this agent is assumed to have exclusive rights to the queue (default: false)\nA queue could have several agents. In such case, you should" +
									   "NOT use this flag.");
		printArg("-cleanup", "Deletes job that are completed, and older than the configured 'keep time' of this queue and then terminates.");
		printArg("-deleteJobs", "Deletes all waiting jobs for this queue, and then terminates.");
		printArg("-status","Prints out the status of the queue and then terminates");
		printArg("-stop","Requests all agents connected to this queue to stop. The agents will terminate when all ongoing jobs are completed.");
		printArg("-stopagent","Requests a specific agent to stop.The agent will terminate when all ongoing jobs are completed.");
		printArg("-validatecleanup","Performs a validation of what jobs that will be deleted when using the -cleanup switch");

	}
	
	@Override
	protected int perform(String[] args) throws Exception {
		// -queue is checked before any switch, so even -stopagent, which only uses -id, shows
		// usage and returns 1 without it.
		String queueName = getArg(args,"-queue");
		if (StringUtils.isOnlyWhitespaceOrEmpty(queueName)) {
			showUsage();
			return 1;
		}
		
		// Switches are tested in this order and only the first one present runs; e.g. passing both
		// -status and -cleanup only prints statistics.
		if (hasArg(args, "-deleteJobs")) {
			deleteJobs(getQueue(queueName));
		} else if (hasArg(args, "-status")) {
			printStats(getQueue(queueName));
		} else if (hasArg(args, "-cleanup")) {
			cleanUp(getQueue(queueName));
		} else if (hasArg(args, "-stop")) {
			stopAgents(getQueue(queueName));
		} else if (hasArg(args,"-stopagent")) {
			return stopAgent(DefaultAgent.getInstance(getArg(args, "-id")));
		} else if (hasArg(args, "-validatecleanup")) {
			validateCleanup(getQueue(queueName));
		} else {
			// With no action switch the agent is started. -interval (default -1) and -quiet are
			// read here although the usage text does not list them.
			return startQueue(ReportQueueManager.ensureQueueCreated(queueName),
					getArg(args, "-id"), 
					getIntArg(args, "-threads", 5), 
					hasArg(args, "-exclusive"), 
					getIntArg(args, "-interval", -1), 
					!hasArg(args, "-quiet"));
		}
		return 0;
	}
	
	
	/**
	 * Prints an error and exits with status 1 when the queue is unknown, so callers never receive
	 * null.
	 */
	private ReportQueue getQueue(String queueName) {
		ReportQueue queue = ReportQueueManager.getQueue(queueName);
		if (queue == null) {
			System.err.println(String.format("The queue '%s' does not exist!",queueName));
			System.exit(1);
		}
		return queue;
	}
	
	
	// Immediately start a queue agent using the specified arguments
	private static int startQueue(ReportQueue queue, String id, int threads, boolean exclusive, int interval, boolean log)
		throws TVCException
	{	
		// The agent is looked up by the optional -id together with the queue's object id. It is
		// then bound to the queue with the thread count, exclusive flag, poll interval and logging
		// flag.
		QueuePoller poller = new ReportQueuePoller(
				DefaultAgent.getInstance(id,queue.getObjectId()),
				queue,
				threads,
				exclusive,
				interval,
				log
		);
		poller.start();
		return 0;
	}
	
	
	private static void stopAgents(ReportQueue queue)
		throws TVCException
	{
		// The status codes of stopAgent are not collected here, so -stop always ends with 0 from
		// perform.
		DefaultAgent[] agents = DefaultAgent.findAgentsForQueue(queue);
		for(DefaultAgent agent : agents) {
			stopAgent(agent);
		}	
	}
	
	
	private static int stopAgent(DefaultAgent agent) 
		throws TVCException
	{
		// A null agent prints an error and yields exit status 1 instead of calling requestStop.
		if (agent == null) {
			System.err.println("Invalid agent!");
			return 1;
		}
		agent.requestStop();
		System.out.println(String.format("Stop requested on agent %s listening on queue %s. The agent will terminate when all ongoing jobs are completed!",agent.getAgentId(),agent.getQueueName()));
		return 0;
	}
	
	// Prints to the console what jobs that are considered to be old
	private static void validateCleanup(ReportQueue queue)
		throws TVCException
	{
		final PrintStream ps = System.out;		
		ps.println();
		ps.println(String.format("About to validate old jobs from the queue '%s' older than '%s'...",
				queue.getName(),
				DateUtils.getDurationString(Locale.getDefault(),0L,queue.getKeepTime())));
		// A one-element array holds the counter because the anonymous callback can only capture
		// effectively final locals.
		final int[] count = new int[]{0};		
		// The two selects arrive in order as values[0], the job name, and values[1], the Done
		// state's actual date. values[1] is parsed to show the job's age up to now.
		queue.processOldJobs(new JobProcessorAdapter(new String[]{"name","state[Done].actual"}) {
			@Override
			public void process(String jobId, String[] values)
					throws TVCException {
				count[0]++;
				ps.println(String.format("    [%3d.] Job %s (ID: %-25s) [%s]",
						count[0],
						values[0],
						jobId,
						DateUtils.getDurationString(Locale.ENGLISH, DateUtils.parse(values[1]).getTime(), System.currentTimeMillis())));
			}
		});
		ps.println();
		ps.println("Completed.");
		if (count[0] > 0) {
			ps.println(String.format("%d job objects is considered to be old and could be deleted.", count[0]));
		} else {
			ps.println("No job objects are subject for deletion.");
		}
	}
	
	
	// Deletes old jobs
	private static void cleanUp(ReportQueue queue)
		throws TVCException
	{
		final PrintStream ps = System.out;		
		ps.println();
		ps.println(String.format("About to delete old jobs from queue '%s' older than '%s'...",
				queue.getName(),
				DateUtils.getDurationString(Locale.getDefault(),0L,queue.getKeepTime())));
		final int[] count = new int[]{0};		
		// The no-argument adapter is used here since the job id alone is enough to delete each old
		// job as it is visited.
		queue.processOldJobs(new JobProcessorAdapter() {
			@Override
			public void process(String jobId, String[] values)
					throws TVCException {
				BusinessObjectUtils.delete(jobId);
				count[0]++;
				ps.print('.');
				// Progress output prints one dot per deleted job, a space after every tenth and a
				// line break after every eightieth. For example, the 80th job ends the line
				// instead of adding a space.
				if ((count[0] % 80) == 0)  {
					ps.println();
				} else if ((count[0]%10) == 0)   {
					ps.print(' ');
				}
			}
		});
		ps.println();
		ps.print("Done. ");
		if (count[0] > 0) {
			ps.println(String.format("%d objects were deleted.", count[0]));
		} else {
			ps.println("No objects were deleted.");
		}
	}

	
	// Deletes all waiting jobs in the queue
	private static void deleteJobs(ReportQueue queue) 
		throws TVCException
	{
		PrintStream ps = System.out;		
		ps.println();
		ps.println(String.format("About to clean up queue %s",queue.getName()));
		ps.println();
		
		// Only waiting jobs are removed. The returned count picks which message is printed.
		int count = queue.deleteWaitingJobs();
		if (count == 0) {
			ps.println(String.format("No jobs were deleted from queue %s", queue.getName()));
		} else {
			ps.println(String.format("%d jobs deleted from queue '%s'", count, queue.getName()));
		}
		ps.println();
	}
	
	
	// Prints the statistics of the queue to the console
	private static void printStats(ReportQueue queue) 
		throws TVCException
	{
		// null entries mark the horizontal border lines of the printed box.
		List<String> data = new ArrayList<String>(15);
		data.add(null);
		data.add(String.format("Statistics for queue %s at %s", queue.getName(),DateUtils.formatISO8601DateTime(new Date())));
		QueueStats stats = queue.getQueueStats();
		data.add(null);
		data.add(String.format("%-20s : %4d","Total jobs in queue", stats.getTotal()));
		data.add(String.format("%-20s : %4d","Nr of waiting jobs", stats.getWaitingJobs()));
		data.add(String.format("%-20s : %4d","Nr of active jobs", stats.getActiveJobs()));
		data.add(String.format("%-20s : %4d","Nr of completed jobs", stats.getCompletedJobs()));
		data.add(String.format("%-20s : %4d","Nr of cancelled jobs", stats.getCancelledJobs()));
		data.add(String.format("%-20s : %4d","Nr of failed jobs", stats.getFailedJobs()));
		data.add(null);
		String sep = null;
		int len = 0;
		// The box width is the longest text line. Each count line is 27 characters (20-character
		// label, " : ", 4-digit field), so the heading line usually sets the width.
		for(String s : data)
			len = Math.max(len,s != null ? s.length() : 0);
		sep = StringUtils.leftpad("", len, '-');
		for(String s : data) {
			// Border rows and text rows both add four characters around len, so their right edges
			// line up.
			if (s == null)
				System.out.println("+-"+sep+"-+");
			else 
				System.out.println("| "+StringUtils.rightpad(s, len, ' ')+" |");
		}
	}
	
}
