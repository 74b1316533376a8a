/*
 * Sends mails through the MailMessage API, with the factory class chosen by a system property, to
 * a small SMTP listener on the loopback interface that records every line it receives. The first
 * test reads the recorded session. The RCPT TO lines before DATA give the recipients, and the text
 * between DATA and the final dot is parsed as a MIME message to check its headers and its two text
 * parts. The second test points a mail at a port whose socket was closed and expects a
 * DeliveryException.
 */
package com.lantato.tvc.core.util.mail.impl.commons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lantato.tvc.core.util.junit.TVCRunner;
import com.lantato.tvc.core.util.junit.TVCSystemProperty;
import com.lantato.tvc.core.util.mail.Address;
import com.lantato.tvc.core.util.mail.DeliveryException;
import com.lantato.tvc.core.util.mail.MailMessage;
import com.lantato.tvc.core.util.mail.MailMessageFactory;
import com.lantato.tvc.core.util.mail.MessageText;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.mail.Session;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * A mail sent through the commons fallback, chosen by the TVC property, to an SMTP listener of the
 * test's own on the loopback interface.
 */
@RunWith(TVCRunner.class)
@TVCSystemProperty(name = MailMessageFactory.FACTORY_CLASS_KEY, value = "com.lantato.tvc.core.util.mail.impl.commons.MailMessageFactoryImpl")
public class MailMessageImplTest {

	@Test
	public void everyRecipientGetsBothTextParts() throws Exception {
		// Port 0 takes any free port, read back later with getLocalPort; a backlog of 1 is enough
		// for the single connection of one mail.
		ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		StringBuilder session = new StringBuilder();
		Thread listener = listen(server, session);

		MailMessage mail = MailMessageFactory.getInstance().newMessage();
		mail.setSmtpHost(InetAddress.getLoopbackAddress().getHostAddress());
		mail.setSmtpPort(server.getLocalPort());
		mail.setFromAddress(new Address("tvc@example.test"));
		mail.addToAddress(new Address("to@example.test"));
		mail.addCCAddress(new Address("cc@example.test"));
		mail.addBCCAddress(new Address("bcc@example.test"));
		mail.setSubject("Parts");
		mail.addMessage(MessageText.plainTextMessage("plain text"));
		mail.addMessage(MessageText.htmlMessage("<b>html</b>"));
		mail.send();
		// Waits up to ten seconds for the listener to end. join also makes the listener's appends
		// to the StringBuilder visible to this thread before the session is read.
		listener.join(10000);
		server.close();

		List<String> recipients = new ArrayList<String>();
		// Only lines before DATA are scanned, so no line of the mail's data can count as a
		// recipient; substring(8) drops the eight characters of RCPT TO: and leaves the address in
		// angle brackets.
		for (String line : session.substring(0, session.indexOf("DATA\n")).split("\n")) {
			if (line.startsWith("RCPT TO:")) {
				recipients.add(line.substring(8));
			}
		}
		assertEquals("[<to@example.test>, <cc@example.test>, <bcc@example.test>]", recipients.toString());
		// The + 5 skips DATA and its newline, and the last dot line ends the data. The listener
		// stored lines with bare newlines, so CRLF is restored before MimeMessage parses the text.
		String data = session.substring(session.indexOf("DATA\n") + 5, session.lastIndexOf("\n.\n")).replace("\n", "\r\n");
		MimeMessage received = new MimeMessage(Session.getInstance(new Properties()), new ByteArrayInputStream(data.getBytes("US-ASCII")));
		assertEquals("cc@example.test", received.getHeader("Cc", ","));
		// The BCC recipient got its own RCPT TO above but appears in no header, so the other
		// recipients cannot see it.
		assertNull(received.getHeader("Bcc"));
		// The top-level content is a multipart whose first part is itself a multipart holding the
		// plain and the HTML text, in that order.
		MimeMultipart texts = (MimeMultipart) ((MimeMultipart) received.getContent()).getBodyPart(0).getContent();
		assertEquals(2, texts.getCount());
		assertEquals("plain text", texts.getBodyPart(0).getContent());
		assertTrue(texts.getBodyPart(1).isMimeType("text/html"));
		assertEquals("<b>html</b>", texts.getBodyPart(1).getContent());
	}

	@Test
	public void aMailToAServerThatCannotBeReachedFailsTheSend() throws Exception {
		// Binding and then closing the socket yields a loopback port with no listener, so the
		// connection attempt is refused unless the port is taken again meanwhile.
		ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		closed.close();

		MailMessage mail = MailMessageFactory.getInstance().newMessage();
		mail.setSmtpHost(InetAddress.getLoopbackAddress().getHostAddress());
		mail.setSmtpPort(closed.getLocalPort());
		mail.setFromAddress(new Address("tvc@example.test"));
		mail.addToAddress(new Address("to@example.test"));
		mail.setSubject("Lost");
		mail.addMessage(MessageText.plainTextMessage("plain text"));
		try {
			mail.send();
			fail();
		} catch (DeliveryException e) {
			// the caller learns that the mail was not delivered
		}
	}

	/**
	 * An SMTP listener on the given socket for one mail: it answers each command and writes every line it
	 * receives, the commands and the mail's data ending in ".", to the session.
	 */
	public static Thread listen(final ServerSocket server, final StringBuilder session) {
		// The thread serves exactly one connection: accept returns the socket, and
		// try-with-resources closes it when the dialog ends or fails.
		Thread listener = new Thread() {
			@Override
			public void run() {
				try (Socket s = server.accept()) {
					BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "US-ASCII"));
					Writer out = new OutputStreamWriter(s.getOutputStream(), "US-ASCII");
					// An SMTP client waits for the server's 220 greeting before its first command.
					out.write("220 ready\r\n");
					out.flush();
					// QUIT ends the loop without being recorded or answered, and null ends it if
					// the client closes first. Every other command, DATA included, gets 250, and
					// for DATA that 250 is the reply to the data's ending dot.
					for (String line; (line = in.readLine()) != null && !line.startsWith("QUIT");) {
						session.append(line).append('\n');
						if (line.equals("DATA")) {
							out.write("354 go on\r\n");
							out.flush();
							// Data lines are stored as sent, up to the line holding only a dot.
							for (String d; !(d = in.readLine()).equals(".");) {
								session.append(d).append('\n');
							}
							session.append(".\n");
						}
						out.write("250 ok\r\n");
						out.flush();
					}
				} catch (Exception e) {
					// A failure is only printed, so the test then finds an incomplete session when
					// it checks it.
					e.printStackTrace();
				}
			}
		};
		listener.start();
		return listener;
	}
}
