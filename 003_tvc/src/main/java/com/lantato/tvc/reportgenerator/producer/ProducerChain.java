/*
 * Runs one report through data extraction, optional conversion, post processing and output
 * handlers inside a transaction chosen by the report settings, notifying listeners at each stage
 * boundary. Extraction writes through ectx into an ExtractionOutput, and conversion reads that
 * file through cctx into a ConversionOutput. After each stage the newest file goes to the shared
 * Out holder; post processors may replace it, and output handlers only read it. Failures are
 * stored in cause and reported as failed, while an interrupt noticed at an event is reported as
 * aborted. release() frees the stage files afterwards.
 */
package com.lantato.tvc.reportgenerator.producer;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.transaction.TxContext;
import com.lantato.tvc.core.db.transaction.TxException;
import com.lantato.tvc.core.db.transaction.TxExecAction;
import com.lantato.tvc.core.db.transaction.TxManager;
import com.lantato.tvc.core.db.transaction.TxType;
import com.lantato.tvc.core.html.io.XMLWriter;
import com.lantato.tvc.core.util.Timer;
import com.lantato.tvc.log4j.Level;
import com.lantato.tvc.log4j.Logger;
import com.lantato.tvc.reportgenerator.Converter;
import com.lantato.tvc.reportgenerator.ConverterCtx;
import com.lantato.tvc.reportgenerator.DataExtractorCtx;
import com.lantato.tvc.reportgenerator.Report;
import com.lantato.tvc.reportgenerator.output.OutputHandler;
import com.lantato.tvc.reportgenerator.output.OutputHandlerCtx;
import com.lantato.tvc.reportgenerator.postprocess.PostProcessor;
import com.lantato.tvc.reportgenerator.postprocess.PostProcessorCtx;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import matrix.db.Context;

public class ProducerChain {

	private static final Logger logger = Logger.getLogger(ProducerChain.class);

	/**
	 * One constant per ChainListener callback; fireEvent maps each one to the matching method.
	 */
	private static enum State {
		STARTED, EXTRACTION_STARTS,
		EXTRACTION_DONE, CONVERSION_STARTS,
		CONVERSION_DONE, POST_PROCESSING_START,
		POST_PROCESSING_DONE, OUTPUTHANDLER_START, OUTPUTHANDLER_DONE, DONE, FAILED, ABORTED
	}

	/**
	 * start() sets this after the STARTED event and clears it in its finally block, so
	 * getCurrentReport returns null outside a run on the current thread.
	 */
	private final static ThreadLocal<Report> REPORT_TL = new ThreadLocal<Report>();

	public static Report getCurrentReport() {
		return REPORT_TL.get();
	}

	/**
	 * Created lazily by addListener; while it is null, fireEvent notifies nobody.
	 */
	private List<ChainListener> listeners;

	private long startTime = -1;
	private long endTime = -1;
	private final Report report;
	/**
	 * Set only when the run fails. An aborted run leaves it null, so hasError() returns false.
	 */
	private Throwable cause;
	/**
	 * Holds the most recent stage's file; the post-processor and output-handler contexts share
	 * this same instance.
	 */
	private final Out out = new Out();

	/**
	 * Created by whichever ectx getter the extractor calls first, and that choice is fixed: a
	 * later call to the other getter reaches the same object, so an OutputStreamOutput rejects
	 * getXMLWriter. performConversion resets it to null.
	 */
	private ExtractionOutput extractionOutput;
	private ConversionOutput conversionOutput;

	private boolean released;

	/**
	 * The data extractor ctx.
	 */
	private final DataExtractorCtx ectx = new DataExtractorCtx() {

		@Override
		public synchronized Report getReport() {
			return report;
		}

		@Override
		public synchronized OutputStream getOutputStream() throws IOException {
			if (extractionOutput == null) {
				extractionOutput = new OutputStreamOutput();
			}
			return extractionOutput.getOut();
		}

		@Override
		public synchronized XMLWriter getXMLWriter() throws IOException {
			if (extractionOutput == null) {
				extractionOutput = new XMLWriterOutput();
			}
			return extractionOutput.getXMLWriter();
		}
	};

	/**
	 * Valid only while performConversion runs the converter. conversionOutput is created just
	 * before convert() and closed right after, and once closed its getInput and getOutput throw
	 * NullPointerException.
	 */
	private final ConverterCtx cctx = new ConverterCtx() {

		@Override
		public synchronized InputStream getInput() throws IOException {
			return conversionOutput.getInput();
		}

		@Override
		public synchronized OutputStream getOutput() throws IOException {
			return conversionOutput.getOutput();
		}

		@Override
		public synchronized Report getReport() {
			return ProducerChain.this.report;
		}
	};

	/**
	 * Created a new instance of the ProducerChain for the specifed report.
	 * 
	 * @param report
	 *            The report for wich this producer chain runns
	 */
	public ProducerChain(Report report) {
		if (report == null) {
			throw new NullPointerException("report can't be null");
		}
		this.report = report;
	}

	/**
	 * Adds a listener to this producer chain
	 * 
	 * @param l
	 *            The listener to add.
	 * @see ChainListener
	 * @see ChainListenerAdapter
	 */
	public synchronized void addListener(ChainListener l) {
		if (l == null) {
			throw new NullPointerException();
		}
		if (listeners == null) {
			listeners = new ArrayList<ChainListener>();
		}
		listeners.add(l);
	}

	/**
	 * Streams the file currently held in out, or an empty stream if no stage has produced one yet.
	 */
	public synchronized InputStream getReportData() throws IOException {
		return out.getInputStream();
	}

	/**
	 * Returns -1 while out holds no file.
	 */
	public synchronized long getReportSize() {
		return out.size();
	}

	/**
	 * @return the report this chain was created around
	 */
	public synchronized Report getReport() {
		return report;
	}

	/**
	 * Milliseconds of the run: 0 before start(), the live elapsed time until endTime is set, and
	 * the fixed span after that. For example, startTime 1000 and endTime 4000 give 3000. endTime
	 * is set only just before DONE, so after a failed or aborted run the value keeps counting.
	 */
	public long getTime() {
		if (startTime == -1) {
			return 0;
		}
		if (endTime > -1) {
			return endTime - startTime;
		}
		return System.currentTimeMillis() - startTime;
	}

	/**
	 * Lower-cases and trims the transactionType setting. read and update select those types, none
	 * or inactive select INACTIVE, and a missing or unknown value falls back to READ; for example,
	 * " Update " yields UPDATE.
	 */
	private TxType getTransactionType() {
		String s = getReport().getSettings().getSetting("transactionType");
		if (s != null) {
			s = s.toLowerCase().trim();
			if ("read".equals(s)) {
				return TxType.READ;
			} else if ("update".equals(s)) {
				return TxType.UPDATE;
			} else if ("none".equals(s) || "inactive".equals(s)) {
				return TxType.INACTIVE;
			}
		}
		return TxType.READ;
	}

	/**
	 * Runs every stage on the calling thread while holding this chain's lock, so synchronized
	 * getters called from other threads wait until the run ends.
	 */
	public synchronized void start() {
		if (logger.isDebugEnabled()) {
			addListener(new DebugListener());
		}
		startTime = System.currentTimeMillis();
		Context ctx = null;
		try {
			ctx = getReport().getContextProvider().createContext();
		} catch (final TVCException t) {
			// Without a context the run fails at once: no transaction, thread-local report or
			// STARTED event is set up, and FAILED is the only event fired.
			cause = t;
			fireEvent(State.FAILED);
			return;
		}

		TxManager.wrap(ctx);
		// Every path out of this try reaches the finally block, which commits or aborts and then
		// calls TxManager.release.
		try {

			final TxContext txc = TxManager.getLocalTxContext();

			final TxType type = getTransactionType();
			// INACTIVE starts no transaction; otherwise start receives true only for UPDATE.
			if (type != TxType.INACTIVE) {
				if (logger.isDebugEnabled()) {
					logger.debug("TxType: " + type.getName());
				}
				txc.start(type == TxType.UPDATE);
			}

			fireEvent(State.STARTED);

			REPORT_TL.set(getReport());

			fireEvent(State.EXTRACTION_STARTS);
			if (getReport().getSettings().getCreateAsSuperUser()) {
				txc.doPrivileged(new TxExecAction() {
					@Override
					public void exec() throws Exception {
						performDataExtraction();
					}
				});
			} else {
				performDataExtraction();
			}
			fireEvent(State.EXTRACTION_DONE);

			// For READ, the read transaction is committed after extraction, and a new one is
			// started with the UPDATE flag for the later stages. UPDATE keeps one transaction
			// throughout, and INACTIVE has none.
			if (type == TxType.READ) {
				txc.commit();
				txc.start(true);
			}

			fireEvent(State.CONVERSION_STARTS);
			if (getReport().getSettings().getCheckoutImagesAsSuperUser()) {
				txc.doPrivileged(new TxExecAction() {
					@Override
					public void exec() throws Exception {
						performConversion();
					}
				});
			} else {
				performConversion();
			}
			fireEvent(State.CONVERSION_DONE);

			fireEvent(State.POST_PROCESSING_START);

			// Runs before the output handlers, so the handlers receive the file left by the last
			// post processor.
			performPostProcessing();

			fireEvent(State.POST_PROCESSING_DONE);

			fireEvent(State.OUTPUTHANDLER_START);
			
			processOutputHandlers();
			
			fireEvent(State.OUTPUTHANDLER_DONE);

			endTime = System.currentTimeMillis();
			fireEvent(State.DONE);
		} catch (final Throwable t) {
			// Catches any Throwable from the stages, including Aborted from fireEvent. A
			// transaction that is still active is marked for abort, so the finally block aborts it
			// instead of committing.
			final TxContext txc = TxManager.getLocalTxContext();
			if (txc != null && txc.isTransactionActive()) {
				txc.setAbort();
			}
			// Aborted is not stored in cause, so hasError() stays false.
			if (t instanceof Aborted) {
				fireEvent(State.ABORTED);
			} else {
				cause = t;
				fireEvent(State.FAILED);
			}
		}
		finally {
			// A TxException from commit or abort is only logged. The inner finally still unbinds
			// the transaction manager and clears the thread-local report.
			try {
				final TxContext txc = TxManager.getLocalTxContext();
				if (txc != null && txc.isTransactionActive()) {
					if (txc.isAbort()) {
						txc.abort();
					} else {
						txc.commit();
					}
				}
			} catch (TxException e) {
				logger.error("Unable to commit/abort transaction", e);
			} finally {
				TxManager.release();
				REPORT_TL.set(null);
			}
		}
	}

	/**
	 * Closes the extraction output even when the extractor throws, so buffered bytes reach the
	 * temp file before it is read. On success the extraction file becomes current in out.
	 */
	protected synchronized void performDataExtraction() throws TVCException, IOException {
		try {
			report.getDataExtractor().extract(ectx);
		} finally {
			if (extractionOutput != null) {
				extractionOutput.close();
			}
		}
		// An extractor that never asked ectx for a stream or writer leaves extractionOutput null,
		// and this exception fails the run.
		if (extractionOutput == null)
			throw new TVCException("No data extracted! Aborting.");

		out.setNext(extractionOutput.getDataFile());

		if (logger.isDebugEnabled()) {
			logger.debug("Data extracted. [size=" + extractionOutput.getFileSize() + " bytes]");
		}
	}

	/**
	 * Without a converter, the extraction file stays in out as the report data. With one, the
	 * converter reads that file through cctx and writes a new temp file. The finally block then
	 * closes both streams, makes the new file current in out and releases the extraction output,
	 * even when convert throws. If the converter never requested an output stream, getDataFile()
	 * returns null and out is left with no file.
	 */
	protected synchronized void performConversion() throws IOException {
		Converter c = report.getConverter();
		if (c == null) {
			if (logger.isEnabledFor(Level.INFO)) {
				logger.info("The report has no converter associated");
			}
		} else {
			conversionOutput = new ConversionOutput(report.getFormat().getName(), extractionOutput);
			try {
				c.convert(cctx);
			} finally {
				conversionOutput.close();
				out.setNext(conversionOutput.getDataFile());
				if (extractionOutput != null) {
					extractionOutput.release();
				}
			}
		}
		// Cleared in both branches; without a converter, the extraction file is then reachable
		// only through out.
		extractionOutput = null;
	}

	/**
	 * Process the enabled output handlers. A failing handler only aborts the
	 * chain if it is configured to abort on error.
	 * 
	 * @throws TVCException
	 * @throws IOException
	 * @see OutputHandler
	 * @see OutputHandlerCtx
	 */
	protected synchronized void processOutputHandlers() throws TVCException, IOException {
		OutputHandler[] oh = report.getOutputHandlers();
		if (oh != null && oh.length > 0) {
			OutputHandlerCtxImpl ctx = null;
			for (OutputHandler element : oh) {
				if (element.isEnabled()) {
					// A single context is created once the first enabled handler is met and shared
					// by the rest. Handlers only read the file current in out, so each one sees
					// the same data.
					if (ctx == null) {
						ctx = new OutputHandlerCtxImpl(report, out);
					}

					try {
						if (logger.isDebugEnabled()) {
							logger.debug(String.format("About to process output handler: '%s'",
									element.getClass().getName()));
						}
						element.process(ctx);
					} catch (IOException e) {
						logger.warn(String.format(
								"An IO error occured during the processing of an output handler [name=%s]",
								element.getClass().getName()), e);
						if (element.isAbortOnError()) {
							throw e;
						}
					} catch (TVCException t) {
						logger.warn(String.format(
								"A problem occured during the processing of an output handler [name=%s]",
								element.getClass().getName()), t);
						if (element.isAbortOnError()) {
							throw t;
						}
					}
				} else {
					if (logger.isInfoEnabled()) {
						logger.info(String.format("Skipping output handler, as it has been disabled [name=%s]",
								element.getClass().getName()));
					}
				}
			}
		}

	}

	/**
	 * Runs the enabled post processors in array order against one shared context. Each reads the
	 * current file and may write a replacement through createOutputStream. ctx.done() then makes
	 * that file current, even when the processor throws. For example, if A writes X, B writes
	 * nothing and C writes Y, out moves to X and then to Y.
	 */
	protected synchronized void performPostProcessing() throws TVCException, IOException {
		PostProcessor[] pp = report.getPostProcessors();
		if (pp != null && pp.length > 0) {
			PostProcessorCtxImpl ctx = null;
			for (PostProcessor element : pp) {
				if (element.isEnabled()) {
					if (ctx == null) {
						ctx = new PostProcessorCtxImpl(report, out);
					}
					try {
						if (logger.isDebugEnabled()) {
							logger.debug("About to process postprocessor [class=" + element.getClass().getName() + "]");
						}
						element.process(ctx);
					} finally {
						ctx.done();
					}
				} else {
					if (logger.isDebugEnabled()) {
						logger.debug("Post processor is not enabled [class=" + element.getClass().getName() + "]");
					}
				}
			}
		}
	}

	/**
	 * Releases all resources
	 */
	public synchronized void release() {
		// Does its work once and frees only the extraction and conversion outputs this chain still
		// references.
		if (!released) {
			if (logger.isDebugEnabled()) {
				logger.debug("Releasing producer chain");
			}
			if (extractionOutput != null) {
				extractionOutput.release();
			}
			if (conversionOutput != null) {
				conversionOutput.release();
			}
			released = true;
		}
	}

	/**
	 * @return true if an problem occured during the creation of the report
	 * @see ProducerChain#getError()
	 */
	public synchronized boolean hasError() {
		return cause != null;
	}

	/**
	 * @return the error that occured, or null if no error occured
	 * @see ProducerChain#hasError()
	 */
	public synchronized Throwable getError() {
		return cause;
	}

	/**
	 * Fire a specific event, typically on entry or exit of the creation of the
	 * report.
	 * 
	 * @param state
	 */
	private void fireEvent(State state) {
		// Thread.interrupted also clears the flag. The Aborted thrown here ends start() at its
		// next stage boundary; when thrown from the FAILED or ABORTED firings, it propagates out
		// of start().
		if (Thread.interrupted()) {
			throw new Aborted();
		}
		if (listeners != null && !listeners.isEmpty()) {
			// One event object is shared by all listeners for this firing. An exception from one
			// listener is logged, and the remaining listeners are still notified.
			ChainListenerEvent e = new ChainListenerEvent(this);
			Iterator<ChainListener> itr = listeners.iterator();
			while (itr.hasNext()) {
				ChainListener l = itr.next();
				try {
					if (state == State.STARTED) {
						l.start(e);
					} else if (state == State.EXTRACTION_STARTS) {
						l.extractionStarts(e);
					} else if (state == State.EXTRACTION_DONE) {
						l.extractionDone(e);
					} else if (state == State.CONVERSION_STARTS) {
						l.conversionStarts(e);
					} else if (state == State.CONVERSION_DONE) {
						l.conversionDone(e);
					} else if (state == State.POST_PROCESSING_START) {
						l.postProcessingStarts(e);
					} else if (state == State.POST_PROCESSING_DONE) {
						l.postProcessingDone(e);
					} else if (state == State.OUTPUTHANDLER_START) {
						l.outputHandlerProcessingStarts(e);
					} else if (state == State.OUTPUTHANDLER_DONE) {
						l.outputHandlerProcessingDone(e);
					} else if (state == State.DONE) {
						l.completed(e);
					} else if (state == State.FAILED) {
						l.failed(e);
					} else if (state == State.ABORTED) {
						l.aborted(e);
					}
				} catch (Exception t) {
					logger.warn(String.format("Listener threw an exception [listener=%s]", l.getClass().getName()), t);
				}
			}
		}
	}

	/**
	 * Debug-level progress logger with one Timer per stage. Each Done callback stops the timer its
	 * Starts callback started, and each outcome callback stops total.
	 */
	private static final class DebugListener implements ChainListener {

		private final Timer total = new Timer();
		private final Timer extractionTime = new Timer();
		private final Timer conversionTime = new Timer();
		private final Timer postProcessingTime = new Timer();
		private final Timer outputHandlerTime = new Timer();

		private void log(String s) {
			logger.debug("Status: " + s);
		}

		private void log(String s, Timer t) {
			logger.debug("Status: " + s + " [time=" + t.timeInSeconds() + " s]");
		}

		@Override
		public void start(ChainListenerEvent e) {
			total.start();
			log("Starting...");
		}

		@Override
		public void completed(ChainListenerEvent e) {
			log("Completed", total.stop());
		}

		@Override
		public void failed(ChainListenerEvent e) {
			log("FAILED!!!", total.stop());
			Throwable t = e.getChain().getError();
			if (t != null) {
				logger.debug("Reason", t);
			}
		}

		@Override
		public void aborted(ChainListenerEvent e) {
			log("Aborted!", total.stop());
		}

		@Override
		public void extractionStarts(ChainListenerEvent e) {
			log("Extraction Starts");
			extractionTime.start();
		}

		@Override
		public void extractionDone(ChainListenerEvent e) {
			log("Extraction Done", extractionTime.stop());
		}

		@Override
		public void conversionStarts(ChainListenerEvent e) {
			log("Conversion Starts");
			conversionTime.start();
		}

		@Override
		public void conversionDone(ChainListenerEvent e) {
			log("Conversion Done", conversionTime.stop());
		}

		@Override
		public void postProcessingStarts(ChainListenerEvent e) {
			log("Post processing starts");
			postProcessingTime.start();
		}

		@Override
		public void postProcessingDone(ChainListenerEvent e) {
			log("Post processing done", postProcessingTime.stop());
		}
		
		@Override
		public void outputHandlerProcessingStarts(ChainListenerEvent e) {
			log("Output handler processing starts");
			outputHandlerTime.start();
		}
		
		@Override
		public void outputHandlerProcessingDone(ChainListenerEvent e) {
			log("Output handlers processed", outputHandlerTime.stop());
		}
	}

	/**
	 * Simple <code>PostProcessorCtx</code> implementation
	 */
	private static class PostProcessorCtxImpl implements PostProcessorCtx {

		private final Out out;
		private final Report report;
		/**
		 * The current post processor's pending replacement file. It stays null until
		 * createOutputStream is called and is reset by rollback and done.
		 */
		private TempDataFile newFile;

		private PostProcessorCtxImpl(Report report, Out out) {
			this.report = report;
			this.out = out;
		}

		@Override
		public OutputStream createOutputStream() throws IOException {
			if (newFile == null) {
				if (logger.isDebugEnabled()) {
					logger.debug("Creating new temp file for post processing");
				}
				newFile = new TempDataFile("postprocess");
			}
			return newFile.getOutputStream();
		}

		@Override
		public void rollback() {
			// Forgets the pending file without releasing it, so done() leaves the current file in
			// out unchanged.
			newFile = null;
		}

		@Override
		public InputStream getInput() throws IOException {
			// A processor's own pending output becomes visible here only after done().
			return out.getCurrent().getInputStream();
		}

		@Override
		public Report getReport() {
			return report;
		}

		/**
		 * Promotes the pending file, which makes Out release the previous one, then resets so the
		 * next processor starts without a pending file.
		 */
		public void done() {
			if (newFile != null) {
				out.setNext(newFile);
			}
			newFile = null;
		}
	}

	private static class OutputHandlerCtxImpl implements OutputHandlerCtx {

		private final Out out;
		private final Report report;

		private OutputHandlerCtxImpl(Report report, Out out) {
			this.report = report;
			this.out = out;
		}

		@Override
		public InputStream getInput() throws IOException {
			// Handlers can read or copy the current file, but this context offers no way to
			// replace it.
			return this.out.getCurrent().getInputStream();
		}

		@Override
		public Report getReport() {
			return this.report;
		}

		@Override
		public void writeTo(OutputStream o) throws IOException {
			this.out.getCurrent().writeTo(o);
		}

		@Override
		public long getSize() {
			return this.out.size();
		}
	}
}
