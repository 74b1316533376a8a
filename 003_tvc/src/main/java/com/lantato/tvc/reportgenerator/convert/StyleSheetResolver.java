package com.lantato.tvc.reportgenerator.convert;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.TVCSystem;
import com.lantato.tvc.core.db.PageUtils;
import com.lantato.tvc.core.res.DefaultResourceDefType;
import com.lantato.tvc.core.res.ResourceDefLocator;
import com.lantato.tvc.core.res.ResourceDefType;
import com.lantato.tvc.log4j.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.xml.transform.Source;
import javax.xml.transform.URIResolver;
import javax.xml.transform.stream.StreamSource;

/**
 * StyleSheetResolver is an implementation of the {@link URIResolver} interface
 * that reaches out to various locations to find stylesheets.
 * The locations are searched in this order:
 * <ol>
 * <li>Searches in the classloader of this class.</li>
 * <li>Searches resources implementing the {@link ResourceDefType}, implementation based on {@link DefaultResourceDefType}.</li>
 * <li>Searches Page objects with the name of the stylesheet.</li>
 * </ol>
 * URI's can either be specified using 'tvc:' or 'page:' prefixes, example, 'tvc:MyStyle.xsl' or 'page:MyPageStyle.xsl'.
 */
public class StyleSheetResolver implements URIResolver {
    
	/**
	 * Represents a file name resolver, i.e. an object that is used by the 
	 * {@link StyleSheetResolver} to perform the actual resource lookup.
	 */
    private static abstract class Resolver {
    	
    	/**
    	 * Attempts to resolve the specified resource name.
    	 * 
    	 * @param name the name of the resource
    	 * @param locale the optional locale
    	 * @return the source of the resource if found, otherwise <code>null</code>
    	 */
        protected abstract Source resolve(String name, Locale locale);
        
        /**
         * Returns the candidate names to look up, from the most specific
         * locale variant (e.g. name_sv_SE.xsl) down to the plain name.
         */
        protected Iterator <String> names(String name, Locale locale) {
            
            // A null locale yields only the plain name.
            String loc = null;
            if (locale != null) {
                loc = locale.toString();
            }
            
            // The extension is split at the last dot so the locale goes before it, e.g. "a.b.xsl"
            // with sv_SE gives "a.b_sv_SE.xsl"; a name without a dot gets the locale appended at
            // the end.
            int dotPos = name.lastIndexOf(".");
            String prefix = (dotPos != -1 ? name.substring(0, dotPos) : name);
            String suffix = (dotPos != -1 ? name.substring(dotPos) : "");
            List <String> names = new ArrayList <String> (5);
            // Trims one "_" segment per pass, so sv_SE gives name_sv_SE then name_sv, and the
            // plain name is always added last as the final fallback.
            while (loc != null && loc.length() > 0) {
                names.add(prefix + "_" + loc + suffix);
                if (loc.indexOf("_") != -1) {
                    loc = loc.substring(0, loc.lastIndexOf("_"));
                } else {
                    loc = null;
                }
            }
            names.add(name);
            return names.iterator();
        }
    }
    
    /**
     * Represents a resources resolver that resolves files from the classpath.
     */
    private static class ClassPathResolver extends Resolver {
        
    	/**
    	 * Attempts to resolve the specified resource name, using the
    	 * classloader of this class and the optional {@link Locale}.
    	 * 
    	 * @param name the name of the resource
    	 * @param locale the locale
    	 * @return the source of the resource if found, otherwise <code>null</code>
    	 */
        protected Source resolve(String name, Locale locale) {
            // A null class loader is replaced with the system class loader.
            ClassLoader cl = StyleSheetResolver.class.getClassLoader();
            if (cl == null) {
                cl = ClassLoader.getSystemClassLoader();
            }
 
            Iterator <String> itr = names(name, locale);
            while (itr.hasNext()) {
                // The first candidate found wins, so a more specific locale variant hides less
                // specific ones.
                name = itr.next();
                InputStream in = cl.getResourceAsStream(name);
                if (in != null) {
                    if (logger.isDebugEnabled()) {
                        logger.debug(String.format("Found stylesheet from classloader [name=%s]", name));
                    }
                    return new StreamSource(in);
                }
            }
            
            return null;
        }
    }
    
    /**
     * Represents a resource resolver that looks up Style Sheets stored
     * in page objects.
     */
    private static class PageResolver extends Resolver {
    	
    	/**
    	 * Attempts to resolve the specified resource name, using the
    	 * system page mechanism and the optional {@link Locale}.
    	 * 
    	 * @param name the name of the resource
    	 * @param locale the locale
    	 * @return the source of the resource if found, otherwise <code>null</code>
    	 */
        protected Source resolve(String name, Locale locale) {
            try {
                // The page name list is read once and each candidate is checked against it.
                Collection <String> pageNames = PageUtils.names();
                Iterator <String> itr = names(name, locale);
                while (itr.hasNext()) {
                    name = itr.next();
                    if (pageNames.contains(name)) {
                        if (logger.isDebugEnabled()) {
                            logger.debug("Found stylesheet from page-object [name=" + name + "]");
                        }
                        return new StreamSource(PageUtils.getInputStream(name));
                    }
                }
               
            } catch (TVCException te) {
                /* ignored */
            }
            
            return null;
        }
    }

    
    /**
     * Represents a resource resolver that looks up Style Sheets defined
     * using the Resource concept (see {@link ResourceDefType} and {@link ResourceDefLocator}).
     */
    private static class ResourceResolver extends Resolver {
        
    	/**
    	 * The resource type 'stylesheet'
    	 */
        private final static ResourceDefType TYPE = new DefaultResourceDefType("stylesheet");

    	/**
    	 * Attempts to resolve the specified resource name, using the
    	 * Resource mechanism (see {@link ResourceDefLocator} {@link ResourceDefType}) 
    	 * and the optional {@link Locale}.
    	 * 
    	 * @param name the name of the resource
    	 * @param locale the locale
    	 * @return the source of the resource if found, otherwise <code>null</code>
    	 */
        protected Source resolve(String name, Locale locale) {
            // Names that this resource type does not recognize are skipped entirely.
            if (TYPE.isRecognized(name)) {
                ResourceDefLocator loc = TVCSystem.getInstance().getResourceLocator();
                 
                Iterator <String> itr = names(name, locale);
                
                while (itr.hasNext()) {
                    name = itr.next();
                    if (loc.exists(TYPE, name)) {
                        URL url = loc.getDefinitionResource(TYPE, name);
                        if (url != null) {
                            try {
                                if (logger.isDebugEnabled()) {
                                    logger.debug(String.format("Found stylesheet from resource [name=%s]", name));
                                }
                                return new StreamSource(url.openStream());
                            } catch (IOException ioe) {
                                // A resource that exists but cannot be opened ends this resolver's
                                // search without trying less specific names.
                                return null;
                            }
                        }
                    }
                }
            }
            
            return null;
        }
    }

    
    /**
     * The array order sets lookup priority: class path first, then resources, then page objects.
     */
    private static Resolver[] resolvers = new Resolver[] {
        new ClassPathResolver(),
        new ResourceResolver(),
        new PageResolver()
    };

    private final Locale locale;
    
    private final static Logger logger = Logger.getLogger(StyleSheetResolver.class);
    
    public StyleSheetResolver(Locale loc) {
        this.locale = loc;
    }
    
	/**
	 * Resolves the specified href and returns a {@link Source} corresponding
	 * to the resource if resolved, or <code>null</code> otherwise.
	 * 
	 * @param href the reference 
	 * @param base may be null, not used
	 */
    public Source resolve(String href, String base) {
        
        // "page:" is stripped but "tvc:" is kept as part of the name passed on; any other scheme
        // returns null so the transformer's default resolution applies.
        if (href.startsWith("page:")) {
            href = href.substring(5);
        } else if (href.startsWith("tvc:")) {
        	/* Valid URI */
        } else {
            return null;
        }
        
        return resolveImpl(href);
    }
    
    private Source resolveImpl(String href) {
        if (logger.isDebugEnabled()) {
            logger.debug(String.format("Trying to resolve stylesheet '%s'", href));
        }
        
        for (Resolver r : resolvers) {
            Source s = r.resolve(href, this.locale);
            if (s != null) {
                return s;
            }
        }
        return null;
    }
    
    /**
     * Resolves a bare name without the prefix check, so stylesheet names stored on a report need
     * no "tvc:" or "page:" prefix.
     */
    public Source resolveSource(String href) {
        return resolveImpl(href);
    }
}
