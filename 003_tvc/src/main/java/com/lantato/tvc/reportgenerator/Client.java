/*
 * Command-line and trigger entry point that creates a report by name, optionally for one object.
 * initFromArgs reads the options into fields, then createReport finds the report definition,
 * builds an environment, configures the report and starts it. When waiting is on, it blocks for
 * the result and copies the report data to the target file if one was given. It then returns 0 on
 * success, 1 on failure and 2 when there is no data; without waiting it returns 0 once the report
 * is started.
 */
package com.lantato.tvc.reportgenerator;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.TVCSystem;
import com.lantato.tvc.core.db.MQLUtils;
import com.lantato.tvc.core.db.aef.env.Environment;
import com.lantato.tvc.core.db.transaction.TxAction;
import com.lantato.tvc.core.io.IOUtils;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.core.util.cmdline.TVCCmdlineClient;
import com.lantato.tvc.core.util.i18n.I18nUtils;
import com.lantato.tvc.log4j.Logger;
import com.lantato.tvc.reportgenerator.concurrent.Handle;
import com.lantato.tvc.reportgenerator.concurrent.Result;
import com.lantato.tvc.reportgenerator.def.ReportDefFinder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

import matrix.db.Context;

public class Client extends TVCCmdlineClient {

	private static final Logger logger = Logger.getLogger(Client.class);

	private String report;
	private String objectId;
	private File file;
	private boolean raw;
	private boolean disableOutputHandlers;
	private boolean disablePostProcessors;
	private String queueName;
	private boolean wait;
	private String locale;

	public void setReport(String report) {
		this.report = report;
	}

	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}

	/**
	 * A blank or whitespace-only name leaves the target null, so no file is written and the report
	 * is not marked as generated on demand.
	 */
	public void setTarget(String fileName) {
		if (!StringUtils.isOnlyWhitespaceOrEmpty(fileName)) {
			this.file = new File(fileName);
		}
	}

	public void setRaw(boolean raw) {
		this.raw = raw;
	}

	public void setQueueName(String queueName) {
		this.queueName = queueName;
	}

	public void setDisableOutputHandler(boolean disable) {
		this.disableOutputHandlers = disable;
	}

	public void setDisablePostProcessors(boolean disablePostProcessors) {
		this.disablePostProcessors = disablePostProcessors;
	}

	public void setWait(boolean wait) {
		this.wait = wait;
	}

	public void setLocale(String locale) {
		this.locale = locale;
	}

	/**
	 * Runs inside a transaction through execFromJPO; waiting is forced off, so on normal
	 * completion this returns 0 right after the report is started.
	 */
	public static int triggerMain(final Context ctx, final String[] args) throws Exception {
		return (Integer) TVCSystem.execFromJPO(ctx, new TxAction<Integer>() {
			public Integer run() throws Exception {
				Client c = new Client();
				c.initFromArgs(args);

				// don't wait for completion
				c.setWait(false);

				// A missing -oid falls back to the OBJECTID variable; whatever that returns still
				// passes through the blank check in createReport.
				if (c.objectId == null) {
					// we might get a default objectId
					c.setObjectId(MQLUtils.getRPEVar("OBJECTID", false));
				}

				c.log();
				// The trigger context's locale becomes the fallback locale for the report
				// environment.
				return c.createReport(ctx.getLocale());
			}
		});
	}

	public int createReport() throws TVCException, IOException {
		return createReport(null);
	}

	/**
	 * The -locale string is parsed with the given locale, or the JVM default when none is given,
	 * as the fallback.
	 */
	public int createReport(Locale locale) throws TVCException, IOException {

		ReportDef def = null;
		// A blank objectId is normalised to null, so the definition is looked up by name alone and
		// no source object is added.
		if (StringUtils.isOnlyWhitespaceOrEmpty(objectId)) {
			objectId = null;
			def = ReportDefFinder.getByName(report);
		} else {
			def = ReportDefFinder.getByName(report, objectId);
		}

		if (def == null) {
			throw new TVCException("Unable to find the requested report: \"" + report + "\".\n" + "Either it doesn't exist, or it is not valid for" + " any of the object's provided as input for the"
					+ " report creation.");
		}
		if (logger.isDebugEnabled()) {
			logger.debug("Found definition:\n" + def.toString());
		}

		Environment env = new Environment();
		env.setLocale(I18nUtils.parseLocale(this.locale, (locale != null ? locale : Locale.getDefault())));
		env.setObjectId(objectId);

		Report r = def.createReportInstance(env);

		if (objectId != null) {
			r.addSourceObject(objectId);
		}

		// Raw mode returns only the extracted XML: a file name of monthly becomes monthly.xml, and
		// conversion, output handlers and post processors are all turned off regardless of the
		// separate disable flags.
		if (raw) {
			// ensure a 'xml' extension to the fileName
			r.setFileName(r.getFileName() + ".xml");

			// disable some features
			r.setDisableConverter(true);
			r.setDisableOutputHandlers(true);
			r.setDisablePostProcessors(true);
		} else {
			if (disableOutputHandlers) {
				r.setDisableOutputHandlers(true);
			}
			if (disablePostProcessors) {
				r.setDisablePostProcessors(true);
			}
		}

		ReportSettings settings = r.getSettings();
		// The report counts as generated on demand only when a target file was given.
		settings.setGeneratedOnDemad(file != null);

		if (queueName != null) {
			settings.setQueueName(queueName.trim());
		}

		int ret = 0;
		Handle handle = r.createReport();
		// Without waiting, the handle is neither inspected nor released here, and 0 is returned.
		if (wait) {
			if (logger.isInfoEnabled()) {
				logger.info("Waiting for completion...");
			}

			Result result = handle.waitForCompletion();
			// Failure is checked first, so a failed task yields 1 and prints its cause's stack
			// trace even if its result is also null.
			if (handle.isFailure()) {
				handle.getTaskFailure().getCause().printStackTrace();
				ret = 1;
			} else if (result == null) {
				logger.info("There is no report data");
				ret = 2;
			} else {
				try {
					// Data is only written when a target was given; in this branch the handle is
					// released in the finally block whether or not the copy succeeds.
					if (file != null) {
						InputStream in = result.getReportData();
						if (in != null) {
							if (logger.isInfoEnabled()) {
								logger.info("Writing to: " + file.getAbsolutePath());
							}
							OutputStream out = new FileOutputStream(file);
							IOUtils.copyStream(in, out);
							in.close();
							out.close();
						} else {
							logger.warn("No data? Probably the report failed to be created");
						}
					}
				} finally {
					handle.release();
				}
			}
		}

		if (logger.isInfoEnabled()) {
			logger.info("Done!");
		}

		return ret;
	}

	protected void showCustomUsage() {
		printArg("-report", "The name of the report");
		printArg("-oid", "The object id, which the report is created for");
		printArg("-raw", "If present, only the extracted data (XML) is returned");
		printArg("-queue", "The name of the queue, to queue the report in");
		printArg("-nooutputhandler", "If present, disables all output handlers");
		printArg("-nopostprocessing", "If present, disables all post processors");
		printArg("-nowait", "If present, skips waiting for the report to be completed\n" + "Otherwise, the client will block and wait for completion");
		printArg("-file", "The name of the file, which the\n" + "generated report is written into\n" + "This parameter has no effect if the -nowait argument is provided");
	}

	/**
	 * Switches are true when present, except wait, which stays on unless -nowait is given.
	 */
	protected void initFromArgs(String[] args) {
		setReport(getArg(args, "-report"));
		setObjectId(getArg(args, "-oid"));
		setTarget(getArg(args, "-file"));
		setRaw(hasArg(args, "-raw"));
		setQueueName(getArg(args, "-queue"));
		setWait(!hasArg(args, "-nowait"));
		setDisableOutputHandler(hasArg(args, "-nooutputhandler"));
		setDisablePostProcessors(hasArg(args, "-nopostprocessing"));
		setLocale(getArg(args, "-locale"));
	}

	private void log() {
		if (logger.isDebugEnabled()) {
			logger.debug("\nreport=" + report + "\nobjectId=" + objectId);
		}
	}

	/**
	 * Reads the arguments, then creates the report with the JVM default locale as the fallback.
	 */
	protected int perform(String[] args) throws Exception {
		initFromArgs(args);
		return createReport();
	}

	public static void main(String[] args) {
		new Client().start(args);
	}

}
