/*
 * Runs MultipleFileDownloadAction on the document that document.mql creates, with its request and
 * response faked by FakeHttp. The ZIP is read back from the recorded body.
 */
package com.lantato.tvc.core.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.lantato.tvc.core.FakeHttp;
import com.lantato.tvc.core.actions.MultipleFileDownloadAction;
import com.lantato.tvc.core.io.IOUtils;
import com.lantato.tvc.core.util.junit.InitScript;
import com.lantato.tvc.core.util.junit.TidyScript;
import com.lantato.tvc.core.util.junit.TxContextRunner;
import com.lantato.tvc.struts.action.ActionMapping;

import java.io.ByteArrayInputStream;
import java.util.zip.ZipInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * downloadMultipleFiles: the files of an object checked out together into one ZIP, each under a
 * folder named by its format.
 */
@RunWith(TxContextRunner.class)
@InitScript("document.mql")
@TidyScript("document-tidy.mql")
public class CheckoutMultipleFilesTest {

	@Test
	public void zipsTheSameFileNameOfTwoFormatsApart() throws Exception {
		String oid = MQLUtils.mql("print bus Document DOC-1 1 select id dump").trim();
		// Both checkins use the file name spec, one under format generic and one under PDF, so
		// only the format folders can keep them apart.
		BusinessObjectUtils.checkinFile(oid, new ByteArrayInputStream("text".getBytes("US-ASCII")), "spec", "generic", "STORE", true, true);
		BusinessObjectUtils.checkinFile(oid, new ByteArrayInputStream("pdf".getBytes("US-ASCII")), "spec", "PDF", "STORE", true, true);
		FakeHttp http = new FakeHttp().param("objectId", oid).param("object", "DOC-1");
		new MultipleFileDownloadAction().execute(null, new ActionMapping(), null, http.request(), http.response());
		assertEquals("application/zip", http.contentType);

		ZipInputStream zin = new ZipInputStream(new ByteArrayInputStream(http.body.toByteArray()));
		// The PDF entry is expected before the generic one, and each entry's bytes must match the
		// file checked in under that format.
		assertEquals("PDF/spec", zin.getNextEntry().getName());
		assertEquals("pdf", new String(IOUtils.getBytes(zin), "US-ASCII"));
		assertEquals("generic/spec", zin.getNextEntry().getName());
		assertEquals("text", new String(IOUtils.getBytes(zin), "US-ASCII"));
		// A null third entry shows the ZIP holds exactly the two files.
		assertNull(zin.getNextEntry());
	}
}
