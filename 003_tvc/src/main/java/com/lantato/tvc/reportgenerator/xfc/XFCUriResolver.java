package com.lantato.tvc.reportgenerator.xfc;

import com.lantato.tvc.core.io.IOUtils;
import com.lantato.tvc.core.util.Releasable;
import com.lantato.tvc.log4j.Logger;
import com.lantato.tvc.reportgenerator.fop.FOP;
import com.lantato.tvc.reportgenerator.fop.image.ImageRef;
import com.lantato.tvc.reportgenerator.fop.image.ImageResolver;
import com.lantato.tvc.xmlmind.fo.converter.UriResolver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;

public class XFCUriResolver implements UriResolver {
	
	private static final Logger logger = Logger.getLogger(XFCUriResolver.class);                						
	
	private final File baseDir;
	private ReleaseHandler handler;
	
	public XFCUriResolver() {
		this( new File(FOP.getBaseDir() ) );
	}
	
	public XFCUriResolver(File file) {
		this.baseDir = file;
	}
	
	public void setReleaseHandler(ReleaseHandler handler) {
		this.handler = handler;
	}
	
	public URL resolve(String spec,URL context) throws Exception {
		// Input: url(blabla)
		if(spec.toLowerCase().startsWith("url(")) {		
			// For "url('a.png')", start moves from 4 to 5 past the quote and end moves from the
			// ')' at index 11 to 10, giving substring(5, 10) = "a.png".
			int start = 4; // After "url(".
			int end = spec.lastIndexOf(')');
			char c = spec.charAt( start );
			if( c=='\'' || c=='\"' ) {
				start++;
				end--;
			}
			spec = spec.substring(start, end);
		}
		
		if( logger.isDebugEnabled() ) {
			logger.debug( String.format("About to resolve URL '%s'", spec) );
		}
		
		if(spec.startsWith("matrix://")) {
			ImageRef ref = ImageResolver.getInstance().resolve(spec.substring(9));
			if(ref!=null) {
				int lastDot = spec.lastIndexOf('.');
				int q = spec.lastIndexOf('?');
				String ext=null;
				if(lastDot<0) {
					ext = null;
				} else if(q>lastDot) {
					ext = spec.substring(lastDot, q);
				} else {
					ext = spec.substring(lastDot);
				}
				
				File f = File.createTempFile("image", ext);
				try {
					IOUtils.copyStream(ref.getInputStream(), new FileOutputStream(f),true);
				} catch(IOException e) {
					logger.warn("Unable to get stream from image reference",e);
					
					// Make sure to clean up possibly corrupt file. 
					f.delete();
				}
				// Without a handler, this class never deletes the temp file.
				if(handler != null) {
					handler.add( new ReleaseableFile(f) );
				}
				
				return f.toURI().toURL();
			}
		} else if( baseDir != null ) {
	
			// Relative specs resolve against the base directory's URL; a spec that is itself an
			// absolute URL replaces it, following java.net.URL rules.
			return new URL( baseDir.toURI().toURL() , spec);
		}
		return null;
	}
	
	private static final class ReleaseableFile implements Releasable {
		
		private final File file;
		
		public ReleaseableFile(File file) {
			this.file = file;
		}
		public void release() {
			if( logger.isDebugEnabled() ) {
				logger.debug( String.format("Deleting temp resource '%s'", file.getAbsolutePath()));
			}
			
			// If immediate deletion fails, the file is scheduled for deletion when the JVM exits.
			if( !file.delete() ) {
				file.deleteOnExit();
			}
		}
	}
}
