package com.lantato.tvc.core.io;

import java.io.IOException;
import java.io.OutputStream;
import java.security.MessageDigest;

/**
 * Writes bytes through to out while feeding them to an MD5 digest.
 */
public class MD5OutputStream extends OutputStream
{
	private final MessageDigest messageDigest;
	private final OutputStream out;

	public MD5OutputStream(OutputStream out) throws Exception
	{
		messageDigest = MessageDigest.getInstance("MD5");
		this.out = out;
	}

	/**
	 * digest() resets the digest, so a second call reflects only bytes written since. Each byte
	 * gives two hex digits, e.g. 0x0a gives "0a", so the checksum is always 32 long.
	 */
	public String getChecksum()
	{
		StringBuilder s = new StringBuilder();
		byte[] bytes = messageDigest.digest();
		for (byte b : bytes)
		{
			if ((0xff & b) < 0x10)
			{
				s.append('0');
			}
			s.append(Integer.toHexString(0xff & b));
		}
		return s.toString();
	}

	@Override
	public void write(int b) throws IOException
	{
		messageDigest.update((byte) b);
		out.write(b);
	}

	@Override
	public void flush() throws IOException
	{
		out.flush();
	}

	@Override
	public void close() throws IOException
	{
		out.close();
	}
}
