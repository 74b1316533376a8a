package com.lantato.ipp;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * No licence is ever accepted: the signature check holds no key, so a well-formed licence file is
 * refused, an old-format one gives nothing, and the class identity check fails.
 */
public class LicenseTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	private File write(String folder, String name, String content) throws Exception {
		File d = new File(dir.getRoot(), folder);
		// Each format is read from its own subfolder.
		d.mkdirs();
		File f = new File(d, name);
		Writer w = new OutputStreamWriter(new FileOutputStream(f), "UTF-8");
		w.write(content);
		w.close();
		return f;
	}

	@Test
	public void signedLicenceFilesAreRefused() throws Exception {
		// The signature is well-formed text but cannot be verified, so get must throw instead of
		// returning a licence.
		File f = write("new", License.FILE_NAME, "<License><Licensee><Name>ACME</Name></Licensee>"
				+ "<Software id=\"tvc\"><Name>TVC</Name><Version>6.2</Version><LicenseType>Full</LicenseType>"
				+ "<Component id=\"core\"><Name>Core</Name><LicenseType>Full</LicenseType></Component></Software>"
				+ "<Signature>4142434445464748</Signature></License>");
		try {
			License.get(f);
			fail("licence accepted");
		} catch (LicenseNotValid expected) {
		}

		// the old format is looked for in a folder holding no lantato.license
		write("old", "tvc.license", "licensed.to=ACME\nversion=6.2\n"
				+ "component[core].expires=2099-01-01\ncomponent[core].license=Full\n"
				+ "license.signature=QUJD\n");
		// This folder holds only the old file name, so get reads the old format and returns null.
		assertNull(License.get(new File(dir.getRoot(), "old")));

		// vfy returns false whatever licence files exist.
		assertFalse(License.vfy());
	}
}
