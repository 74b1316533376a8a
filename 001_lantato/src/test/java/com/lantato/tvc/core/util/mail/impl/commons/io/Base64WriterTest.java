package com.lantato.tvc.core.util.mail.impl.commons.io;

import static org.junit.Assert.assertEquals;

import com.lantato.tvc.core.util.Base64;

import java.io.StringWriter;

import org.junit.Test;

/**
 * Mail parts are Base64 encoded in lines of 76 characters; BWriter writes one line.
 */
public class Base64WriterTest {

	@Test
	public void encodesInLines() throws Exception {
		byte[] data = new byte[100];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) (i * 7);
		}
		String plain = new String(Base64.encodeBase64(data), "US-ASCII");

		StringWriter out = new StringWriter();
		Base64Writer w = new Base64Writer(out);
		w.write(data, 0, 10);
		w.write(data, 10, 90);
		w.flush();
		assertEquals(plain.substring(0, 76) + "\r\n" + plain.substring(76), out.toString());

		out = new StringWriter();
		w = new BWriter(out);
		w.write(data);
		w.flush();
		assertEquals(plain, out.toString());
	}
}
