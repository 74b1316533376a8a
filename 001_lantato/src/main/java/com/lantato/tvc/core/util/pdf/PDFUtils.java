package com.lantato.tvc.core.util.pdf;

import com.lantato.tvc.core.io.IOUtils;
import com.lantato.tvc.core.io.WrappedIOException;
import com.lantato.tvc.lowagie.text.DocumentException;
import com.lantato.tvc.lowagie.text.pdf.PdfEncryptor;
import com.lantato.tvc.lowagie.text.pdf.PdfReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;

/**
 * PDF utilities, e.g. to examine and encrypt PDF documents.
 * 
 */

public abstract class PDFUtils {

	/**
	 * A summary of available permissions (flags) when encrypting PDFs. Several permissions can be
	 * combined by passing them together to the encrypt method.
	 * 
	 */
	public enum Permission {
		/**
		 * Keep the permissions of the original PDF
		 */
		PRESERVE(Integer.MIN_VALUE),
		
		/**
		 * Give no permissions at all
		 */
		NONE(Integer.MAX_VALUE),
		
		/**
		 * Allows printing the document
		 */
		PRINT(2052),

		/**
		 * Allows copying the content of the document
		 */
		COPY(16),

		/**
		 * Allows other changes and documents to be inserted, deleted or rotated
		 */
		ASSEMBLY(1024),

		/**
		 * Allows degraded printing of the document
		 */
		DEGRADED_PRINTING(4),

		/**
		 * Allows modifying the annotations of the documents and form fields
		 */
		MODIFY_ANNOTATIONS(32),

		/**
		 * Allows modifying the contents of the document
		 */
		MODIFY_CONTENTS(8),

		/**
		 * Allows extraction of the content (for text based screen readers)
		 */
		SCREEN_READERS(512),

		/**
		 * Allows filling in forms
		 */
		FILL_IN(256);

		private int value;

		private Permission(int value) {
			this.value = value;
		}
		
		/**
		 * PRESERVE or NONE returns at once and overrides any flags seen before or after it; for
		 * example PRINT, PRESERVE keeps the reader's permissions. Null entries are skipped, and an
		 * empty or null list gives 0.
		 */
		private static int getPermission(PdfReader reader, Permission ... permissions) {
			int value = 0;
			if(permissions != null) {
				for(Permission permission : permissions) {
					if(permission != null) {
						// PRESERVE and NONE are sentinel values compared by value and never ORed
						// into the result.
						if(permission.value == PRESERVE.value) {
							return reader.getPermissions();
						} else if(permission.value == NONE.value) {
							return 0;
						} else {
							value = value | permission.value;
						}
					}
				}
			}
			return value;
		}

	}
	
	/**
	 * Every PDF file begins with these four bytes.
	 */
	private final static byte[] PDF_HEADER = new byte[] { '%', 'P', 'D', 'F' };
	
	private PDFUtils() {
		// hidden
	}

	/**
	 * Encrypt an input stream to an output stream using a user and owner password. By default, the
	 * permissions of the original PDF are preserved (same as using <code>Permission.PRESERVE</code>).
	 * <p>
	 * Remember to close the streams passed to this method!
	 * </p>
	 * 
	 * @param pdf
	 *            The source stream
	 * @param target
	 *            The target stream
	 * @param userPassword
	 *            The user password (required if the file should be opened by an end user)
	 * @param ownerPassword
	 *            The owner password
	 * @throws IOException If any errors occur (some of WrappedIOException)
	 */
	public static void encryptPDF(InputStream pdf, OutputStream target, String userPassword, String ownerPassword)
			throws IOException {
		// The original document's permissions are kept unless other permissions are passed.
		encryptPDF(pdf, target, userPassword, ownerPassword, Permission.PRESERVE);
	}
	
	/**
	 * Encrypt an input stream to an output stream using a user and owner password
	 * <p>
	 * Remember to close the streams passed to this method!
	 * </p>
	 * 
	 * @param pdf
	 *            The source stream
	 * @param target
	 *            The target stream
	 * @param userPassword
	 *            The user password (required if the file should be opened by an end user)
	 * @param ownerPassword
	 *            The owner password
	 * @param permissions
	 *            The fine-granular permissions
	 * @throws IOException
	 */
	public static void encryptPDF(InputStream pdf, OutputStream target, String userPassword, String ownerPassword, Permission ... permissions)
			throws IOException {
		try {
			PdfReader reader = new PdfReader(pdf);
			int perm = Permission.getPermission(reader, permissions);
			final OutputStream fOut = target;
			// The anonymous stream forwards write and flush but not close, so the caller's target
			// stays open after encryption.
			PdfEncryptor.encrypt(reader, new OutputStream() {
				@Override
				public void write(int b) throws IOException {
					fOut.write(b);
				}

				@Override
				public void write(byte[] b) throws IOException {
					fOut.write(b);
				}

				@Override
				public void write(byte[] b, int off, int len) throws IOException {
					fOut.write(b, off, len);
				}

				@Override
				public void flush() throws IOException {
					fOut.flush();
				}
			}, 2, userPassword, ownerPassword, perm);
		} catch (DocumentException e) {
			// DocumentException is wrapped so callers only need to handle IOException.
			throw new WrappedIOException(e);
		}
	}

	/**
	 * Check if a file is an actual PDF document using the PDF header.
	 * @param file the file to check
	 * @return true if it is a PDF file, false otherwise
	 */
	public static boolean isPDF(File file) {
		// Missing, unreadable or non-regular files are reported as not PDF instead of raising an
		// error.
		if(file == null || !file.exists() || !file.isFile() || !file.canRead()) {
			return false;
		}
		PushbackInputStream pis = null;
		try {
			// A read error while checking the header is also treated as not PDF.
			return isPDF(pis = new PushbackInputStream(new FileInputStream(file), PDF_HEADER.length));
		} catch(IOException e) {
			return false;
		} finally {
			if(pis != null) {
				try {
					pis.close();
				} catch(IOException e) {
					
				}
			}
		}
	}
	
	/**
	 * Check if a stream is an actual PDF document using the PDF header.
	 * <p>If the stream is a PDF document, a pushback input stream with the PDF as content is returned.
	 * If it is no PDF document, a null instance will be returned.</p>
	 * @param in the stream to check
	 * @return a stream with pushback with the PDF as the content, or a null instance if not PDF
	 * @throws IOException If any errors occur
	 */
	public static InputStream getStreamIfPDF(InputStream in) throws IOException {
		// The pushback buffer must hold the whole header so the bytes read during the check can be
		// pushed back.
		PushbackInputStream pis = new PushbackInputStream(in, PDF_HEADER.length);
		if(isPDF(pis)) {
			// The returned stream still holds the full content, header included.
			return pis;
		} else {
			return null;
		}
	}
	
	/**
	 * Check if a stream is an actual PDF document using the PDF header.
	 * @param in the stream to check
	 * @return true if it is a PDF, false otherwise
	 */
	public static boolean isPDF(PushbackInputStream in) throws IOException {
		// This overload relies on the stream's pushback capacity, which must hold the whole
		// header.
		return IOUtils.startsWith(in, PDF_HEADER);
	}
	
	
}
