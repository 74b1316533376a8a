package com.lantato.tvc.core.util;

import com.lantato.tvc.commons.collections15.set.ListOrderedSet;
import com.lantato.tvc.commons.io.FileUtils;
import com.lantato.tvc.commons.io.filefilter.AbstractFileFilter;
import com.lantato.tvc.commons.io.filefilter.AndFileFilter;
import com.lantato.tvc.commons.io.filefilter.FalseFileFilter;
import com.lantato.tvc.commons.io.filefilter.SuffixFileFilter;
import com.lantato.tvc.commons.io.filefilter.TrueFileFilter;
import com.lantato.tvc.log4j.Logger;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Scans packages from JAR/Zip files or file system and looks for Classes.

 * <p>
 * A resource to look for (by default package-info.class) is used to locate the package
 * in the classpath; packages that do not contain this resource are skipped.
 *
 * <p><pre>Validate the existence of packages</pre>
 * <p>PackageScanner search = new PackageScanner();<br>
 * search.scan("a.module", false); // Add new packages<br>
 * search.scan("a.module.extension", false); // Add new packages<br><br>
 * for (String className : search) { // Enumerate all classes<br>
 * &nbsp;&nbsp;System.out.println("class: " + className);<br>
 * }<br><br> 
 * search.clear();<br><br> 
 *
 * <p>
 */
public class PackageScanner implements Iterable<String> {
    
    private static final Logger logger = Logger.getLogger(PackageScanner.class);
    
    /**
     * Packages and classes accumulate across scans until clear() is called.
     */
    private final Packages packages = new Packages();
    
    public PackageScanner() {
        super();
    }
    
    /**
     * Clears all packages and starts from beginning
     */
    public void clear() {
        packages.clear();
    }
    
    /**
     * @return All package names
     */
    public Collection<String> getPackageNames() {
        return packages.getPackageNames();
    }

    /**
     * @return All class names 
     */
    public Collection<String> getClassNames() {
        return packages.getClassNames();
    }

    /**
     * @return Total number of classes found from resource
     */
    public int getClassCount() {
        // The full set of class names is rebuilt on each call, so the cost grows with every class
        // found so far.
        return getClassNames().size();
    }
    
    /**
     * @return Total number of packages found from resource
     */
    public int getPackageCount() {
        return packages.getPackages().size();
    }
    
    /**
     * @return Iterator over all classes
     */
    public Iterator<String> iterator() {
        return getClassNames().iterator();
    }

    /**
     * Scans the package in the current classloader searching for file 
     * named package-info.class.
     * 
     * @param packageName Name of the package to scan
     * @param includeSubPackages If true, all sub packages of package will be included.
     * @return Number of classes added by this scan, -1 if the package did not contain
     *   the looked for file or -2 if the resource location is not supported
     */
    public int scan(String packageName, boolean includeSubPackages) {
        return scan(packageName, null, includeSubPackages, null);
    }
    
    /**
     * Scans the package in the current classloader searching for resource
     * with name 'lookfor' inside of the package or parent jar
     * 
     * @param packageName Name of the package to scan
     * @param lookFor The name of the file to look for in the package. If null is specified, then 'package-info.class'
     *   file will be looked for.
     *   
     * @param includeSubPackages If true, all sub packages of package will be included.
     * @return Number of classes added by this scan, -1 if the package did not contain
     *   the looked for file or -2 if the resource location is not supported
     */
    public int scan(String packageName, String lookFor, boolean includeSubPackages) {
        return scan(packageName, lookFor, includeSubPackages, null);
    }
      
    
    /**
     * Same as {@link #scan(String, String, boolean)} but supports also given classloader
     * 
     * @param packageName Name of the package to scan
     * @param lookFor The name of the file to look for in the package
     * @param includeSubPackages If true, all sub packages of package will be included.
     * @param loader Classloader to use. If <code>loader</code> is null, the default Classloader will be used.
     * @return Number of classes added by this scan, -1 if the package did not contain
     *   the looked for file or -2 if the resource location is not supported
     */
    public int scan(String packageName, String lookFor, boolean includeSubPackages, ClassLoader loader) {
            
        if (StringUtils.isOnlyWhitespaceOrEmpty(packageName)) {
            // A blank package name throws, unlike the -1 and -2 results for missing resources.
            throw new IllegalArgumentException("name argument is null/empty");
        }

        ClassLoader cl = loader;
        if (cl == null) {
            // getClassLoader returns null for classes from the bootstrap loader, hence the
            // fallback to the context loader.
            cl = getClass().getClassLoader();
            if (cl == null) {
                cl = Thread.currentThread().getContextClassLoader();
            }
        }

        if (StringUtils.isOnlyWhitespaceOrEmpty(lookFor)) {
            lookFor = "package-info.class";
        }
        
        // "a.module" with the default gives "a/module/package-info.class". ClassLoader resource
        // names take no leading slash, so one is stripped.
        String resourceName = String.format("%s/%s", packageName.replace('.', '/'), lookFor);
        if (resourceName.startsWith("/")) {
            resourceName = resourceName.substring(1);
        }
        
        if (logger.isDebugEnabled()) {    
            logger.debug(String.format("About to search for resource '%s'", resourceName));
        }

        //Search for package resource, which will be used to search for packages/sub-packages
        URL resource = cl.getResource(resourceName);
        if (resource == null) {
            // The message names package-info even when a different lookFor file was searched for.
            logger.warn(String.format("Package '%s' does NOT contain the package-info class. Skipping this package.", packageName));
            return -1;
        }

        
        //We'll return the number of classes added.
        int count = getClassCount();
        
        try {            
            File dir;
            
            String uri = resource.toURI().toString();
            if (uri.startsWith("file:/")) {
                //this is usually the case when class/package has been compiled into bin
                dir = new File(resource.toURI()).getParentFile();
                scanDirectory(dir, packages, packageName, includeSubPackages);
            } else if (uri.startsWith("jar:file:/") || uri.startsWith("wsjar:file:/") || uri.startsWith("zip:file:/")) {
                //This is the case when class/package is contained within JAR or ZIP file.
                scanJAR(uri, packages, packageName, includeSubPackages);
            } else {
                logger.error("Unsupported uri: " + uri);
                return -2;
            }

        } catch(Exception e) {
            // After a failure the classes added before it stay, and their count is returned
            // instead of -1 or -2.
            logger.error(String.format("A problem occured while scanning package '%s' for classes.", packageName), e);
        }
        return getClassCount() - count;
    }


    private static void scanJAR(String uri, 
                               Packages packages,
                               String name, 
                               boolean includeSubPackages) throws IOException, URISyntaxException {
        
        //This is the case when class/package is contained within JAR or ZIP file.
        int separator = uri.lastIndexOf('!');
        
        String jarFileName = new URI(uri.substring(uri.indexOf("file:"), separator)).getSchemeSpecificPart();
        
        String fileName = uri.substring(separator + 1);
        
        String pkgName = fileName.substring(1, fileName.lastIndexOf('/'));
            
        ZipFile zip = null;
        File jar = new File(jarFileName);
        try {
            if (logger.isDebugEnabled()) {    
                logger.debug(String.format("About to scan JAR file '%s'", jar.getAbsolutePath()));
            }
            zip = new ZipFile(jar);
            for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements();) {
                ZipEntry entry = e.nextElement();
                //Ignore directories, we already know about them (implicit package)
                if (entry.isDirectory()) {
                    continue;
                }
                String entryName = entry.getName();
                int lastSlash = entryName.lastIndexOf('/');
                // Entries at the archive root belong to the default package and are never
                // collected.
                if (lastSlash == -1) {
                    continue;
                }
                if (entryName.endsWith(".class") && !entryName.endsWith("/package-info.class")) {
                    //If name contains a $ symbol, we should ignore it since it is used to indicate inner class declaration.
                    if (entryName.indexOf('$') != -1) {
                        continue;
                    }
                    String currPkgName = entryName.substring(0, lastSlash);
                    // The trailing "/" keeps "a/modulex" from counting as a subpackage of
                    // "a/module".
                    if (
                        currPkgName.equals(pkgName) 
                             ||
                        (includeSubPackages && currPkgName.startsWith(pkgName + "/"))) {                        
                        //Add the class name in '.' separated form
                        packages.getPackage(currPkgName.replace('/', '.')).addClass(entryName.substring(0, entryName.length() - 6).replace('/', '.'));
                    } else {    
                        continue;
                    }
                }
            }
        } finally {
            if (zip != null) {
                zip.close();
            }
        }
    }
    
    private static void scanDirectory(File dir,
                                       Packages packages,
                                       String name,
                                       boolean includeSubPackages) {
        // The directory filter decides recursion: TRUE descends into subdirectories, and FALSE
        // lists only dir itself.
        Collection<File> files = FileUtils.listFiles(dir, 
            new AndFileFilter(
                    new SuffixFileFilter(".class"),
                    new AbstractFileFilter() {
                        public boolean accept(File dir, String name) {
                            //skip inner class and package declaration classes
                            return name.indexOf('$') == -1 && !"package-info.class".equals(name);
                        }
                    }
            ), 
            includeSubPackages ? TrueFileFilter.TRUE : FalseFileFilter.FALSE
        );
        // For dir "/out/a/module" and parent "/out/a/module/sub", the +1 skips the separator and
        // gives "a.module.sub".
        int dirNameLength = dir.getAbsolutePath().length();
        for (File file : files) {
            String pkgName = file.getParentFile().equals(dir) 
                               ? name 
                               : String.format("%s.%s",
                                    name, 
                                    file.getParentFile().getAbsolutePath().substring(dirNameLength + 1).replace(File.separatorChar, '.')
                                   );
            //Remove .class
            String className = String.format("%s.%s", pkgName, file.getName().substring(0, file.getName().length() - 6));
            JavaPackage pkg = packages.getPackage(pkgName);
            pkg.addClass(className);
        }
    }

    public static class Packages implements Iterable<JavaPackage> {

        /**
         * A TreeMap keeps packages sorted by name. Within a package, classes keep the order in
         * which they were found.
         */
        private final Map<String, JavaPackage> packages = new TreeMap<String, JavaPackage>();
        
        private JavaPackage getPackage(String name) {                        
            if (packages.containsKey(name)) {
                return packages.get(name);
            }
            return addPackage(name);
        }
        
        private void clear() {
            packages.clear();
        }
        
        public Collection<String> getPackageNames() {
            // This is a live view, so it reflects later scans and clear().
            return packages.keySet();
        }

        private JavaPackage addPackage(String name) {
            JavaPackage pkg = new JavaPackage(name);
            packages.put(name, pkg);
            return pkg;
        }
        
        public Collection<JavaPackage> getPackages() {
            return packages.values();
        }
        
        public Iterator<JavaPackage> iterator() {            
            return packages.values().iterator();
        }

        public Collection<String> getClassNames() {
            // A new set is built on each call. It is ordered by package name, then by discovery
            // order within each package.
            Collection<String> ret = new ListOrderedSet<String>();
            for (JavaPackage p : this) {
                for (String name : p) {
                    ret.add(name);
                }
            }
            return ret;
        }
        
    }    

    public static class JavaPackage implements Iterable<String> {
        
        private final String packageName;
        
        private final Collection<String> classNames = new ListOrderedSet<String>();

        private JavaPackage(String name) {
            this.packageName = name;
        }        
        
        
        public String getName() {
            return packageName;
        }

        private void addClass(String className) {
            classNames.add(className);
        }

        public Collection<String> getClassNames() {
            return classNames;
        }

        public Iterator<String> iterator() {            
            return classNames.iterator();
        }
        
    }
}
