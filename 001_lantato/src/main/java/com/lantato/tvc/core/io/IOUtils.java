package com.lantato.tvc.core.io;

import com.lantato.tvc.core.TVCSystem;
import com.lantato.tvc.log4j.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.io.Reader;
import java.io.Writer;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.Date;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class IOUtils
{
	private static final Logger logger = Logger.getLogger(IOUtils.class);

	
	private final static int BUF_SIZE = 4 * 1024;
	private static Object dirlock = new Object();
	private static long dirnumber = System.currentTimeMillis();
	private final static byte[] GZIP_HEADER = { (byte) 0x1f, (byte) 0x8b };

	
	private IOUtils()
	{
	}
	
	
	/**
	 * Copies every byte from in to out and flushes out; neither stream is closed.
	 */
	public static void copyStream(InputStream in, OutputStream out) throws IOException
	{
		copyStream(in, out, false);
	}
	
	
	/**
	 * Reads until end of stream in 4 KB chunks and always flushes; the streams are closed only
	 * when close is true, and not at all if a read or write throws.
	 */
	public static void copyStream(InputStream in, OutputStream out, boolean close) throws IOException
	{
		byte[] data = new byte[BUF_SIZE];
		int read = 0;

		while ((read = in.read(data)) != -1)
		{
			out.write(data, 0, read);
		}

		out.flush();

		if (close)
		{
			in.close();
			out.close();
		}
	}

	
	/**
	 * Copies at most bytesToCopy number of bytes from an InputStream to an OutputStream.
	 * Copying stops early if the end of <code>in</code> is reached.
	 * NOTE: this method does NOT close streams!
	 * 
	 * @param bytesToCopy The maximum number of bytes to copy.
	 */
	public static void copyStream(InputStream in, OutputStream out, long bytesToCopy) throws IOException
	{
		byte[] buf = new byte[BUF_SIZE];
		int len = 0;
		long remainLength = bytesToCopy;
		
		// The read length is capped at the remaining count, so no more than bytesToCopy bytes are
		// taken from in; zero or a negative count copies nothing.
		while (remainLength > 0 && (len = in.read(buf, 0, (int) Math.min(buf.length, remainLength))) != -1 ) 
		{
		    out.write(buf, 0, len);
		    remainLength -= len;
		}
		out.flush();
	}

	
	/**
	 * Copies characters until end of input and flushes the writer; neither side is closed.
	 */
	public static void copy(Reader reader, Writer writer) throws IOException
	{
		char[] data = new char[BUF_SIZE];
		int read = 0;

		while ((read = reader.read(data)) != -1)
		{
			writer.write(data, 0, read);
		}
		writer.flush();
	}

	
	/**
	 * Reads in to its end and returns all bytes; in is left open.
	 */
	public static byte[] getBytes(InputStream in) throws IOException
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		copyStream(in, baos);
		return baos.toByteArray();
	}

	
	/**
	 * Creates a new directory under the system temp dir, or java.io.tmpdir when that is null,
	 * named from a shared counter seeded with the start time.
	 */
	public static File newTempDir() throws IOException
	{
		String base = TVCSystem.getInstance().getTempDir();
		if (base == null)
			base = System.getProperty("java.io.tmpdir");
		int trycount = 0;
		File dir;
		do
		{
			// A name that already exists is skipped without counting as a try; only failed mkdirs
			// calls count, and the twelfth failure ends the loop.
			dir = new File(base, getNextTempDirName());
			if (!dir.exists())
			{
				if (dir.mkdirs())
					return dir;
				trycount++;
			}
		} 
		while (trycount <= 10);

		throw new IOException("Could not create temp directory");
	}

	
	/**
	 * The counter is advanced under dirlock, so concurrent callers never receive the same name
	 * from this process.
	 */
	private static String getNextTempDirName()
	{
		long number;
		synchronized (dirlock)
		{
			number = dirnumber++;
		}
		// toHexString never produces a minus sign in the name
		return "tvc" + Long.toHexString(number);
	}

	
	/**
	 * Deletes a file. If file is a directory, it will be
	 * recursively deleted.
	 * 
	 * @param file The file to delete
	 * @return <code>true</code> if the entire file tree was successfully deleted,
	 * <code>false</code> if any file could not be deleted.
	 */
	public static boolean deleteTree(File file)
	{
		// A directory must be emptied before File.delete can remove it.
		if (file.isDirectory())
		{
			if (!deleteAll(file))
				return false;
		}
		return file.delete();
	}

	
	/**
	 * Deletes everything below file depth first and stops at the first entry that cannot be
	 * removed, leaving the rest in place.
	 */
	private static boolean deleteAll(File file)
	{
		// listFiles returns null when the directory cannot be listed, which fails in the loop
		// below.
		File[] content = file.listFiles();
		for (int i = 0; i < content.length; i++)
		{
			if (content[i].isDirectory())
			{
				if (!deleteAll(content[i]))
					return false;
			}
			if (!content[i].delete())
				return false;
		}
		return true;
	}

	
	public static void copyFile(File src, File dest) throws IOException
	{
		InputStream in = new BufferedInputStream(new FileInputStream(src));
		OutputStream out = new BufferedOutputStream(new FileOutputStream(dest));
		try
		{
			copyStream(in, out);
		}
		finally
		{
			// Each close is tried separately, so a failure closing in still lets out be closed.
			try
			{
				in.close();
			} 
			catch (IOException ioe)
			{
				// Ignore
			}
			try
			{
				out.close();
			} 
			catch (IOException ioe)
			{
				// Ignore
			}
		}
	}

	
	/**
	 * Returns null instead of throwing when the URL cannot be read; the cause is logged.
	 */
	public static byte[] getBytes(URL url)
	{
	    InputStream in = null;
	    try
	    {
		    in = url.openStream();
		    ByteArrayOutputStream b = new ByteArrayOutputStream();
	        copyStream(in, b);
			return b.toByteArray();
	    }
		catch (IOException e)
		{
			logger.warn("Could not read URL", e);
			return null;
		} 
		finally
		{
			if (in != null)
			{
				try
				{
					in.close();
				} 
				catch (IOException e)
				{
					logger.warn("Unable to close stream", e);
				}
			}
		}
	}
	
	
	/**
	 * Get the modified time of a document on an URL, as reported by the connection.
	 * 
	 * @return The last modified date of the document or null if an IOException occurs
	 */
	public static Date getLastModified(URL url)
	{
		URLConnection connection = null;
		try
		{
			connection = url.openConnection();
			connection.connect();
			// getLastModified returns 0 when the header is absent, which gives the epoch date
			// rather than null.
			return new Date(connection.getLastModified());
		}
		catch (IOException e)
		{
			return null;
		}
	}
	
	
	/**
	 * Will return the contents of a URL or file or null if it could not be read
	 */
	public static String read(URL u)
	{
		// Decoded with the platform default charset.
		byte[] bytes = getBytes(u);
		if (bytes != null)
		{
			return new String(bytes);
		}
		return null;
	}
	
	
	/**
	 * Peeks at the first header.length bytes and pushes back whatever was read, so the stream
	 * position is unchanged; the pushback buffer must hold at least header.length bytes.
	 */
	public static boolean startsWith(PushbackInputStream in, byte[] header) throws IOException {
		byte[] buffer = new byte[header.length];
		// A single read may return fewer bytes than asked even before end of stream, in which case
		// this reports false.
		int length = in.read(buffer);
		if (length > 0) {
			in.unread(buffer, 0, length);
		}
		if (length == header.length) {
			return Arrays.equals(buffer, header);
		}
		return false;
	}

	/**
	 * @deprecated see <code>ZipUtils.isZipped</code>
	 */
	@Deprecated
	public static boolean isZipped(PushbackInputStream in) throws IOException {
		return ZipUtils.isZipped(in);
	}

	public static boolean isGZipped(PushbackInputStream in) throws IOException {
		return startsWith(in, GZIP_HEADER);
	}

	public static InputStream inflate(InputStream in) throws IOException {
		// The pushback size equals the header length, so the peeked bytes can be unread before the
		// GZIP reader or the caller consumes them.
		PushbackInputStream pis = new PushbackInputStream(in, GZIP_HEADER.length);
		if (isGZipped(pis)) {
			return new GZIPInputStream(pis);
		} 
		else {
			return pis;
		}
	}

	/**
	 * Wraps out so everything written is gzip-compressed; the trailer is written only when the
	 * returned stream is finished or closed.
	 */
	public static OutputStream deflate(OutputStream out) throws IOException {
		return new GZIPOutputStream(out);
	}

	public static void closeQuietly(InputStream in) {
		com.lantato.tvc.commons.io.IOUtils.closeQuietly(in);
	}

	public static void closeQuietly(Reader reader) {
		com.lantato.tvc.commons.io.IOUtils.closeQuietly(reader);
	}


	public static void closeQuietly(OutputStream out) {
		com.lantato.tvc.commons.io.IOUtils.closeQuietly(out);
	}

	public static void closeQuietly(Writer w) {
		com.lantato.tvc.commons.io.IOUtils.closeQuietly(w);
	}
}
