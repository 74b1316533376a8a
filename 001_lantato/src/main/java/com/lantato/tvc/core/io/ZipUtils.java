/*
 * Static helpers for zip archives: spotting a zip by its first four bytes, reading one entry's
 * bytes from an archive file, zipping a directory tree and unzipping a stream or file into a
 * directory. isZipped reads through a PushbackInputStream sized to the header, so the bytes it
 * reads are pushed back. The file-based unzip checks the file, hands a stream to the stream-based
 * unzip and may then delete the archive, while unzip(File, boolean) extracts into a new temp
 * directory and deletes it if extraction fails.
 */
package com.lantato.tvc.core.io;

import com.lantato.tvc.log4j.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.net.URI;
import java.util.Deque;
import java.util.LinkedList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public abstract class ZipUtils
{
    
    private ZipUtils() {}

    
    private static final Logger logger = Logger.getLogger(ZipUtils.class);
    
    private static final byte[] ZIP_HEADER = new byte[] { 0x50, 0x4b, 0x03, 0x04 };


    public static boolean isZipped(File f) throws IOException
    {
        // The pushback capacity equals the header length, so startsWith can unread all four bytes
        // it reads.
        PushbackInputStream pin = 
            new PushbackInputStream(new FileInputStream(f), ZIP_HEADER.length);
        try
        {
            return isZipped(pin);
        }
        finally
        {
            IOUtils.closeQuietly(pin);
        }
    }
    
    
    /**
     * The stream needs room to push back at least four bytes, since the bytes read are unread
     * afterwards; a stream shorter than four bytes gives false.
     */
    public static boolean isZipped(
        PushbackInputStream in) throws IOException 
    {
        return IOUtils.startsWith(in, ZIP_HEADER);
    }
    
    
	/**
	 * Returns null when the archive is missing or unreadable or no entry name matches exactly;
	 * leading slashes are stripped first, so "/a/b.txt" matches the entry "a/b.txt".
	 */
	public static byte[] getFileFromZIP(File zip, String fileName) throws IOException
	{
		if (zip.exists() && zip.canRead())
		{
			// Remove "/" from beginning of filename
			while (fileName.startsWith("/"))
				fileName = fileName.substring(1);
			ZipInputStream zin = null;
			try
			{
				zin = new ZipInputStream(new FileInputStream(zip));
				ZipEntry entry;
				while ((entry = zin.getNextEntry()) != null)
				{
					if (entry.getName().equals(fileName))
					{
						// ZipInputStream reports end of stream at the end of the current entry, so
						// getBytes returns only this entry's data; the finally block still closes
						// the archive.
						return IOUtils.getBytes(zin);
					}
					// Skips any unread data of a non-matching entry before moving to the next.
					zin.closeEntry();
				}
				return null;
			}
			finally
			{
				if (zin != null)
				{
					zin.close();
				}
			}
		}
		return null;
	}


	/**
	 * Zip the contents of the supplied directory to the given zip file.
	 * 
	 * @param directory
	 *            the directory to zip
	 * @param zipfile
	 *            the zip file to write to
	 * @throws IOException
	 */
	public static void zip(File directory, File zipfile) throws IOException
	{
		// Entry names are paths relative to this URI, e.g. base file:/d/ and child
		// file:/d/sub/a.txt give "sub/a.txt"; the top directory gets no entry of its own.
		URI base = directory.toURI();
		// Used as a stack: each subdirectory gets its entry when it is listed, and its children
		// are written once it is popped.
		Deque<File> queue = new LinkedList<File>();
		queue.push(directory);
		OutputStream out = null;
		ZipOutputStream zip = null;
		try
		{
			zip = new ZipOutputStream(out = new FileOutputStream(zipfile));
			while (!queue.isEmpty())
			{
				directory = queue.pop();
				for (File kid : directory.listFiles())
				{
					String name = base.relativize(kid.toURI()).getPath();
					if (kid.isDirectory())
					{
						queue.push(kid);
						// A trailing "/" is what marks a zip entry as a directory.
						name = name.endsWith("/") ? name : name + "/";
						zip.putNextEntry(new ZipEntry(name));
					}
					else
					{
						zip.putNextEntry(new ZipEntry(name));
						FileUtils.copyFile(kid, zip);
						zip.closeEntry();
					}
				}
			}
		}
		finally
		{
			// zip is closed first so its trailing data goes out through the file stream; out is
			// closed separately so the file is still closed if the ZipOutputStream was never
			// created.
			IOUtils.closeQuietly(zip);
            IOUtils.closeQuietly(out);
		}
	}


	/**
	 * Extract the contents of the supplied zip file into the given directory. If the input
	 * stream is not a zip stream, the behaviour of this method is undefined.
	 *
	 * @param src the source stream (already opened and at position 0)
	 * @param destDir the destination directory to write to
	 *
	 * @throws IOException if an IO exception occurs
	 * @throws IllegalArgumentException if src or destDir is null
	 */
	public static void unzip(InputStream src, File destDir) throws IOException
	{
	    if (src == null)
	        throw new IllegalArgumentException("src is null");
	    if (destDir == null)
	        throw new IllegalArgumentException("destDir is null");

	    // A mkdirs failure is only logged, because the checks below then throw a specific error.
	    if (!destDir.exists())
	    {
	        if (logger.isDebugEnabled())
	            logger.debug(String.format("Creating destination directory as it doesn't exist... [dir=%s]", destDir.getAbsolutePath()));
	        if (!destDir.mkdirs())
	        {
	            logger.warn(String.format("Unable to create directory: '%s'", destDir.getAbsolutePath()));
	        }
	    }

	    if (!destDir.exists())
	        throw new IOException(String.format("Destination directory '%s' doesn't exist", destDir.getAbsolutePath()));
	    if (!destDir.isDirectory())
	        throw new IOException(String.format("Destination directory '%s' is not a directory", destDir.getAbsolutePath()));
	    if (!destDir.canWrite())
	        throw new IOException(String.format("Destination directory '%s' is not writeable", destDir.getAbsolutePath()));

	    long start = System.currentTimeMillis();
	    // The trailing separator keeps the prefix check below from accepting a sibling: for
	    // "/tmp/out", "/tmp/out2/x" does not start with "/tmp/out/".
	    String destDirPath = destDir.getCanonicalPath() + File.separator;
		ZipInputStream zip = null;
		try
		{
			zip = new ZipInputStream(new BufferedInputStream(src));
			ZipEntry entry;
			int count = 0;
			while ((entry = zip.getNextEntry()) != null)
			{
				// Parent folders are created for each file entry, so empty directories in the
				// archive are not recreated.
				if (entry.isDirectory())
					continue;
				File destFile = new File(destDir, entry.getName());
				// Reject entries that would be written outside the destination directory
				if (!destFile.getCanonicalPath().startsWith(destDirPath))
					throw new IOException(String.format("Zip entry '%s' is outside of the destination directory", entry.getName()));
				destFile.getParentFile().mkdirs();
				OutputStream out = null;
				try
				{
					out = new BufferedOutputStream(new FileOutputStream(destFile));
					// copyStream stops at the end of the current entry and closes nothing, so zip
					// stays open for the next entry.
					IOUtils.copyStream(zip, out);
					out.flush();
				}
				finally
				{
				    IOUtils.closeQuietly(out);
				}

				count++;
			}

			if (logger.isInfoEnabled())
			{
			    logger.info(String.format("Unzipped %d file(s) into directory '%s' in %d ms.", count, destDir.getAbsolutePath(), (System.currentTimeMillis() - start)));
			}
		}
		finally
		{
			IOUtils.closeQuietly(zip);
		}
	}


	/**
	 * Each call extracts into a new temp directory; on an IOException that directory and whatever
	 * was extracted are deleted and the exception is rethrown.
	 */
	public static File unzip(File file, boolean keepZip) throws IOException
	{
		File dir = IOUtils.newTempDir();
		try
		{
			unzip(file, dir, keepZip);
			return dir;
		}
		catch (IOException ioe)
		{
			IOUtils.deleteTree(dir);
			throw ioe;
		}
	}


	public static void unzip(File file, File dest, boolean keepZip) throws IOException
	{
	    if (file == null)
	        throw new IllegalArgumentException("file is null");
	    if (!file.exists())
	        throw new IOException(String.format("The file '%s' does not exist", file.getAbsolutePath()));
	    if (!file.isFile())
	        throw new IOException(String.format("The file '%s' is not a file?", file.getAbsolutePath()));
	    if (!file.canRead())
	        throw new IOException(String.format("The file '%s' is not readable", file.getAbsolutePath()));

	    // The stream-based unzip closes this FileInputStream through the ZipInputStream that wraps
	    // it, so the file is closed before any deletion below.
	    unzip(new FileInputStream(file), dest);
		// Runs only if extraction finished without an exception; a file that cannot be deleted now
		// is scheduled for deletion at JVM exit.
		if (!keepZip)
		{
			if (!file.delete())
			{
				file.deleteOnExit();
			}
		}
	}
}
