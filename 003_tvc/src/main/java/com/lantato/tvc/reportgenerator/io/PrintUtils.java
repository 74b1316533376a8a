/*
 * Sends a stored report to the print services on this machine by matching configured printer paths
 * against the names the Java print service lookup reports. The one-argument entry point reads the
 * comma-separated printer ids from the report setting "print.printers" and resolves each id
 * through the print output handler configuration. It then hands the list to the overload that does
 * the matching and printing. Each matched printer gets its own PDF load of the context input and
 * its own silent print job, named after the report id.
 */
package com.lantato.tvc.reportgenerator.io;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.log4j.Logger;
import com.lantato.tvc.pdfbox.pdmodel.PDDocument;
import com.lantato.tvc.reportgenerator.output.OutputHandlerCtx;
import com.lantato.tvc.reportgenerator.output.cfg.print.PrintOutputHandlerConfiguration;
import com.lantato.tvc.reportgenerator.output.cfg.print.Printer;

import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.print.PrintException;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;

public class PrintUtils {
    
    private final static Logger logger = Logger.getLogger(PrintUtils.class);
    
    /**
     * Prints the report on the printers configured in the report setting
     * "print.printers".
     */
    public static void printReport(OutputHandlerCtx ctx) throws TVCException, IOException, PrintException {
        String printerId =  ctx.getReport().getSettings().getSetting("print.printers");
        String[] printerIds = StringUtils.split(printerId, ",");
        List<Printer> printers = new ArrayList<Printer>();
        // Unknown ids are logged and skipped, so a setting that names only unknown printers prints
        // nothing and raises no error.
        for (String printer : printerIds) {
            Printer p = PrintOutputHandlerConfiguration.getPrinter(printer);
            if (p != null) {
                printers.add(p);
            } else {
                logger.warn("No printer with the configuration " + printer + " was found");
            }
        }
        
        printReport(ctx, printers);
    }
    
    /**
     * For each printer, scans every installed service and prints on the first one whose name
     * equals the printer path exactly, which is a case-sensitive match; a printer with no matching
     * service is silently ignored.
     */
    public static void printReport(OutputHandlerCtx ctx, List<Printer> printers) throws TVCException, IOException, PrintException {
        // ------------------------------------
        // Get a list of all the printservices
        // ------------------------------------
        PrintService[] ps = PrintServiceLookup.lookupPrintServices(null, null);
        
        // The list of installed services is logged only at debug level, which helps when a
        // configured path matches no service.
        if (logger.isDebugEnabled()) {
            logPrintServices(ps);
        }
        
        // ------------------------------------
        // Enumerate over the services
        // ------------------------------------
        for (Printer printer : printers) {
            for (PrintService printService : ps) {
                String printServiceName = printService.getName();
                if (printer.getPath().equals(printServiceName)) {
                    if (logger.isDebugEnabled()) {
                        logger.debug("Sending print job to " + printServiceName);
                    }
                    
                    // The document is loaded again for each matched printer instead of once,
                    // because every job is built from its own load of the context input.
                    PDDocument document = PDDocument.load(ctx.getInput());
                    PrinterJob printJob = PrinterJob.getPrinterJob();
                    printJob.setJobName(ctx.getReport().getId());
                    
                    try {
                        printJob.setPrintService(printService);
                        
                        document.silentPrint( printJob );
                    } catch (PrinterException e) {
                        // A failed print on one service is logged and not rethrown, so the
                        // remaining printers in the list are still tried.
                        logger.error(e, e);
                    }
                    
                    // Leaving the inner loop after a match prints at most once per configured
                    // printer, even if several services share that name.
                    break; // Break out of the printservices for loop
                }
            }            
        }
        
    }
    
    private static void logPrintServices(PrintService[] ps) {
        logger.debug("Printers detected to be installed on the server:");
        for (PrintService printService : ps) {
            logger.debug(printService.getName());
        }
    }
}
