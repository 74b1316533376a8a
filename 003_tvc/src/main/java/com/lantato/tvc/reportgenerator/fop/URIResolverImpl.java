package com.lantato.tvc.reportgenerator.fop;

import com.lantato.tvc.log4j.Logger;
import com.lantato.tvc.reportgenerator.fop.image.ImageRef;
import com.lantato.tvc.reportgenerator.fop.image.ImageResolver;

import java.io.IOException;

import javax.xml.transform.Source;
import javax.xml.transform.TransformerException;
import javax.xml.transform.URIResolver;
import javax.xml.transform.stream.StreamSource;

public class URIResolverImpl implements URIResolver {

	private static final Logger logger = Logger.getLogger(URIResolverImpl.class);

	@Override
	public Source resolve(String href, String base) throws TransformerException {
		if (href.startsWith("matrix://")) {
			if (logger.isDebugEnabled()) {
				logger.debug("About to resolve URI [href=" + href + ", base=" + base + "]");
			}
			ImageRef ref = ImageResolver.getInstance().resolve(href.substring("matrix://".length()));
			if (ref != null) {
				try {
					return new StreamSource(ref.getInputStream());
				} catch (IOException e) {
					logger.warn("Unable to get stream from image reference", e);
					// A reference whose stream cannot be opened is treated like an unresolved URI.
					return null;
				}
			}
		}
		return null;
	}

}
