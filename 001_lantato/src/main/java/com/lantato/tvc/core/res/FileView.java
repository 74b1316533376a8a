/*
 * Holds an ordered list of root directories and resolves relative paths against them in that
 * order. A root is accepted only if it exists, is a directory and is readable. Lookups return the
 * match from the first root that has a regular file at the path, so an earlier root shadows a
 * later one with the same relative path.
 */
package com.lantato.tvc.core.res;

import com.lantato.tvc.log4j.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.FileVisitor;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public class FileView {
  private static final Logger logger = Logger.getLogger(FileView.class);
  private final List<Path> roots = new ArrayList<>();

  public boolean addRoot(Path path) {
    if (path == null) {
      throw new IllegalArgumentException("path argument cannot be null");
    }
    if (!Files.exists(path)) {
      logger.warn(String.format("%s does not exist. Aborting.", path));
    } else if (!Files.isDirectory(path)) {
      logger.warn(String.format("%s is not a directory. Aborting.", path));
    } else if (!Files.isReadable(path)) {
      logger.warn(String.format("%s is not readable. Aborting.", path));
    } else {
      return roots.add(path);
    }
    return false;
  }

  public boolean isEmpty() {
    return roots.isEmpty();
  }

  /**
   * Directories and missing paths are passed over; null is returned when no root has a regular
   * file at the path.
   */
  public URL getResource(String path) throws IOException {
    for (Path p : roots) {
      Path child = p.resolve(path);
      if (Files.isRegularFile(child)) {
        return child.toUri().toURL();
      }
    }
    return null;
  }

  public InputStream getResourceStream(String path) throws IOException {
    for (Path p : roots) {
      Path child = p.resolve(path);
      if (Files.isRegularFile(child)) {
        return Files.newInputStream(child);
      }
    }
    return null;
  }

  /**
   * Walks every root with the same visitor, one after another, so the visitor sees several
   * top-level directories in a row.
   */
  public void visit(FileVisitor<Path> visitor) throws IOException {
    for (Path p : roots) {
      Files.walkFileTree(p, visitor);
    }
  }
}
