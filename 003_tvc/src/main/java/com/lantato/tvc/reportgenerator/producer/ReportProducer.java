package com.lantato.tvc.reportgenerator.producer;

import com.lantato.tvc.log4j.Logger;
import com.lantato.tvc.reportgenerator.Report;
import com.lantato.tvc.reportgenerator.io.MailUtils;

import java.io.IOException;
import java.io.InputStream;

/**
 * This is the class that is the entry point for the production process.
 * In short it produces the report specified when the class is created.
 */
public class ReportProducer {

	private static final Logger logger = Logger.getLogger(ReportProducer.class);

	private final ProducerChain chain;

	/**
	 * The chain is built once per producer, so one instance produces exactly one report.
	 */
	public ReportProducer(Report r) {
		this.chain = new ProducerChain(r);
	}

	public synchronized ProducerChain getChain() {
		return this.chain;
	}

	/**
	 * Not synchronized, unlike the other accessors, so it can be read while produce() holds the
	 * lock.
	 */
	public long getTime() {
		return this.chain.getTime();
	}

	public synchronized void addListener(ChainListener l) {
		this.chain.addListener(l);
	}


	/**
	 * Performs this reports production
	 */
	public synchronized void produce() {
		// Runs the whole chain on the calling thread. If it fails, an error mail is sent, and the
		// stack trace is logged only when that mail cannot be sent.
		chain.start();
		if(this.chain.hasError() && !MailUtils.sendError(this.chain.getReport(), this.chain.getError()))
			logger.error("Could not send the error mail. Here comes the stack trace:", this.chain.getError());
	}

	/**
	 * @return Returns true if there was an error during the production of the report
	 */
	public synchronized boolean hasError() {
		return chain.hasError();
	}

	/**
	 * @return Returns the exception that lead to the termination of this production. Could be null if there was no error.
	 */
	public synchronized Throwable getError() {
		return chain.getError();
	}

	/**
	 * Retrieves the data stream of the final produced report.
	 * @return An input stream that returns the converted reports data. Caller must close the stream themselves.
	 */
	public synchronized InputStream getReportData() throws IOException {
		return chain.getReportData();
	}

	/**
	 * Retrieves the number of bytes that the converted report contains.
	 * @return The number of bytes that the converted report contains.
	 */
	public synchronized long getReportSize() {
		return chain.getReportSize();
	}

	/**
	 * Releases any resources that was occupied by this producer.
	 * Call this method after you are done with this producer instance.
	 */
	public synchronized void release() {
		chain.release();
	}


	/**
	 * Not synchronized. It only reads the report the chain was built with.
	 */
	public Report getReport() {
		return this.chain.getReport();
	}

}
