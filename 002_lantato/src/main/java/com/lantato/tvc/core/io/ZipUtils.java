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

/**
 * A utility class used for opening and handling Zip files.
 * 
 */
public abstract class ZipUtils {

   private ZipUtils() {}

   private static final Logger logger = Logger.getLogger(ZipUtils.class);
   /**
    * The four bytes every local file header in a ZIP starts with; an empty ZIP holds none and so
    * does not match.
    */
   private static final byte[] ZIP_HEADER = new byte[] { 0x50, 0x4b, 0x03, 0x04 };


   /**
    * Checks if the `file' is a ZIP file based on if the first four bytes are:
    * 50, 4B, 03, 04
    * 
    * @param file
    *           the file to check
    * @return true if the file is a ZIP file otherwise false
    * @throws IOException
    */
   public static boolean isZipped (final File file) throws IOException {
      // The pushback size must cover the whole header so the probed bytes can be unread.
      PushbackInputStream pin = new PushbackInputStream(new FileInputStream(file), ZIP_HEADER.length);

      try {
         return isZipped(pin);
      } finally {
         IOUtils.closeQuietly(pin);
      }
   }


   /**
    * Checks if a stream is begins with the first four bytes: 50, 4B, 03, 04
    * 
    * @param in
    *           the stream to check
    * @return true if the stream begins with the four bytes otherwise false
    * @throws IOException
    */
   public static boolean isZipped (final PushbackInputStream in) throws IOException {
      return IOUtils.startsWith(in, ZIP_HEADER);
   }


   /**
    * <p>
    * This method will scan the ZIP for the `fileName' and return its contents if found
    * or else <code>null</code>.
    * </p>
    * 
    * <p>
    * <b>Note:</b> This method will cause the whole <em>zip</em> to be read and all its entries to be processed if `fileName'
    * is not in the ZIP file.
    * </p>
    * 
    * @param zip
    *           the ZIP file
    * @param fileName
    *           the name of the file in to search for
    * @return the contents of the file named `fileName' if found otherwise null
    * @throws IOException
    *            if open or read of the ZIP fails
    */
   public static byte[] getFileFromZIP (final File zip, String fileName) throws IOException {
      // A missing or unreadable file yields null instead of an exception, just like a name that is
      // not found.
      if (zip.exists() && zip.canRead()) {
         // Entry names are stored without a leading slash, so "/a/b.txt" is looked up as
         // "a/b.txt".
         while (fileName.startsWith("/")) {
            fileName = fileName.substring(1);
         }

         ZipInputStream zin = null;
         ZipEntry entry;
         try {
            zin = new ZipInputStream(new FileInputStream(zip));

            while ((entry = zin.getNextEntry()) != null) {
               if (entry.getName().equals(fileName)) {
                  // Returns on the first matching entry; later entries with the same name are
                  // never read.
                  return IOUtils.getBytes(zin);
               }

               zin.closeEntry();
            }
         } finally {
            if (zin != null) {
               zin.close();
            }
         }
      }

      return null;
   }


   /**
    * Reads all files directly under a directory and zips them into a file.
    * Any child directories will also be read.
    * 
    * @param directory
    *           the directory to zip
    * @param zipfile
    *           the destination file
    * @throws IOException
    */
   public static void zip (File directory, File zipfile) throws IOException {
      OutputStream out = new FileOutputStream(zipfile);

      try {
         zip(directory, out);
      } finally {
         IOUtils.closeQuietly(out);
      }
   }


   /**
    * Reads all files directly under a directory and zips them into an output stream.
    * Any child directories will also be read.
    * 
    * @param directory
    *           the directory to zip
    * @param outputStream
    *           the output stream where the zipped data will be sent
    * @throws IOException
    */
   public static void zip (File directory, OutputStream outputStream) throws IOException {
      // Walks the tree with a stack, so sub-directories are visited depth-first; a directory that
      // lists as null would throw here.
      ZipOutputStream zip = new ZipOutputStream(outputStream);
      URI base = directory.toURI();
      Deque<File> queue = new LinkedList<File>();
      String name;

      queue.push(directory);

      try {
         while (!queue.isEmpty()) {
            directory = queue.pop();

            for (File kid : directory.listFiles()) {
               // Names are relative to the start directory, so the root itself gets no entry; for
               // base /d/ and file /d/x/y.txt the name is "x/y.txt".
               name = base.relativize(kid.toURI()).getPath();

               if (kid.isDirectory()) {
                  queue.push(kid);
                  // A trailing slash is what marks a ZIP entry as a directory.
                  name = name.endsWith("/") ? name : name + "/";
                  zip.putNextEntry(new ZipEntry(name));
               } else {
                  zip.putNextEntry(new ZipEntry(name));
                  FileUtils.copyFile(kid, zip);
                  zip.closeEntry();
               }
            }
         }
      } finally {
         // Closing the ZipOutputStream also writes the central directory and closes the caller's
         // stream.
         IOUtils.closeQuietly(zip);
      }
   }


   /**
    * Unzips files found in the stream into the given destination directory.
    * The stream should be in the ZIP format.
    * 
    * @param src
    *           the stream to read from
    * @param destDir
    *           the destination to write the contents of the stream to
    * @throws java.io.IOException
    */
   public static void unzip (final InputStream src, final File destDir) throws IOException {
      if (src == null) {
         throw new IllegalArgumentException("src is null");
      } else if (destDir == null) {
         throw new IllegalArgumentException("destDir is null");
      } else if (!destDir.exists()) {
         if (logger.isDebugEnabled()) {
            logger.debug(String.format("Creating destination directory as it doesn't exist... [dir=%s]", destDir.getAbsolutePath()));
         }

         if (!destDir.mkdirs()) {
            logger.warn(String.format("Unable to create directory: '%s'", destDir.getAbsolutePath()));
         }
      }

      // Checked again after mkdirs because a failed creation is only logged above.
      if (!destDir.exists()) {
         throw new IOException(String.format("Destination directory '%s' doesn't exist", destDir.getAbsolutePath()));
      } else if (!destDir.isDirectory()) {
         throw new IOException(String.format("Destination directory '%s' is not a directory", destDir.getAbsolutePath()));
      } else if (!destDir.canWrite()) {
         throw new IOException(String.format("Destination directory '%s' is not writeable", destDir.getAbsolutePath()));
      }

      final long start = System.currentTimeMillis();
      ZipInputStream zip = null;
      ZipEntry entry;
      File destFile;
      OutputStream out;
      int count = 0;

      try {
         zip = new ZipInputStream(new BufferedInputStream(src));

         while ((entry = zip.getNextEntry()) != null) {
            // Directory entries are skipped; the mkdirs call below creates parents from file paths
            // instead.
            if (entry.isDirectory()) {
               continue;
            }

            // Comparing canonical paths with a trailing separator stops entries such as "../x" or
            // a sibling "destX" from escaping destDir.
            destFile = new File(destDir, entry.getName());
            // reject entries that would be written outside the destination directory
            if (!destFile.getCanonicalPath().startsWith(destDir.getCanonicalPath() + File.separator)) {
               throw new IOException(String.format("Entry '%s' is outside of the destination directory", entry.getName()));
            }
            destFile.getParentFile().mkdirs();
            out = null;

            try {
               out = new BufferedOutputStream(new FileOutputStream(destFile));
               // Copies only the current entry, since ZipInputStream reports end of stream at each
               // entry's end.
               IOUtils.copyStream(zip, out);
               out.flush();
            } finally {
               IOUtils.closeQuietly(out);
            }

            count++;
         }

         if (logger.isInfoEnabled()) {
            logger.info(String.format("Unzipped %d file(s) into directory '%s' in %d ms.",
                  count, destDir.getAbsolutePath(), System.currentTimeMillis() - start));
         }
      } finally {
         IOUtils.closeQuietly(zip);
      }
   }


   /**
    * Unzips the contents of src to a new <em>temporary</em> directory and returns this directory.
    * The caller should call {@code IOUtils.deleteTree(File)} to remove the contents when finished.
    * 
    * @param src
    *           the zip file
    * @param keepZip
    *           if set to false, will attempt to delete the zip file upon successful completion
    * @return a temporary directory with the contents of the zip file
    * @throws IOException
    */
   public static File unzip (final File src, final boolean keepZip) throws IOException {
      // The temporary directory is removed if unzipping fails, so the caller gets either a full
      // directory or an exception.
      final File dir = IOUtils.newTempDir();

      try {
         unzip(src, dir, keepZip);
         return dir;
      } catch (IOException ioe) {
         IOUtils.deleteTree(dir);
         throw ioe;
      }
   }


   /**
    * Unzip the file `src' into the directory `destDir'. The `src' file should be in the ZIP format.
    * 
    * @param src
    *           the zip file
    * @param destDir
    *           the destination directory where the contents of the zip file will be written
    * @param keepZip
    *           if set to false, will attempt to delete the zip file upon successful completion
    * @throws IOException
    */
   public static void unzip (final File src, final File destDir, final boolean keepZip) throws IOException {
      if (src == null) {
         throw new IllegalArgumentException("file is null");
      } else if (!src.exists()) {
         throw new IOException(String.format("The file '%s' does not exist", src.getAbsolutePath()));
      } else if (!src.isFile()) {
         throw new IOException(String.format("The file '%s' is not a file?", src.getAbsolutePath()));
      } else if (!src.canRead()) {
         throw new IOException(String.format("The file '%s' is not readable", src.getAbsolutePath()));
      }

      // This stream is closed by the stream overload once the copy finishes or fails.
      unzip(new FileInputStream(src), destDir);

      // If the delete fails, deletion is retried when the JVM exits.
      if (!keepZip && !src.delete()) {
         src.deleteOnExit();
      }
   }
}
