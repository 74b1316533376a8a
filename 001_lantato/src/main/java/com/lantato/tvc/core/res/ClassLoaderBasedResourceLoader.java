/*
 * Loads a resource definition from the classpath relative to the package of this class or its
 * subclass. Namespace and type folder are dropped, so "tvc:table:ns/foo.xml" is looked up as
 * "foo.xml". It cannot enumerate resources, so the name listing is always empty.
 */
package com.lantato.tvc.core.res;

import com.lantato.tvc.core.util.IteratorUtils2;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;

public class ClassLoaderBasedResourceLoader extends AbstractResourceDefLoader
{
    @Override
    public URL getResource(final ResourceDefConsumer consumer) throws MalformedURLException {
        return getClass().getResource(transformNameToPath(null, consumer, true, false));
    }

    @Override
    public InputStream getResourceAsStream(final ResourceDefConsumer consumer) {
        return getClass().getResourceAsStream(transformNameToPath(null, consumer, true, false));
    }
    
    @Override
    public Iterator<String> getResourceNamesForType(final ResourceDefType type) {
        return IteratorUtils2.emptyIterator(); 
    }
}
