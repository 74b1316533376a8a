/*
 * Submits a report for execution and builds the text that describes the queued job. enqueue first
 * initialises the report's output handlers and post processors. It then tries the ReportQueue
 * named in the report settings, which happens only for serializable reports. When that yields no
 * handle, the DefaultQueue singleton takes the report instead, and the creation is logged for
 * either path.
 */
package com.lantato.tvc.reportgenerator.concurrent;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.log4j.Logger;
import com.lantato.tvc.reportgenerator.Report;
import com.lantato.tvc.reportgenerator.cfg.RGConfig;
import com.lantato.tvc.reportgenerator.concurrent.impl.ReportQueue;
import com.lantato.tvc.reportgenerator.concurrent.impl.ReportQueueManager;
import com.lantato.tvc.reportgenerator.concurrent.internal.DefaultQueue;
import com.lantato.tvc.reportgenerator.log.LogFactory;
import com.lantato.tvc.reportgenerator.output.OutputHandler;
import com.lantato.tvc.reportgenerator.postprocess.PostProcessor;
import com.lantato.tvc.reportgenerator.util.Debugger;
import com.lantato.tvc.reportgenerator.util.ReportMacroResolver;

import java.io.Serializable;

public abstract class QueueUtils {

	private final static Logger logger = Logger.getLogger(QueueUtils.class);

	public static Handle enqueue(Report r) throws TVCException {

		// Only one thread at a time may enqueue the same report.
		synchronized (r) {

			if (logger.isDebugEnabled()) {
				if (r instanceof Debugger.Debuggable)
					logger.debug("About to enqueue report :\n" + Debugger.debug((Debugger.Debuggable) r));
				else
					logger.debug("About to enqueue report : " + r.getId());
			}

			// Output handlers and post processors get init(r) before queueing, whichever queue
			// later takes the report; null arrays are skipped.
			OutputHandler[] ohs = r.getOutputHandlers();
			if (ohs != null) {
				for (OutputHandler oh : ohs) {
					oh.init(r);
				}
			}

			PostProcessor[] pp = r.getPostProcessors();
			if (pp != null) {
				for (PostProcessor p : pp) {
					p.init(r);
				}
			}

			Handle h = null;

			String queueName = r.getSettings().getQueueName();
			if (!StringUtils.isOnlyWhitespaceOrEmpty(queueName)) {

				// A named ReportQueue receives the report as a Serializable together with a
				// description from createDescription; an unknown queue name only logs a warning.
				if (r.isSerializable()) {

					ReportQueue q = ReportQueueManager.getQueue(queueName);
					if (q == null) {
						logger.warn(String.format("The queue %s does not exist", queueName));
					} else {
						h = q.enqueue((Serializable) r, createDescription(r));
					}

				} else {

					if (logger.isInfoEnabled())
						logger.info(String.format(
								"The report isn't serializable, hence, it can't be queued [reportClass=%s, id=%s, queue=%s]",
								r.getClass().getName(), r.getId(), queueName));
				}
			}

			// h is still null when the queue name is blank, the report is not serializable, the
			// named queue is missing, or that queue returned no handle.
			if (h == null)
				h = DefaultQueue.getInstance().enqueue(r);

			LogFactory.getLoggerFactory().getLogger().logCreate(r);

			return h;

		}

	}

	/**
	 * Picks the macro from the report settings first, then the global RGConfig, then a built-in
	 * template that lists source-object fields only when the report has a source object; the
	 * chosen macro is resolved against the report.
	 */
	private static String createDescription(Report r) {

		String macro = r.getSettings().getJobInfoMacro();
		if (macro == null) {
			macro = RGConfig.getInstance().getJobInfoMacro();
			if (macro == null) {
				if (r.hasSourceObject()) {
					macro = "${REPORT-NAME}\n\nSource object:\n\nType     : ${TYPE}\nName     : ${NAME}\nRevision : ${REVISION}\nState    : ${STATE}";
				} else
					macro = "${REPORT-NAME}";
			}
		}

		return ReportMacroResolver.resolve(r, macro);
	}

}
