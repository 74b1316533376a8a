/*
 * ByteArrayOutputStream that hands out its live backing array and byte count without copying; only
 * the first count bytes hold written data.
 */
package com.lantato.tvc.core.io;

import java.io.ByteArrayOutputStream;

public class MutableByteArrayOutputStream extends ByteArrayOutputStream
{

	public MutableByteArrayOutputStream()
	{
		super();
	}

	
	public MutableByteArrayOutputStream(int size)
	{
		super(size);
	}

	
	public byte[] getInternalBuffer()
	{
		return buf;
	}

	
	public int getInternalBufferCount()
	{
		return count;
	}
}
