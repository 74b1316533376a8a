/*
 * These tests run a small report whose extractor writes the bytes "parts", with its output handler
 * aimed at sockets the test itself controls. The connect test closes a server socket to obtain a
 * port with no listener. It then collects the throwables logged by ProducerChain. The FTPS test
 * runs a one-shot thread that sends an FTP greeting and records the first command it receives. The
 * mail test records an SMTP session through MailMessageImplTest.listen. Each test waits for the
 * report's handle to complete, then joins or removes its listener before asserting.
 */
package com.lantato.tvc.reportgenerator.output.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lantato.tvc.core.db.aef.env.Environment;
import com.lantato.tvc.core.util.junit.TxContextRunner;
import com.lantato.tvc.core.util.mail.impl.commons.MailMessageImplTest;
import com.lantato.tvc.log4j.AppenderSkeleton;
import com.lantato.tvc.log4j.Level;
import com.lantato.tvc.log4j.Logger;
import com.lantato.tvc.log4j.spi.LoggingEvent;
import com.lantato.tvc.reportgenerator.DataExtractor;
import com.lantato.tvc.reportgenerator.DataExtractorCtx;
import com.lantato.tvc.reportgenerator.Format;
import com.lantato.tvc.reportgenerator.Type;
import com.lantato.tvc.reportgenerator.impl.CustomReport;
import com.lantato.tvc.reportgenerator.producer.ProducerChain;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * A report whose FTP transfer cannot connect is still created, and the handler's failure logged
 * names the cause; the secure protocol asks the server for TLS before it logs in; the mail handler
 * sends the report to an SMTP listener of the test's own on the loopback interface.
 */
@RunWith(TxContextRunner.class)
public class FTPHandlerTest {

	@Test
	public void aFailedConnectIsLoggedWithItsCause() throws Exception {
		// Port 0 lets the system pick a free port, and closing the socket at once leaves that port
		// with nothing listening, so the handler's connect to it fails.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		final List<Throwable> logged = new ArrayList<Throwable>();
		// Keeps only events that carry a throwable, so plain warnings without an exception are not
		// counted.
		AppenderSkeleton appender = new AppenderSkeleton() {
			protected void append(LoggingEvent event) {
				if (event.getThrowableInformation() != null) {
					logged.add(event.getThrowableInformation().getThrowable());
				}
			}

			public void close() {
			}

			public boolean requiresLayout() {
				return false;
			}
		};
		// The output handlers' failures are logged as warnings
		Logger chain = Logger.getLogger(ProducerChain.class);
		// Setting WARN here means the handler's warnings reach the appender whatever level the
		// logging configuration gives this logger.
		chain.setLevel(Level.WARN);
		chain.addAppender(appender);

		PlainReport report = new PlainReport();
		report.getSettings().setSetting("outputHandlers", "ftp");
		report.getSettings().setSetting("ftp.host", "localhost");
		// The FTP handler is pointed at the port the closed socket held.
		report.getSettings().setSetting("ftp.port", closed.getLocalPort());
		report.getSettings().setSetting("ftp.sendNotification", false);
		report.init(new Environment(Locale.ENGLISH), null);
		// Waiting for completion means the handler has run and logged before the appender is
		// removed; removing it earlier could miss the event.
		report.createReport().waitForCompletion();
		chain.removeAppender(appender);

		// Exactly one throwable must be logged, and it must be the ConnectException itself rather
		// than an exception that wraps it; the message lists everything logged.
		assertTrue(logged.toString(), logged.size() == 1 && logged.get(0) instanceof ConnectException);
	}

	@Test
	public void theSecureProtocolAsksForTLSBeforeTheLogin() throws Exception {
		// Binding to the loopback address with a backlog of one means the server accepts only the
		// handler's single connection from this machine.
		final ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		final StringBuilder first = new StringBuilder();
		// Plays the FTP server: it sends the 220 greeting and keeps the client's first line. An
		// IOException is swallowed, which leaves first empty so that the assertion fails.
		Thread ftp = new Thread() {
			public void run() {
				try (Socket s = server.accept()) {
					s.getOutputStream().write("220 ready\r\n".getBytes("US-ASCII"));
					first.append(new BufferedReader(new InputStreamReader(s.getInputStream(), "US-ASCII")).readLine());
				} catch (IOException e) {
				}
			}
		};
		ftp.start();

		PlainReport report = new PlainReport();
		report.getSettings().setSetting("outputHandlers", "ftp");
		// The ftps protocol is what makes the handler ask for TLS.
		report.getSettings().setSetting("ftp.protocol", "ftps");
		report.getSettings().setSetting("ftp.host", InetAddress.getLoopbackAddress().getHostAddress());
		report.getSettings().setSetting("ftp.port", server.getLocalPort());
		report.getSettings().setSetting("ftp.sendNotification", false);
		report.init(new Environment(Locale.ENGLISH), null);
		report.createReport().waitForCompletion();
		// Waits at most ten seconds for the server thread, so a handler that never sends a command
		// cannot hang the test.
		ftp.join(10000);
		server.close();

		// The first command after the greeting must be AUTH TLS, which proves it comes before the
		// USER login.
		assertEquals("AUTH TLS", first.toString());
	}

	@Test
	public void theMailHandlerSendsTheReportAsAnAttachment() throws Exception {
		ServerSocket sink = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		StringBuilder session = new StringBuilder();
		// listen starts a thread that accepts the handler's connection on sink and appends the
		// SMTP dialogue to session.
		Thread smtp = MailMessageImplTest.listen(sink, session);

		PlainReport report = new PlainReport();
		report.getSettings().setSetting("outputHandlers", "mail");
		report.getSettings().setSetting("mail.smtp.host", InetAddress.getLoopbackAddress().getHostAddress());
		report.getSettings().setSetting("mail.smtp.port", sink.getLocalPort());
		report.getSettings().setSetting("mail.from.email", "tvc@example.test");
		report.getSettings().setSetting("mail.to", "to@example.test");
		report.getSettings().setSetting("mail.subject", "Parts list");
		report.init(new Environment(Locale.ENGLISH), null);
		// With the PDF format, the attachment's file name is the one getFileName returns, which
		// the assertion below looks for.
		report.setFormat(new Format(Type.PDF));
		report.createReport().waitForCompletion();
		smtp.join(10000);
		sink.close();

		String mail = session.toString();
		// Checks the recipient, the subject header and the attachment's file name. It also checks
		// that the extractor's raw bytes appear after a blank line, which shows the attachment
		// body was sent unencoded.
		assertTrue(mail, mail.contains("RCPT TO:<to@example.test>\n") && mail.contains("\nSubject: Parts list\n")
				&& mail.contains("filename=" + report.getFileName()) && mail.contains("\n\nparts\n"));
	}

	/**
	 * A CustomReport that is its own DataExtractor, so each test gets a report without a
	 * definition file or database objects.
	 */
	public static class PlainReport extends CustomReport implements DataExtractor {

		private static final long serialVersionUID = 1L;

		@Override
		public DataExtractor getDataExtractor() {
			return this;
		}

		public void extract(DataExtractorCtx ctx) throws IOException {
			// The whole report output is these five bytes; the tests only look for them, not for a
			// real document.
			ctx.getOutputStream().write("parts".getBytes("UTF-8"));
		}
	}
}
