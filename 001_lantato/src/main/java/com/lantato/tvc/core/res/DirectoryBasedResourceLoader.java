/*
 * Serves resource definitions from one or more file system directories, delegating lookups to a
 * FileView that holds the root directories in the order they were added. Each lookup maps a
 * consumer to a relative path and returns the first regular file found under any root. It returns
 * null when there are no roots, no match, or an I/O error. Name listing walks every root once, on
 * the first request, and collects the relative paths of valid files. It skips dot-directories when
 * configured and caches the list for later calls.
 */
package com.lantato.tvc.core.res;

import com.lantato.tvc.commons.lang.StringUtils;
import com.lantato.tvc.core.util.IteratorUtils2;
import com.lantato.tvc.log4j.Logger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.FileVisitResult;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

public class DirectoryBasedResourceLoader extends AbstractResourceDefLoader {
  private static final Logger logger = Logger.getLogger(DirectoryBasedResourceLoader.class);
  private final FileView fileView = new FileView();
  /**
   * Built lazily by ensureResolved on the first name listing and never refreshed, so roots added
   * later through addRootDir do not appear in it.
   */
  private List<String> availableResources;

  public DirectoryBasedResourceLoader() {
  }

  public DirectoryBasedResourceLoader(String rootDir) {
    if (rootDir != null) {
      // Splits on the platform path separator, so "a:b" on Unix gives two roots. Blank entries are
      // ignored, and unparsable ones are logged and skipped. FileView then drops any entry that is
      // missing, not a directory or unreadable.
      String dirs[] = StringUtils.split(rootDir, File.pathSeparatorChar);
      for (String s : dirs) {
        if (StringUtils.isNotBlank(s)) {
          try {
            fileView.addRoot(Paths.get(s));
          } catch (InvalidPathException ipe) {
            logger.warn("Invalid path: " + s, ipe);
          }
        }
      }
    }
  }

  public DirectoryBasedResourceLoader(File rootDir) {
    if (rootDir != null) {
      fileView.addRoot(rootDir.toPath());
    }
  }

  /**
   * Returns false after a logged warning when the directory does not exist, is not a directory or
   * is not readable; a null path throws IllegalArgumentException.
   */
  public boolean addRootDir(Path dir) {
    return fileView.addRoot(dir);
  }

  @Override
  public URL getResource(ResourceDefConsumer consumer) throws MalformedURLException {
    if (fileView.isEmpty()) {
      return null;
    }

    String path = transformNameToPath(consumer);
    try {
      return fileView.getResource(path);
    } catch (IOException e) {
      logger.warn("Unable to get resource for " + path, e);
    }
    return null;
  }

  @Override
  public InputStream getResourceAsStream(ResourceDefConsumer consumer) {
    if (fileView.isEmpty()) {
      return null;
    }

    String path = transformNameToPath(consumer);
    try {
      return fileView.getResourceStream(path);
    } catch (IOException e) {
      logger.warn("Unable to get resource stream for " + path, e);
    }
    return null;
  }

  @Override
  public Iterator<String> getResourceNamesForType(final ResourceDefType type) {
    if (fileView.isEmpty()) {
      return IteratorUtils2.emptyIterator();
    }
    return getResourceNamesForTypeImpl(ensureResolved().iterator(), type, null);
  }

  private List<String> ensureResolved() {
    if (availableResources == null) {
      synchronized (this) {
        if (availableResources == null) {
          availableResources = doLoad();
        }
      }
    }
    return availableResources;
  }

  /**
   * An IOException ends the walk of the current root and of any later roots, but the names
   * gathered so far are still returned.
   */
  private List<String> doLoad() {
    final List<String> names = new ArrayList<String>();
    try {
      final Stack<String> tree = new Stack<String>();
      fileView.visit(new SimpleFileVisitor<Path>() {
        @Override
        public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) throws IOException {
          // Each root is entered with an empty stack and is pushed as an empty name, so its own
          // directory name never becomes part of a resource name and is never tested for a leading
          // dot. The stack is empty again after each root because postVisitDirectory pops the
          // root.
          String name = tree.empty() ? "" : dir.toFile().getName();
          tree.push(name);
          // The directory is pushed before the skip check and popped again here for a skipped
          // directory, since postVisitDirectory is not called for it.
          if (isOmitDirectoriesWithLeadingDot() && name.startsWith(".")) {
            if (logger.isDebugEnabled()) {
              logger.debug(String.format("Ignoring directory '%s'", dir));
            }
            tree.pop();
            return FileVisitResult.SKIP_SUBTREE;
          }
          return FileVisitResult.CONTINUE;
        }

        @Override
        public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
          String fileName = file.toFile().getName();
          if (!isValidFile(fileName)) {
            if (logger.isDebugEnabled()) {
              logger.debug(String.format("Skipping invalid resource '%s'", file));
            }
          } else {
            names.add(buildTree(tree, fileName));
          }
          return FileVisitResult.CONTINUE;
        }

        @Override
        public FileVisitResult postVisitDirectory(Path dir, IOException exc) throws IOException {
          tree.pop();
          return FileVisitResult.CONTINUE;
        }

        // Adds no separator between the empty root entry and the first subdirectory, so a file at
        // root/sub/x/a.xml becomes "sub/x/a.xml".
        private String buildTree(Stack<String> tree, String name) {
          StringBuilder s = new StringBuilder();
          for (int i = 0; i < tree.size(); i++) {
            if (i > 1) {
              s.append('/');
            }
            s.append(tree.get(i));
          }
          return s.append('/').append(name).toString();
        }
      });
    } catch (IOException e) {
      logger.error("Unable to walk file tree", e);
    }
    if (logger.isDebugEnabled()) {
      logger.debug(String.format("%d resource(s) were found!", names.size()));
    }
    return names;
  }
}
