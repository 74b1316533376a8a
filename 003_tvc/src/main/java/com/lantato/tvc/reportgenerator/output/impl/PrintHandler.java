package com.lantato.tvc.reportgenerator.output.impl;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.util.MessageUtils;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.log4j.Logger;
import com.lantato.tvc.reportgenerator.Report;
import com.lantato.tvc.reportgenerator.io.PrintUtils;
import com.lantato.tvc.reportgenerator.output.OutputHandlerCtx;

import java.io.IOException;

import javax.print.PrintException;

/**
 * A print output handler
 */
public class PrintHandler extends OutputHandlerBase {

	/** */
	private static final long serialVersionUID = 1L;

	/** The logger */
	private static final Logger logger = Logger.getLogger(PrintHandler.class);

	/** The printers */
	public static final String SETTING_PRINTER_IDS = "print.printers";

	/** The printer id:s */
	private String printerIds;

	/**
	 * Creates the output handler
	 */
	public PrintHandler() {
		super("print", true);
	}

	/**
	 * Initializes the output handler
	 * 
	 * @param report
	 *            The report
	 */
	@Override
	protected void initImpl(Report report) {
		
		// The printer ids are resolved once here and reused both in the UI message and for the
		// life of the handler, so later changes to the report settings are not seen.
		printerIds=getPrinterIds(report);
		setUIMessage(MessageUtils.getMessage(report.getLocale(), "tvc.reportgenerator.outputhandler.print.message", new Object[] { printerIds }));
	}
	
	/**
	 * Gets the printer id:s
	 * 
	 * @param report The report
	 */
	private String getPrinterIds(Report report) {
		
		String printerNames=report.getSettings().getSetting(SETTING_PRINTER_IDS);
		// A missing or blank setting becomes an empty string rather than null, so the message
		// argument is never null.
		if (StringUtils.isOnlyWhitespaceOrEmpty(printerNames)) {
			return "";
		}
		else {
			return printerNames;
		}
	}

	/**
	 * Process the report
	 * 
	 * @param ctx
	 *            The output handler context
	 * @throws IOException
	 * @throws TVCException
	 */
	public void process(OutputHandlerCtx ctx) throws IOException,
			TVCException {
		
		/**
		 * Print the report
		 */
		try {
			PrintUtils.printReport(ctx);
		}
		catch (PrintException e) {
			// A print failure is logged and rethrown, so the caller does not see the report as
			// processed when nothing was printed.
			logger.error("Error printing report.",e);
			throw new IOException("Error printing report.", e);
		}
	}
}
