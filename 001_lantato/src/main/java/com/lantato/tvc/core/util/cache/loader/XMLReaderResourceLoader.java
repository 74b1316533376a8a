package com.lantato.tvc.core.util.cache.loader;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.io.IOUtils;
import com.lantato.tvc.core.res.DefaultResourceDefType;
import com.lantato.tvc.core.res.ResourceDefType;
import com.lantato.tvc.core.xml.stax.XMLException;
import com.lantato.tvc.core.xml.stax.XMLFactory;
import com.lantato.tvc.core.xml.stax.XMLReader;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;

import javax.xml.transform.stream.StreamSource;

/**
 * Abstract base implementation of a {@link ResourceLoader} that reads XML from
 * StAX.
 * <p>
 * 
 */
public abstract class XMLReaderResourceLoader<T extends ResourceSource & com.lantato.tvc.core.xml.stax.XMLReadable>
	extends ResourceLoader {

	/**
	 * Create a new instance.
	 * 
	 * @param typeName Name of resource type. See
	 *            {@link ResourceLoader#ResourceLoader(String)}
	 */
	public XMLReaderResourceLoader( final String typeName ) {
		this( new DefaultResourceDefType( typeName ) );
	}

	/**
	 * Create a new instance.
	 * 
	 * @param type Resource type to load.
	 */
	public XMLReaderResourceLoader( final ResourceDefType type ) {
		super( type );
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.lantato.tvc.core.util.cache.loader.ResourceLoader#loadResource(java
	 * .lang.String, java.net.URL)
	 */
	public final T loadResource( final String name, final URL url ) throws TVCException {
		InputStream in = null;
		URLConnection connection = null;
		try {
			connection = url.openConnection();
			connection.connect();

			// The time comes from the connection headers; when it is unknown this is 0, which
			// gives a date at the epoch rather than null.
			final long lastModified = connection.getLastModified();

			in = connection.getInputStream();

			final XMLReader reader = XMLFactory.newReader( new StreamSource( in, url.toExternalForm() ) );

			// The object is created before parsing so initialize can fill it from the reader.
			final T object = createObject( name, new Date( lastModified ) );

			try {
				object.initialize( reader );
			} finally {
				// The reader is closed even when initialize fails, and the stream is closed in the
				// outer finally.
				reader.close();
			}

			return object;
		} catch ( final IOException e ) {
			throw new TVCException( String.format(	"Problem to read definition '%s' -> Aborting",
													name ), e );
		} catch ( final XMLException e ) {
			throw new TVCException( "Failed to parse the XML data", e );
		} finally {
			IOUtils.closeQuietly( in );
		}
	}

	/**
	 * Create the new resource wrapper object.
	 * 
	 * @param name Name of resource.
	 * @param lastModified Time stamp.
	 * @return ResourceSource instance.
	 */
	protected abstract T createObject( String name, Date lastModified );
}
