package com.lantato.tvc.core.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.lantato.tvc.core.io.IOUtils;
import com.lantato.tvc.core.util.junit.InitScript;
import com.lantato.tvc.core.util.junit.TidyScript;
import com.lantato.tvc.core.util.junit.TxContextRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Files of an object checked out together into one ZIP, each under a folder named by its format.
 */
@RunWith(TxContextRunner.class)
@InitScript("document.mql")
@TidyScript("document-tidy.mql")
public class CheckoutMultipleFilesTest {

	@Test
	public void zipsTheSameFileNameOfTwoFormatsApart() throws Exception {
		String oid = MQLUtils.mql("print bus Document DOC-1 1 select id dump").trim();
		BusinessObjectUtils.checkinFile(oid, new ByteArrayInputStream("text".getBytes("US-ASCII")), "spec", "generic", "STORE", true, true);
		BusinessObjectUtils.checkinFile(oid, new ByteArrayInputStream("pdf".getBytes("US-ASCII")), "spec", "PDF", "STORE", true, true);
		Map<String, List<String>> files = new LinkedHashMap<String, List<String>>();
		files.put("generic", Arrays.asList("spec"));
		files.put("PDF", Arrays.asList("spec"));

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		BusinessObjectUtils.checkoutMultipleFiles(oid, files, out, false);

		ZipInputStream zin = new ZipInputStream(new ByteArrayInputStream(out.toByteArray()));
		assertEquals("generic/spec", zin.getNextEntry().getName());
		assertEquals("text", new String(IOUtils.getBytes(zin), "US-ASCII"));
		assertEquals("PDF/spec", zin.getNextEntry().getName());
		assertEquals("pdf", new String(IOUtils.getBytes(zin), "US-ASCII"));
		assertNull(zin.getNextEntry());
	}
}
