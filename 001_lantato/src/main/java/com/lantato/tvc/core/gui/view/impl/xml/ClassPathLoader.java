package com.lantato.tvc.core.gui.view.impl.xml;

import com.lantato.tvc.core.TVCException;

import java.io.InputStream;

import org.xml.sax.InputSource;

/**
 * Loads the definition of a {@link View} from a XML resource loaded from a given path.
 * 
 */
public class ClassPathLoader extends InputSourceLoader {
    @Override
    public boolean canLoadView(final Object resource) {
        // Opens a resource stream only to test for it and never closes it, so each check leaves
        // one stream for the garbage collector.
        return getInputStream(resource) != null;
    }

    @Override
    protected XMLViewDef createViewDef(final Object resource) throws TVCException {
        InputStream in = getInputStream(resource);
        if (in != null) {
            // The stream is handed to the parser unclosed; the definition built here reads from it
            // once.
            return createFromInputSource(new InputSource(in));
        }
        return null;
    }

    /**
     * Converts from the passed resource to an <tt>InputStream</tt> that contains the view definition.
     * 
     * @param resource the resource to convert from
     * @return the associated <tt>InputStream</tt> or <code>null</code>
     */
    protected InputStream getInputStream(final Object resource) {
        // Only string resources are looked up; any other type yields null, which makes canLoadView
        // return false.
        if (resource instanceof String) {
            String name = (String) resource;
            ClassLoader classLoader = getClass().getClassLoader();
            // The class loader can be null when this class was loaded by the bootstrap loader, so
            // the system loader is used instead.
            if (classLoader == null) {
                classLoader = ClassLoader.getSystemClassLoader();
            }
            // The name is resolved relative to the class path root, without a leading slash, for
            // example "views/MyView.xml".
            InputStream in = classLoader.getResourceAsStream(name);
            if (in != null) {
                return in;
            }
        }
        return null;
    }
}
