/*
 * Runs a Digester parse that fills a given root object from XML, and offers small helpers for
 * reading SAX attributes. Each short parse overload hands exactly one input to the full overload
 * with validation and namespace awareness off, the default error handler and no entity resolver.
 * The full overload checks that exactly one input is given and configures a fresh Digester. It
 * then pushes the root object so the rule set acts on it, parses, clears the Digester and returns
 * the same object.
 */
package com.lantato.tvc.core.xml.digester;

import com.lantato.tvc.commons.digester.Digester;
import com.lantato.tvc.commons.digester.RuleSet;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.core.xml.DefaultErrorHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.URL;

import org.xml.sax.Attributes;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class DigesterUtils {

	/**
	 * Private so the class is only used through its static methods.
	 */
	private DigesterUtils() {}
	
    public static <T> T parse(
        T o,
        RuleSet ruleSet,
        URL url)
        throws IOException, SAXException {
        return parse(
            o,
            ruleSet,
            null,
            null,
            null,
            url,
            false,
            false,
            null,
            null);
    }

    public static <T> T parse(
        T o,
        RuleSet ruleSet,
        InputSource source)
        throws IOException, SAXException {
        return parse(
            o,
            ruleSet,
            null,
            source,
            null,
            null,
            false,
            false,
            null,
            null);
    }
    
    public static <T> T parse(
        T o,
        RuleSet ruleSet,
        Reader reader)
        throws IOException, SAXException {
        return parse(
            o,
            ruleSet,
            null,
            null,
            reader,
            null,
            false,
            false,
            null,
            null);
    }

    public static <T> T parse(
        T o,
        RuleSet ruleSet,
        InputStream in)
        throws IOException, SAXException {
        return parse(
            o,
            ruleSet,
            in,
            null,
            null,
            null,
            false,
            false,
            null,
            null);
    }
    
    public static <T> T parse(
        T o,
        RuleSet ruleSet,
        InputStream in,
        InputSource source,
        Reader r,
        URL url,
        boolean validating,
        boolean namespaceAware,
        ErrorHandler errorHandler,
        EntityResolver entityResolver)
        throws IOException, SAXException {
    	
    	if (o == null) {
    		throw new NullPointerException("First arg must be non-null");
    	}
    	if (ruleSet == null) {
    		throw new NullPointerException("A ruleSet must be given");
    	}
    		
    	// Counts the non-null inputs; for example, a stream plus a URL gives n = 2 and is
    	// rejected, and no input gives 0 and is rejected as well.
    	int n = 0;
    	if (in != null) {
    		n++;
    	}
    	if (source != null) {
    		n++;
    	}
    	if (r != null) {
    		n++;
    	}
    	if (url != null) {
    		n++;
    	}
    
    	if (n == 0) {
    		throw new IllegalArgumentException("You need to provide ONE of: an InputStream, a Reader, an InputSource or a URL.");
    	} else if (n > 1) {
    		throw new IllegalArgumentException("Only one of an InputStream, a Reader, an InputSource or a URL can be specified.");
    	}
    	
        Digester digester = new Digester();
        try {
            digester.setValidating(validating);
            digester.setNamespaceAware(namespaceAware);
            // A null error handler falls back to DefaultErrorHandler.INSTANCE, while a null entity
            // resolver leaves the Digester's own in place.
            if (errorHandler == null) {
            	errorHandler = DefaultErrorHandler.INSTANCE;
            }
            digester.setErrorHandler(errorHandler);
            if (entityResolver != null) {
            	digester.setEntityResolver(entityResolver);
            }
            
            digester.addRuleSet(ruleSet);
            // The root object has to be on the stack before parsing so the rules have an object to
            // act on.
            digester.push(o);
            // Once the count check has passed, exactly one of these branches runs.
            if (in != null) {
            	digester.parse(in);
            } else if (r != null) {
            	digester.parse(r);
            } else if (source != null) {
            	digester.parse(source);
            } else if (url != null) {
            	digester.parse(url);
            }
        } finally {
            // Runs even when parsing throws, so the Digester's stack and state are cleared either
            // way.
            digester.clear();
        }
        
        // Returns the same instance that was passed in, now filled by the rules.
        return o;
    }
    
	public static int toInt(Attributes a, String name, int defaultValue) {
		// Passes the raw attribute value to StringUtils.parseInt; SAX returns null for an absent
		// attribute.
		return StringUtils.parseInt(a.getValue(name), defaultValue);
	}
    
	public static boolean isTrue(Attributes a, String name) {
		// Same as the three-argument form with false as the default.
		return isTrue(a, name, false);
	}
	
	public static boolean isTrue(Attributes a, String name, boolean defaultValue) {
		return StringUtils.isTrueOrYes(a.getValue(name), defaultValue);
	}
}
