package com.lantato.tvc.core.util.zip;

import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.log4j.Logger;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.zip.GZIPOutputStream;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

/**
 * Filter that uses GZIP compression to compress all dynamically generated data in a request.
 * The caller does not need to know about compression, the filter will adjust the response output-stream accordingly.
 * <p/>
 * Methods of {@code javax.servlet.http.HttpServletResponse} that write data are delegated to the filter.
 * If compression is enabled, the data will be compressed and written using a GZIP compressed output stream.
 * While compression is enabled, attempts by the caller to set the {@code Content-Length} or
 * {@code Content-Encoding} header are ignored.
 */
public class GZipFilter implements Filter {
	
	/**
	 * The response wrapper used by the filter.
	 */
	private static class GZipResponse extends HttpServletResponseWrapper {
		private GZipServletOutputStream out;
		private PrintWriter writer;
		private boolean ended;
		private boolean disabled;
		
		public GZipResponse( final HttpServletResponse resp ) {
			super( resp );
		}
		
		/**
		 * Disables compression.
		 * WARNING: This can only be called before any data is written.
		 */
		public void disable() {
			disabled = true;
		}
		
		@Override
		public ServletOutputStream getOutputStream() throws IOException {
			// Once disabled, output goes straight to the wrapped response; disabling after this
			// stream was handed out leaves the earlier stream compressing.
			if ( disabled ) {
				return super.getOutputStream();
			}
			
			// The gzip header and stream are created once, on first use, so later calls return the
			// same compressing stream, with the writer's buffered text flushed into it first.
			if ( out == null ) {
				// Set through super so that isHeaderAllowed, which rejects Content-Encoding while
				// compression is on, does not block it.
				super.setHeader( "Content-Encoding", "gzip" );
				out = new GZipServletOutputStream( super.getOutputStream() );
			}
			else if ( writer != null ) {
				writer.flush();
			}
			return out;
		}
		
		@Override
		public PrintWriter getWriter() throws IOException {
			if ( disabled ) {
				return super.getWriter();
			}
			
			// Created once, so the writer and getOutputStream share one gzip stream.
			if ( writer == null ) {
				String charset = getCharacterEncoding();
				if ( charset == null ) {
					// ISO-8859-1 is the servlet default when no character encoding has been set on
					// the response.
					charset = "ISO-8859-1";
				}
				// The writer sits on the compressing stream, so text is encoded first and then
				// compressed.
				final OutputStream out = getOutputStream();
				writer = new PrintWriter( new OutputStreamWriter( out, charset ) );
			}
			return writer;
		}
		
		@Override
		public void flushBuffer() throws IOException {
			// The writer's buffer must reach the gzip stream before the container flushes, or the
			// flushed data is missing the latest text.
			flushImpl();
			super.flushBuffer();
		}
		
		@Override
		public void reset() {
			resetImpl();
			super.reset();
			if ( out != null ) {
				super.setHeader( "Content-Encoding", "gzip" );
			}
			restartImpl();
		}
		
		@Override
		public void resetBuffer() {
			resetImpl();
			super.resetBuffer();
			restartImpl();
		}
		
		/**
		 * Starts a fresh gzip stream, header included, after the container discarded its buffer.
		 */
		private void restartImpl() {
			if ( out != null ) {
				try {
					out.restart();
				}
				catch ( final IOException e ) {
					logger.error( "Failed to restart gzip stream after reset" + e.getMessage() );
				}
			}
		}
		
		/**
		 * Pending data is flushed into the gzip stream before the container discards its buffer,
		 * and the debug counters restart; the gzip state is then started afresh by the caller.
		 */
		private void resetImpl() {
			if ( out != null ) {
				try {
					flushImpl();
				}
				catch ( final IOException e ) {
					logger.error( "Failed to flush gzip buffers before reset" + e.getMessage() );
				}
				out.resetCounters();
			}
		}
		
		private void flushImpl() throws IOException {
			if ( out != null ) {
				// Flushing the writer also flushes the stream under it, so only one of the two is
				// needed.
				if ( writer != null ) {
					writer.flush();
				}
				else {
					out.flush();
				}
			}
		}
		
		/**
		 * Finishes gzip compression.
		 *
		 * @throws IOException
		 *             if finishing compression fails
		 */
		public void end() throws IOException {
			// Guarded so repeated end calls, for example from nested filters, finish the gzip
			// trailer only once.
			if ( !ended ) {
				if ( out != null ) {
					// The writer is flushed first so that buffered characters are compressed
					// before the trailer is written.
					flushImpl();
					out.close();
				}
				ended = true;
			}
		}
		
		@Override
		public void addHeader( final String name, final String value ) {
			if ( isHeaderAllowed( name ) ) {
				super.addHeader( name, value );
			}
		}
		
		@Override
		public void addIntHeader( final String name, final int value ) {
			if ( isHeaderAllowed( name ) ) {
				super.addIntHeader( name, value );
			}
		}
		
		@Override
		public void setHeader( final String name, final String value ) {
			if ( isHeaderAllowed( name ) ) {
				super.setHeader( name, value );
			}
		}
		
		@Override
		public void setIntHeader( final String name, final int value ) {
			if ( isHeaderAllowed( name ) ) {
				super.setIntHeader( name, value );
			}
		}
		
		/**
		 * Always ignored, even when compression is disabled, since the declared length would not
		 * match the compressed body.
		 */
		@Override
		public void setContentLength( final int value ) {
			if ( logger.isDebugEnabled() ) {
				logger.debug( "Not allowed to set content length when GZIP compression is enabled" );
			}
		}
		
		/**
		 * Content-Length is dropped because the compressed size differs; Content-Encoding is
		 * dropped because gzip is already set. When disabled, every header passes.
		 */
		private boolean isHeaderAllowed( final String name ) {
			if ( !disabled ) {
				if ( "Content-Length".equalsIgnoreCase( name ) ) {
					if ( logger.isDebugEnabled() ) {
						logger.debug( "Not allowed to set content length when GZIP compression is enabled" );
					}
					return false;
				}
				else if ( "Content-Encoding".equalsIgnoreCase( name ) ) {
					logger.error( "Not allowed to set content encoding when GZIP compression is enabled" );
					return false;
				}
			}
			return true;
		}
	}
	
	/**
	 * Simple wrapper servlet output stream that applies GZIP compression before writing to the underlying stream.
	 * {@code close} finishes compression and closes the underlying stream.
	 *
	 */
	private static class GZipServletOutputStream extends ServletOutputStream {
		private boolean closed;
		/**
		 * Read once per stream, so the counting wrapper is only built when debug logging was on at
		 * creation time.
		 */
		private boolean debug = logger.isDebugEnabled();
		private GZIPOutputStream gzipper;
		private OutputStream target;
		private long rawBytesWritten;
		private long compressedBytesWritten;
		
		/**
		 * Creates a new GZIP compressing output stream.
		 *
		 * @param out the underlying stream
		 * @throws IOException if an error occurs while opening the gzip compressing stream
		 */
		public GZipServletOutputStream( final OutputStream out ) throws IOException {
			OutputStream o = out;
			// The counter sits between the gzip stream and the response, so it sees compressed
			// bytes, not raw ones.
			if ( debug ) {
				// Counts the compressed bytes for the debug log.
				o = new FilterOutputStream( out ) {
					@Override
					public void write( final int b ) throws IOException {
						this.out.write( b );
						compressedBytesWritten++;
					}
					
					@Override
					public void write( final byte[] b, final int off, final int len ) throws IOException {
						this.out.write( b, off, len );
						compressedBytesWritten += len;
					}
				};
			}
			target = o;
			gzipper = new GZIPOutputStream( o );
		}
		
		@Override
		public void write( final int b ) throws IOException {
			gzipper.write( b );
			rawBytesWritten++;
		}
		
		@Override
		public void write( final byte[] b, final int off, final int len ) throws IOException {
			gzipper.write( b, off, len );
			rawBytesWritten += len;
		}
		
		@Override
		public void flush() throws IOException {
			gzipper.flush();
		}
		
		@Override
		public void close() throws IOException {
			if ( !closed ) {
				// finish writes the gzip trailer; without it the client gets a truncated stream.
				gzipper.finish();
				gzipper.close();
				if ( debug ) {
					String ratio = "";
					// With no raw bytes the ratio stays empty, which avoids dividing by zero.
					if ( rawBytesWritten > 0 ) {
						// Compression made the data larger than the original.
						if ( compressedBytesWritten > rawBytesWritten ) {
							ratio = ">100";
						}
						else {
							// Example: 250 compressed bytes from 1000 raw bytes gives a ratio of
							// 25.
							ratio = String.valueOf( Math.round( compressedBytesWritten / ( (double)rawBytesWritten ) * 100 ) );
						}
					}
					logger.debug( "GZipped response [raw-size=" + rawBytesWritten + ", compressed-size=" + compressedBytesWritten
							+ ", ratio=" + ratio + "%]" );
				}
				closed = true;
			}
		}
		
		public void resetCounters() {
			compressedBytesWritten = 0;
			rawBytesWritten = 0;
		}
		
		public void restart() throws IOException {
			gzipper = new GZIPOutputStream( target );
		}
	}
	
	/**
	 * Class logger.
	 */
	private static final Logger logger = Logger.getLogger( GZipFilter.class );
	
	@Override
	public void init( final FilterConfig conf ) throws ServletException {
	}
	
	@Override
	public void destroy() {
	}
	
	/**
	 * Runs one request through the filter chain, with compression.
	 */
	@Override
	public void doFilter( final ServletRequest req, final ServletResponse resp, final FilterChain chain )
		throws IOException, ServletException {
		
		// Only HTTP requests can be compressed; other requests pass through unchanged.
		if ( req instanceof HttpServletRequest && resp instanceof HttpServletResponse ) {
			HttpServletRequest hreq = (HttpServletRequest) req;
			HttpServletResponse hresp = (HttpServletResponse) resp;
			
			// begin may return the response unwrapped, so the chain gets whichever one was chosen.
			hresp = begin( hreq, hresp );
			chain.doFilter( hreq, hresp );
			// Not reached when the chain throws, so the gzip trailer is then not written.
			end( hresp );
		}
		else {
			chain.doFilter( req, resp );
		}
	}
	
	/**
	 * Tells whether the compression filter is active.
	 *
	 * @param resp
	 *            HTTP response
	 * @return {@code true} if the compression filter is active
	 */
	public static boolean isEncoded( final HttpServletResponse resp ) {
		// Compression counts as active whenever a GZipResponse sits anywhere in the wrapper chain,
		// even when it has been disabled.
		return unwrap( resp ) != null;
	}
	
	/**
	 * Wraps original response to enable GZIP compression. Compression will be enabled if client accepts GZIP.
	 * The caller must call {@code begin()} as early as possible (before any data is written).
	 *
	 * @param req
	 *            HTTP request
	 * @param resp
	 *            HTTP response
	 * @return wrapped response if compression is OK, otherwise the provided response
	 */
	public static HttpServletResponse begin( final HttpServletRequest req, final HttpServletResponse resp ) {
		HttpServletResponse o = resp;
		
		// Check if compression is already enabled and only add if it is not already enabled.
		if ( !isEncoded( o ) ) {
			// Check if client accepts gzip compression.
			final String encoding = req.getHeader( "Accept-Encoding" );
			// The header is split on commas and checked for a gzip token, ignoring case.
			if ( StringUtils.contains( encoding, "gzip", ",", true ) ) {
				o = new GZipResponse( o );
			}
		}
		return o;
	}
	
	/**
	 * Disables GZIP compression.
	 * Must be called before any data is written.
	 *
	 * @param resp
	 *            HTTP response
	 */
	public static void disable( final HttpServletResponse resp ) {
		final GZipResponse gzipResponse = unwrap( resp );
		if ( gzipResponse != null ) {
			gzipResponse.disable();
		}
	}
	
	/**
	 * Finishes GZIP compression if it is enabled.
	 * The caller must call {@code begin()} as early as possible (before any data is written)
	 * in order to enable compression.
	 * <p/>
	 * This method must always be called when the caller thinks it is complete,
	 * regardless if compression is enabled or not.
	 *
	 * @param resp
	 *            the HTTP response
	 * @throws IOException
	 *             if finishing compression fails
	 */
	public static void end( final HttpServletResponse resp ) throws IOException {
		final GZipResponse unwrapped = unwrap( resp );
		if ( unwrapped != null ) {
			unwrapped.end();
		}
	}
	
	/**
	 * Gets the compressing response wrapper, if compression is enabled.
	 *
	 * @param resp
	 *            the HTTP response to unwrap (any number of wrapper levels is searched)
	 * @return the compressing response wrapper, or null if not wrapped
	 */
	private static GZipResponse unwrap( final HttpServletResponse resp ) {
		HttpServletResponse o = resp;
		// Walks down through wrappers added by other filters until a GZipResponse or a plain
		// response is found.
		while ( !( o instanceof GZipResponse ) ) {
			if ( o instanceof HttpServletResponseWrapper ) {
				o = (HttpServletResponse)( (HttpServletResponseWrapper) o ).getResponse();
			}
			else {
				return null;
			}
		}
		return (GZipResponse) o;
	}
}
