/*
 * Builds a JAR in a temporary folder whose name has a space, holding two empty entries under
 * my/services. It scans that package through a class loader over that JAR alone. The scan counts
 * one class and names only Service, so package-info is not among the results.
 */
package com.lantato.tvc.core.util;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The classes of a package in a JAR are found, also where the JAR's folder has a space in its name.
 */
public class PackageScannerTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void theClassesOfAJarInAFolderWithASpaceAreFound() throws Exception {
		File jar = new File(folder.newFolder("web app"), "services.jar");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(jar))) {
			for (String entry : new String[] {"my/services/package-info.class", "my/services/Service.class"}) {
				out.putNextEntry(new ZipEntry(entry));
				out.closeEntry();
			}
		}
		// A null parent leaves only the bootstrap loader above this one, so my.services can be
		// found only in the JAR.
		try (URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, null)) {
			PackageScanner scanner = new PackageScanner();
			assertEquals(1, scanner.scan("my.services", null, false, loader));
			assertEquals("[my.services.Service]", scanner.getClassNames().toString());
		}
	}
}
