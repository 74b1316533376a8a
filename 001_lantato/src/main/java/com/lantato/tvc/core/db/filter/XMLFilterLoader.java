package com.lantato.tvc.core.db.filter;

import com.lantato.tvc.commons.digester.RuleSet;
import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.res.DefaultResourceDefType;
import com.lantato.tvc.core.util.cache.loader.ResourceSource;
import com.lantato.tvc.core.util.cache.loader.XMLResourceLoader;
import com.lantato.tvc.log4j.Logger;

import java.net.URL;
import java.util.Date;

/**
 * <p>
 * Filter loader capable of identifying and building filter definitions based on XML files.
 * </p>
 * 
 */
public class XMLFilterLoader extends XMLResourceLoader {
	
    private static final Logger logger = Logger.getLogger(XMLFilterLoader.class);

	public XMLFilterLoader() {
		// Resources are looked up under the "filter" definition type.
		super(new DefaultResourceDefType("filter"));
	}

	/**
	 * Gives the parser an empty filter already holding its name and timestamp, which the rules
	 * then fill in.
	 */
	public ResourceSource createObject(String name, Date lastModified) {
		XMLFilter f = new XMLFilter();
		f.setLastModified(lastModified);
		f.setName(name);
		return f;
	}

	public ResourceSource loadResource(String name, URL url) throws TVCException {
        
        if(logger.isDebugEnabled()) {
            logger.debug("About to create filter: " + name);
        }
		// Create filter instance from URL.
		XMLFilter f = (XMLFilter)super.loadResource(name, url);

		// Take care of misc configuration.
		f.setConfigured();
		return f;
	}

	public RuleSet getRuleSet() {
		return new XMLFilterRuleSet();
	}

}
