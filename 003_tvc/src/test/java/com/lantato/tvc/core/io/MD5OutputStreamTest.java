package com.lantato.tvc.core.io;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;

import org.junit.Test;

/**
 * Bytes written through the digesting stream reach the stream below and its checksum.
 */
public class MD5OutputStreamTest {

	@Test
	public void theChecksumIsTheStandardHexOfTheBytesWritten() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		MD5OutputStream out = new MD5OutputStream(bytes);
		out.write("abc".getBytes("US-ASCII"));
		out.close();
		assertEquals("abc", bytes.toString("US-ASCII"));
		assertEquals("900150983cd24fb0d6963f7d28e17f72", out.getChecksum());
	}
}
