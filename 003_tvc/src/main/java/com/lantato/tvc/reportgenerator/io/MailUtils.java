/*
 * Builds and sends mail about reports: the finished report as an attachment, a notice that it went
 * to an FTP server, and error notices to the requester and an administrator. Each public method
 * first calls getMessage, which resolves SMTP host, port and sender from the report's settings,
 * then the RGConfig file, then defaults, and returns null when the sender is still a placeholder,
 * in which case nothing is sent. The caller then fills subject and text, appends the shared block
 * from addReportDetails, adds recipients and sends. Settings are read per call; the only other
 * state is the default SMTP host read once at class initialisation.
 */
package com.lantato.tvc.reportgenerator.io;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.MxUtils;
import com.lantato.tvc.core.io.FileSize;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.core.util.mail.Address;
import com.lantato.tvc.core.util.mail.Attachment;
import com.lantato.tvc.core.util.mail.DeliveryException;
import com.lantato.tvc.core.util.mail.MailMessage;
import com.lantato.tvc.core.util.mail.MailMessageFactory;
import com.lantato.tvc.core.util.mail.MessageText;
import com.lantato.tvc.log4j.Level;
import com.lantato.tvc.log4j.Logger;
import com.lantato.tvc.reportgenerator.ObjectRef;
import com.lantato.tvc.reportgenerator.Report;
import com.lantato.tvc.reportgenerator.cfg.RGConfig;
import com.lantato.tvc.reportgenerator.output.OutputHandlerCtx;
import com.lantato.tvc.reportgenerator.util.DateUtilities;
import com.lantato.tvc.reportgenerator.util.ReportMacroResolver;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Locale;

/**
 * Utility class for sending report to one or more recipients.
 */
public class MailUtils {
	
	//
	// Properties
	//
	
	private static final Logger logger = Logger.getLogger(MailUtils.class);
	/**
	 * Setting keys, each looked up first in the report's own settings and then in the RGConfig
	 * file through getProperty.
	 */
	private static final String EMAIL_TO = "mail.to";
	private static final String EMAIL_CC = "mail.cc";
	private static final String EMAIL_BCC = "mail.bcc";
	private static final String SUBJECT = "mail.subject";
	private static final String MESSAGE = "mail.message";
	private static final String SUBJECT_ONERROR = "mail.subject.onerror";
	private static final String SENDTO_ONERROR = "mail.sendTo.onerror";
	private static final String FROM_EMAIL = "mail.from.email";
	private static final String FROM_NAME = "mail.from.name";
	private static final String SMTP_HOST = "mail.smtp.host";
	private static final String SMTP_PORT = "mail.smtp.port";
	private static final String MAX_FILESIZE = "mail.max.fileSize";
	/**
	 * Read once, when the class is initialised, and used only when the mail.smtp.host value is
	 * blank or the literal placeholder text.
	 */
	private static final String DEFAULT_SMTP_HOST = MxUtils.getInitParamValue("MX_SMTP_HOST");

	//
	// Public Members
	//
	
	/**
	 * If the ftp transfer is successful then this method will
	 * send a mail to the person who initiated the report.
	 * @param ctx Output handler context.
	 * @param ftpHost The ftp server.
	 * @param dir The directory where the file has been stored.
	 * @param fileName The name of the file.
	 * @throws DeliveryException
	 * @throws TVCException
	 */
	public static void notifyFTPTransmittal(OutputHandlerCtx ctx, String ftpHost, String dir, String fileName) throws DeliveryException, TVCException {
		Report r = ctx.getReport();
		// A null message means the sender address is still the placeholder, so the notice is
		// skipped without error; a missing SMTP host throws instead.
		MailMessage message = getMessage(r);
		if (message != null) {
			MessageText text = new MessageText();
			text.addText("The requested report has been transferred to the FTP server");
			text.addNewLine();
			text.addText(String.format("FTP Host  : %s", ftpHost));
			text.addNewLine();
			text.addText(String.format("Directory : %s", dir));
			text.addNewLine();
			text.addText(String.format("Filename  : %s", fileName));
			text.addNewLine();
			addReportDetails(r, text);
			message.setSubject("Report transferred to FTP");
			message.setMessage(text);
			// Only the requester receives this notice; the mail.to, mail.cc and mail.bcc settings
			// are not consulted here.
			message.addToAddress(new Address(r.getContextProvider().getEmailAddress()));
			message.send();
		}
	}
	
	/**
	 * Send an {@link OutputHandlerCtx} report.
	 * @param ctx Output handler context.
	 * @throws TVCException If similar.
	 * @throws IOException If a read or write exception occurs.
	 */
	public static void sendReport(final OutputHandlerCtx ctx) throws TVCException, IOException {
		Report r = ctx.getReport();
		MailMessage message = getMessage(r);
		if (message != null) {
			// The size test runs before any recipient or attachment is added. With a limit of
			// 1048576 and a report of exactly 1048576 bytes, the >= test cancels delivery; a limit
			// of 0 or less disables the check.
			long maxSize = FileSize.parse(getProperty(r, MAX_FILESIZE));
			if (maxSize > 0) {
				long size = ctx.getSize();
				if (size >= maxSize) {
					if (logger.isEnabledFor(Level.WARN)) {
						logger.warn(String.format("Mail delivery of report cancelled due to size restrictions." +
								"Actual size: %d, Max size: %d", size, maxSize));
					}
					MessageText text = new MessageText();
					text.addText("The size of the requested report were larger than allowed for mail delivery.");
					text.addNewLine();
					text.addText(String.format("Report size: %d (bytes)", size));
					text.addNewLine();
					text.addText(String.format("   Max size: %d (bytes)", maxSize));
					text.addNewLine();
					addReportDetails(r, text);
					message.setSubject("Report too large to deliver via mail");
					message.setPriority(MailMessage.Priority.High);
					message.setMessage(text);
					// The oversize notice goes only to the requester, and the return below means
					// the report itself is never attached or sent to the configured recipients.
					message.addToAddress(new Address(r.getContextProvider().getEmailAddress()));
					message.send();
					return;
				}
			}
			message.setSubject(ReportMacroResolver.resolve(r, getProperty(r, SUBJECT)));
			MessageText text = new MessageText();
			text.addText(ReportMacroResolver.resolve(r, getProperty(r, MESSAGE)));
			addReportDetails(r, text);
			message.setMessage(text);
			// TO falls back to the requester's address when mail.to is empty; CC and BCC are added
			// only when set.
			addAddresses(r, message, EMAIL_TO);
			addAddresses(r, message, EMAIL_CC);			
			addAddresses(r, message, EMAIL_BCC);
			// The attachment reads the report lazily: ctx.getInput() is called only when the mail
			// layer asks for the stream during send, so the context must still hold the output at
			// that point.
			message.addAttachment(new Attachment() {
				@Override public String getContentType() {return ctx.getReport().getFormat().getContentType();}
				@Override public InputStream getInputStream() throws IOException {return ctx.getInput();}
				@Override public String getName() {return ctx.getReport().getFileName();}
			});
			message.send();
		}
	}
	
	/**
	 * If any exception occurs during report creation then send a mail to notify
	 * the user and the administrator about that. 
	 * @param r Report to mail.
	 * @param t Throwable encountered.
	 * @return {@code true} if mail was successfully sent.
	 */
	public static boolean sendError(Report r, Throwable t) {
		try {
			MailMessage message = getMessage(r);
			// Only a placeholder sender gives null here; a missing SMTP host throws and ends in
			// the catch below, which also returns false.
			if (message == null) {
				return false; // Bad settings
			}

			// Mail to the user who started the report
			message.setSubject(ReportMacroResolver.resolve(r, getProperty(r, SUBJECT_ONERROR)));
			MessageText text = new MessageText();
			text.addText("The requested report could not be created");
			text.addNewLine();
			text.addText("This information will also be sent to the administrator");
			text.addNewLine();
			addReportDetails(r, text);
			message.setMessage(text);
			
			// The user mail is sent only if at least one TO address was added; the administrator
			// mail below is attempted either way.
			if (addAddresses(r, message, EMAIL_TO)) {
				message.send();
			}

			// Send mail to the administrator about the problem
			String adminAddr = getProperty(r, SENDTO_ONERROR);
			// Unset or still the literal placeholder text; this is logged and reported as false
			// even when the user mail has already gone out.
			if (adminAddr == null || "<administrator email address>".equals(adminAddr)) {
				badProperty(SENDTO_ONERROR, adminAddr);
				return false;
			}
			// The same message object is reused, so the subject set for the user carries over;
			// clearing recipients keeps the user from receiving the stack trace and report dump.
			message.removeAddresses();
			message.addToAddress(new Address(adminAddr));
			text = new MessageText();
			text.addText("--- Error Details ---");
			text.addNewLine();
			text.addText(t.getMessage());
			text.addNewLine();
			text.addText(StringUtils.getStackTrace(t));
			addReportDetails(r, text);
			text.addNewLine();
			text.addText(r.toString());
			message.setMessage(text);
			message.send();
			return true;
		}
		catch (Exception e) {
			// Any failure is logged and turned into false, so reporting an error never throws to
			// the caller.
			logger.warn("Unable to send error notification", e);
			return false;
		}
	}
	
	//
	// Private Members
	//
	
	private static void addReportDetails(Report r, MessageText text) {
		String name = r.getContextProvider().getFullName();
		String email = r.getContextProvider().getEmailAddress();
		// A blank full name falls back to the user name so the Requested By line is never left
		// empty by that field.
		if (StringUtils.isOnlyWhitespaceOrEmpty(name)) {
			name = r.getContextProvider().getUserName();
		}
		text.addNewLine();
		text.addText("--- Report Details ---");
		// Labels are right-padded to 16 characters; continuation lines for further source objects
		// are padded to 19, the width of a label plus " : ", so every object lines up under the
		// first.
		int size = 16;
		text.addNewLine();
		text.addText(StringUtils.rightpad("Report", size, ' '));
		text.addText(" : ");
		text.addText(r.getName());
		text.addNewLine();
		text.addText(StringUtils.rightpad("Requested By", size, ' '));
		text.addText(" : ");			
		text.addText(name);
		if (!StringUtils.isOnlyWhitespaceOrEmpty(email)) {
			text.addText(" (");
			text.addText(email);
			text.addText(")");
		}
		text.addNewLine();
		text.addText(StringUtils.rightpad("When", size, ' '));
		text.addText(" : ");			
		text.addText(DateUtilities.createdDateTime(r, true));
		text.addNewLine();
		if (r.hasSourceObject()) {
			@SuppressWarnings("rawtypes")
			Iterator itr = r.getSourceObjects();
			text.addText(StringUtils.rightpad("Object", size, ' '));
			text.addText(" : ");
			int i = 0;
			while (itr.hasNext()) {
				ObjectRef o = (ObjectRef) itr.next();
				// The first object shares the Object label line; each later one starts a new,
				// indented line.
				if (i > 0) {
					text.addNewLine();
					text.addText(StringUtils.rightpad("", size + 3, ' '));
				}
				text.addText(o.getType(Locale.ENGLISH));
				text.addText(", ");
				text.addText(o.getName());
				if (!StringUtils.isOnlyWhitespaceOrEmpty(o.getRevision())) {
					text.addText(", ");
					text.addText(o.getRevision());
				}
				text.addText(" (");
				text.addText(o.getCurrent(Locale.ENGLISH));
				text.addText(")");
				i++;
			}
		}
		text.addNewLine();
	}
	
	private static boolean addAddresses(Report r, MailMessage message, String property) {
		String s[] = r.getSettings().getSettings(property);
		// The property is compared by reference to the constants, so callers must pass EMAIL_TO,
		// EMAIL_CC or EMAIL_BCC themselves; an equal string built elsewhere would match none of
		// the branches and add no address.
		if (property == EMAIL_TO && (s == null || s.length == 0)) {
			String e = r.getContextProvider().getEmailAddress();
			if (!StringUtils.isOnlyWhitespaceOrEmpty(e)) {
				s = new String[]{e};
			}
		}
		if (s != null && s.length > 0) {
			int count = 0;
			for (String element : s) {
				if (!StringUtils.isOnlyWhitespaceOrEmpty(element)) {
					if (logger.isDebugEnabled()) {
						logger.debug("Adding recipient: " + element);
					}
					count++;
					if (property == EMAIL_TO) {
						message.addToAddress(new Address(element));
					}
					else if (property == EMAIL_CC) {
						message.addCCAddress(new Address(element));
					}
					else if (property == EMAIL_BCC) {
						message.addBCCAddress(new Address(element));
					}
				}
			}
			// True only when at least one non-blank address was added; settings of {" ", ""} count
			// zero and give false.
			return count > 0;
		}
		return false;
	}
	
	private static MailMessage getMessage(Report r) throws TVCException {
		String smtpHost = getProperty(r, SMTP_HOST);
		if (!isSmtpHostValueOk(smtpHost)) {
			smtpHost = DEFAULT_SMTP_HOST; // Fall back to the MX_SMTP_HOST init parameter
		}
		if (!isSmtpHostValueOk(smtpHost)) {
			throw new TVCException("No SMTP host specified (" + SMTP_HOST + ")"); 
		}
		// A value that is not an integer, such as "abc", leaves the port at 25; the debug line
		// below logs the raw string, not the parsed port.
		String smtpPort = getProperty(r, SMTP_PORT, "25");
		int port = 25;
		if (StringUtils.isInteger(smtpPort)) {
			try {
				port = Integer.parseInt(smtpPort);
			}
			catch (NumberFormatException e) {}
		}
		String fromAddr = getProperty(r, FROM_EMAIL);
		String fromName = getProperty(r, FROM_NAME);
		// Returning null rather than throwing lets each caller skip the mail quietly when the
		// sender domain was never configured.
		if (fromAddr != null && fromAddr.endsWith("@<your domain>")) {
			badProperty(FROM_EMAIL, fromAddr);
			return null;
		}
		if (logger.isDebugEnabled()) {
			logger.debug(String.format("About to send mail [host=%s, port=%s, fromUser=%s, fromEmail=%s]", 
					smtpHost, smtpPort, fromName != null ? fromName : "<N/A>", fromAddr));
		}
		MailMessageFactory factory = MailMessageFactory.getInstance();
		MailMessage message = factory.newMessage();
		message.setSmtpHost(smtpHost);
		message.setSmtpPort(port);
		message.setFromAddress(new Address(fromName, fromAddr));
		return message;
	}

	private static void badProperty(String fromEmail, String fromAddr) {
		logger.warn("The mail settings are not correct, will not be able to send the mail!\n" +
				"Check the following property: [" + fromEmail + "=" + fromAddr + "]");
	}
	
	private static boolean isSmtpHostValueOk(String s) {
		return !StringUtils.isOnlyWhitespaceOrEmpty(s) &&
			!"<the mail server>".equals(s);
	}
	
	private static String getProperty(Report r, String name) {
		return getProperty(r, name, null);
	}
	
	/**
	 * Lookup order is report setting, then config file, then defaultValue; only null moves on, so
	 * an empty string in the report settings stops the lookup.
	 */
	private static String getProperty(Report r, String name, String defaultValue) {
		String value = r.getSettings().getSetting(name);
		if (value == null) { // Get value from cfg file
			value = RGConfig.getInstance().getValue(name);
		}
		if (value == null) {
			value = defaultValue;
		}
		return value;
	}
}
