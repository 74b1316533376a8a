/*
 * Shared name handling for resource loaders, shown here with prefix "tvc:" and type "table", so
 * the resource prefix is "tvc:table". getId turns a full, short or bare name into a full id.
 * transformNameToPath turns a name into a separator-joined path built from an optional root,
 * namespace folders, the type folder and the file name. getResourceNamesForTypeImpl does the
 * reverse: it keeps the paths that contain a type folder and rebuilds full names from them. The
 * valid file suffixes and the leading-dot flag are read once from TVCSystem properties and cached
 * in static fields under the class lock.
 */
package com.lantato.tvc.core.res;

import com.lantato.tvc.core.TVCSystem;
import com.lantato.tvc.core.Tracer;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.log4j.Logger;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;

public abstract class AbstractResourceDefLoader implements ResourceDefLoader
{
    protected static final char SLASH = '/';
    protected static final char COLON = ':';
    
    private static final Logger logger = Logger.getLogger(AbstractResourceDefLoader.class); 
    
    /**
     * A name already starting with "tvc:table" is returned unchanged. A short name such as
     * "tvc:ns/foo" is expanded by convertShortName to "tvc:table:ns/foo". A bare "foo" becomes
     * "tvc:table/foo". A null name gives null.
     */
    @Override
    public String getId(final ResourceDefConsumer consumer) {
        final String name = consumer.getName();
        if (name != null) {
            final String basePrefix = consumer.getResourceType().getPrefix();
            if (name.startsWith(consumer.getResourceType().getResourcePrefix())) {
                return name;
            }
            if (name.startsWith(basePrefix)) {
                return convertShortName(name, SLASH, basePrefix, consumer.getResourceType().getName());
            }
            return String.format("%s%s/%s", basePrefix, consumer.getResourceType().getName(), name);
        }
        return null;
    }
    
    protected String transformNameToPath(final ResourceDefConsumer consumer) {
        return transformNameToPath(null, consumer, SLASH, false, true);
    }
    
    protected String transformNameToPath(final String root, final ResourceDefConsumer consumer) {
        return transformNameToPath(root, consumer, SLASH, false, true);
    }
    
    protected String transformNameToPath(final String root, final ResourceDefConsumer consumer, final boolean ignoreNamespace) {
        return transformNameToPath(root, consumer, SLASH, ignoreNamespace, true);
    }
    
    protected String transformNameToPath(final String root, final ResourceDefConsumer consumer, final boolean ignoreNamespace, final boolean appendType) {
        return transformNameToPath(root, consumer, SLASH, ignoreNamespace, appendType);
    }

    /**
     * Traces "tvc:table:ns1:ns2/foo.xml" with root "res" and type appended: the colon at the
     * prefix length marks a namespace, so "ns1:ns2" becomes "ns1/ns2", and the path is
     * "res/ns1/ns2/table/foo.xml". A bare name that matches neither prefix is used whole as the
     * file name.
     */
    protected String transformNameToPath(final String root, final ResourceDefConsumer consumer, final char sep, final boolean ignoreNamespace, final boolean appendType) {
        String name = consumer.getName();
        final String basePrefix = consumer.getResourceType().getPrefix();
        final String prefix = consumer.getResourceType().getResourcePrefix();
        String actualName = null;
        String namespace = null;
        boolean nameValid = name.startsWith(prefix);
        if (!nameValid) {
            if (name.startsWith(basePrefix)) {
                name = convertShortName(name, sep, basePrefix, consumer.getResourceType().getName());
                nameValid = true;
            }
        }
        if (nameValid) {
            final int prefixLength = prefix.length();
            // The position of the first '/' ends the namespace; the text after it is the file
            // name.
            final int dashPos = name.indexOf(SLASH);
            final boolean hasNs = name.charAt(prefixLength) == COLON;
            if (dashPos != -1) {
                if (hasNs) {
                    namespace = name.substring(prefixLength+1, dashPos).replace(COLON, SLASH);
                }
                actualName = name.substring(dashPos+1);
            }
            else {
                // With no '/', the file name is everything after the character that follows the
                // prefix. For example, "tvc:table:foo" yields "foo".
                actualName = name.substring(prefixLength+1);
            }
        }
        if (actualName == null) {
            actualName = name;
        }
        StringBuilder buf = new StringBuilder();
        if (root != null) {
            buf.append(root);
            // Adds the separator only when root lacks one, so "res" and "res/" both give "res/".
            if (root.charAt(root.length() - 1) != sep) {
                buf.append(sep);
            }
        }
        if (namespace != null && !ignoreNamespace) {
            buf.append(namespace);
            buf.append(sep);
        }
        if (appendType) {
            buf.append(consumer.getResourceType().getName());
            // Skips the separator when the name is empty or already starts with one, so "table"
            // and "/foo" do not join into "table//foo".
            if (actualName.length() > 0 && actualName.charAt(0) != sep) {
                buf.append(sep);
            }
        }
        buf.append(actualName);
        if (Tracer.isTraceEnabled()) {
            logger.debug(String.format("%s [name=%s, path=%s, actualName=%s, namespace=%s, prefix=%s, loader=%s]", 
                    "Transformed name to path", consumer.getName(), buf.toString(), actualName, namespace, prefix, 
                    getClass().getName()));
        }
        return buf.toString();
    }
    
    /**
     * If the remainder starts with the separator, the type is inserted directly ("tvc:/foo" gives
     * "tvc:table/foo"). Otherwise a colon is inserted, turning the remainder's leading folders
     * into a namespace ("tvc:ns/foo" gives "tvc:table:ns/foo").
     */
    private String convertShortName(final String name, final char sep, final String basePrefix, final String resourceType) {
        final String rest = name.substring(basePrefix.length());
        if (rest.indexOf(sep) != 0) {
            return String.format("%s%s:%s", basePrefix, resourceType, rest);
        }
        return String.format("%s%s%s", basePrefix, resourceType, rest);
    }

    /**
     * Produces a lazy iterator over the source, so no work happens until the iterator is
     * constructed and advanced.
     */
    protected Iterator<String> getResourceNamesForTypeImpl(final Iterator<String> resourceItr, final ResourceDefType type, final String root) {
        
        final String lookFor = type.getName() + "/";
        final StringBuilder sb = new StringBuilder(type.getResourcePrefix());
        final int len = sb.length();
        
        final int stripFrom;
        if (root != null) {
            final int rootLength = root.length();
            if (!root.endsWith("/")) {
                stripFrom = rootLength+1;
            }
            else {
                stripFrom = rootLength;
            }
        }
        else {
            stripFrom = -1;
        }
        
        return new Iterator<String>() {
            
            // The field initializer reads ahead to the first match when the iterator is built, so
            // the source is always consumed one element ahead of the caller.
            String next = initNext();

            private String initNext() {
                while (resourceItr.hasNext()) {
                    String s = resourceItr.next();
                    // Each source path is assumed to begin with root. The root plus one separator
                    // is cut off, so with root "res", "res/ns/table/a.xml" becomes
                    // "ns/table/a.xml".
                    if (stripFrom != -1) {
                        s = s.substring(stripFrom);
                    }
                    final int pos = s.indexOf(lookFor);
                    // The match must be at the start or directly after '/', so "mytable/a.xml" is
                    // skipped.
                    if (pos != -1 && (pos <= 0 || s.charAt(pos-1) == '/')) {
                        // Directories before the type folder become the namespace, separated by ':'
                        sb.setLength(len);
                        // The characters before the '/' preceding the type folder are copied with
                        // '/' replaced by ':'. For example, "ns1/ns2/table/a.xml" yields
                        // "tvc:table:ns1:ns2".
                        if (pos > 0) {
                            sb.append(':');
                            final char[] ch = s.toCharArray();
                            for (int curr = 1; curr < pos; curr++) {
                                if (ch[curr-1]=='/') {
                                    sb.append(':');
                                }
                                else {
                                    sb.append(ch[curr-1]);
                                }
                            }
                        }
                        // Appends from the '/' after the type name, so the result above ends as
                        // "tvc:table:ns1:ns2/a.xml", matching what transformNameToPath reads back.
                        sb.append(s.substring(pos+lookFor.length()-1));
                        return sb.toString();
                    }
                }
                return null;
            }

            @Override
            public boolean hasNext() {
                return next != null;
            }

            @Override
            public String next() {
                final String ret = next;
                next = initNext();
                return ret;
            }

            @Override
            public void remove() {
                throw new UnsupportedOperationException("remove() is not allowed");
            }
        };
    }
    
    /**
     * An empty suffix list accepts every name. Otherwise the match ignores case, so "Foo.XML"
     * matches ".xml".
     */
    protected static boolean isValidFile(final String name) {
        final Collection<String> suffixes = getValidFileSuffices();
        if (suffixes.isEmpty()) {
            return true;
        }
        final String lower = name.toLowerCase();
        for (final String ext : suffixes) {
            if (lower.endsWith(ext)) {
                return true;
            }
        }
        return false;
    }
    
    private static Collection<String> validFileSuffices = null;

    protected static Collection<String> getValidFileSuffices() {
        if (validFileSuffices == null) {
            synchronized (AbstractResourceDefLoader.class) {
                if (validFileSuffices == null) {
                    // Defaults to xsd, xml, xslt and xsl. Each piece is trimmed, lower-cased and
                    // given a leading '.', so "XML" becomes ".xml", and empty pieces are dropped.
                    // A blank value therefore leaves the list empty. The property is read only
                    // once, so later changes have no effect.
                    final String value = TVCSystem.getInstance().getProperty("tvc.core.resources.validResourceFileExtensions", "xsd,xml,xslt,xsl");
                    final Collection<String> suffices = new LinkedList<String>();
                    if (!StringUtils.isOnlyWhitespaceOrEmpty(value)) {
                        for (String ext : StringUtils.split(value, "\r\n\t,")) {
                            ext = ext.trim().toLowerCase();
                            if (ext.length() != 0) {
                                if (ext.charAt(0) != '.') {
                                    ext = String.format(".%s", ext); 
                                }
                                if (logger.isDebugEnabled()) {
                                    logger.debug(String.format("Adding extension '%s' to list of valid file extension for a resource", ext));
                                }
                                suffices.add(ext);
                            }
                        }
                    }
                    validFileSuffices = Collections.unmodifiableCollection(suffices);
                }
            }
        }
        return validFileSuffices;
    }
    
    private static Boolean omitDirectoriesWithLeadingDot = null;
    
    protected static boolean isOmitDirectoriesWithLeadingDot() {
        if (omitDirectoriesWithLeadingDot == null) {
            synchronized (AbstractResourceDefLoader.class) {
                if (omitDirectoriesWithLeadingDot == null) {
                    // Defaults to true and, like the suffix list, is read once and then cached.
                    omitDirectoriesWithLeadingDot = TVCSystem.getInstance().getBooleanProperty("tvc.core.resources.omitDirectoriesWithLeadingDot", true)?Boolean.TRUE:Boolean.FALSE;
                }
            }
        }
        return omitDirectoriesWithLeadingDot;
    }
}
