/*
 * Manages one temporary file on disk, created in the given directory or, if that fails, in the
 * platform default, and marked for deletion at JVM exit. getFile and every stream getter go
 * through checkReleased, so once release() deletes the file they throw IllegalStateException. An
 * input stream opened with deleteOnClose releases the TempFile when it is closed, and finalize
 * releases it as well. The synchronized methods share the instance lock.
 */
package com.lantato.tvc.core.io;

import com.lantato.tvc.log4j.Logger;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TempFile
{
    private static final Logger logger = Logger.getLogger(TempFile.class);


	private transient File file;
	private boolean released;


	public TempFile(String prefix, String suffix) throws IOException
	{
		this(FileUtils.getTempDir(), prefix, suffix);
	}


	public TempFile(File dir, String prefix, String suffix) throws IOException
	{
	    if (logger.isDebugEnabled())
	    {
	        logger.debug("About to create temporary file");
	    }
	    try
	    {
	        file = File.createTempFile(prefix, suffix, dir);
	    }
	    catch (final IOException ioe)
	    {
	        // With a null directory the default location has already been tried, so there is
	        // nothing to fall back to and the error is rethrown.
	        if (dir == null)
	            throw ioe;
	        if (logger.isDebugEnabled())
	            logger.debug(String.format("Failed to create temp file in directory: '%s', using default", dir.getAbsolutePath()));
	        file = File.createTempFile(prefix, suffix, null);
	    }
		// Backup for when release() is never called.
		file.deleteOnExit();

		if (logger.isDebugEnabled())
		{
            logger.debug(String.format("Created temp file: '%s'", file.getAbsolutePath()));
		}
	}


	public synchronized OutputStream getOutputStream() throws IOException
	{
		return getOutputStream(false);
	}


	public synchronized OutputStream getOutputStream(boolean buffered) throws IOException
	{
		OutputStream out = new FileOutputStream(getFile());
		if (buffered)
		{
			out = new BufferedOutputStream(out);
		}
		return out;
	}


	public synchronized File getFile()
	{
		checkReleased();
		return file;
	}


	protected synchronized void checkReleased()
	{
		if (released)
		{
			throw new IllegalStateException();
		}
	}


	/**
	 * Calling it twice is harmless: file is already null, so only released is set again. If
	 * deletion fails, the file is left to deleteOnExit.
	 */
	public synchronized void release()
	{
		if (file != null)
		{
			if (file.exists())
			{
			    if (logger.isDebugEnabled())
			    {
			        logger.debug(String.format("Deleting temp file: '%s'", file.getAbsolutePath()));
			    }
				if (!file.delete())
				{
				    logger.warn(String.format("Could not delete temp file: '%s', deleting file on clean JVM exit", file.getAbsolutePath()));
					file.deleteOnExit();
				}
			}
		}
		file = null;
		released = true;
	}


	/**
	 * Anything release() throws is swallowed so it cannot escape finalization, and super.finalize
	 * always runs.
	 */
	@Override
	protected void finalize() throws Throwable
	{
		try
		{
			release();
		}
		catch (final Throwable e)
		{
		}
		finally
		{
			super.finalize();
		}
	}


	public InputStream getInputStream() throws IOException
	{
		return getInputStream(false);
	}


	public InputStream getInputStream(boolean deleteOnClose) throws IOException
	{
		if (!deleteOnClose)
			return new FileInputStream(getFile());
		else
		{
			return new ReleaseFileStream(this);
		}
	}


	/**
	 * release() runs in finally, so the file is deleted and the TempFile marked released even if
	 * closing the stream throws; later getters on the same TempFile then throw.
	 */
	private static final class ReleaseFileStream extends FileInputStream
	{
		private final TempFile temp;


		private ReleaseFileStream(TempFile file) throws FileNotFoundException
		{
			super(file.getFile());
			temp = file;
		}


		@Override
		public void close() throws IOException
		{
			try
			{
				super.close();
			}
			finally
			{
				temp.release();
			}
		}
	}
}
