package com.lantato.tvc.reportgenerator.fop.image;

import com.lantato.tvc.log4j.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.UnknownServiceException;

/**
 * Handler for the matrix protocol. Uses the class
 * {@link ImageResolver} to fetch the images.
 */
public class MatrixProtocolHandler extends URLStreamHandler {

	/**
	 * Logger.
	 */
	private static final Logger logger = Logger.getLogger(MatrixProtocolHandler.class);
	
	@Override()
	public URLConnection openConnection(URL url) {
		return new DBImageURLConnection(url);
	}

	/**
	 * URL connection for the matrix:-protocol
	 */
	public class DBImageURLConnection extends URLConnection {

		/**
		 * Ref of this connection, will not always be created.
		 */
		private ImageRef ref = null;

		/**
		 * Constructor.
		 * 
		 * @param url The URL.
		 */
		protected DBImageURLConnection(URL url) {
			super(url);
		}

		@Override()
		public void connect() {
			// Do nothing
		}

		@Override()
		public String getContentType() {
			String contentType = null;
			// The ref is only set after getInputStream has run, so asking for the content type
			// first skips it and falls back to the URL connection's guess, then to "image/gif".
			if (ref != null) {
				contentType = ref.getContentType();
			}
			if (contentType == null) {
				contentType = super.getContentType();
				if (contentType == null) {
					contentType = "image/gif";
				}
			}
			if (logger.isDebugEnabled()) {
				logger.debug("Content type: '" + contentType + "'");
			}
			return contentType;
		}

		@Override()
		public OutputStream getOutputStream() throws IOException {
			throw new UnknownServiceException();
		}

		@Override()
		public InputStream getInputStream() throws IOException {
			// The ref is resolved once and kept on this connection, so each connection
			// resolves its own URL.
			if (ref == null) {
				ref = getImageRef();
			}
			return ref.getInputStream();
		}

		/**
		 * Get the image reference.
		 * 
		 * @return Image reference.
		 */
		private ImageRef getImageRef() throws IOException {
			// Strip the protocol prefix from the URL
			return ImageResolver.getInstance().resolve(getURL().toString().substring(9));
		}

	}

}
