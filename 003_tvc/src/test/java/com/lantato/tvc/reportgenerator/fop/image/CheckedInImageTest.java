package com.lantato.tvc.reportgenerator.fop.image;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.lantato.tvc.core.db.BusinessObjectUtils;
import com.lantato.tvc.core.db.MQLUtils;
import com.lantato.tvc.core.io.IOUtils;
import com.lantato.tvc.core.util.junit.InitScript;
import com.lantato.tvc.core.util.junit.TVCSystemProperty;
import com.lantato.tvc.core.util.junit.TidyScript;
import com.lantato.tvc.core.util.junit.TxContextRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * An image checked into an object, larger than the size threshold, reaches FOP through a temporary
 * file; each matrix URL opened through one handler serves its own image.
 */
@RunWith(TxContextRunner.class)
@TVCSystemProperty(name = "tvc.reportgenerator.image.fileSizeThreshold", value = "8")
@InitScript("drawing.mql")
@TidyScript("drawing-tidy.mql")
public class CheckedInImageTest {

	@Test
	public void servesALargeImageFromATemporaryFile() throws Exception {
		// The drawing object comes from drawing.mql and gets its file checked in here.
		String oid = MQLUtils.mql("print bus \"Image Drawing\" D-100 1 select id dump").trim();
		byte[] image = "GIF89a-a-checked-in-drawing".getBytes("US-ASCII");
		BusinessObjectUtils.checkinFile(oid, new ByteArrayInputStream(image), "drawing.gif", "generic", "STORE", true, false);

		// The image is 27 bytes, above the 8-byte threshold set on the class, so it must be served
		// from a temporary file.
		ImageRef ref = new CheckedInImageHandler().getImage(oid + "/generic/drawing.gif", null);

		assertEquals(FileImageRef.class, ref.getClass());
		assertEquals("image/gif", ref.getContentType());
		InputStream in = ref.getInputStream();
		ByteArrayOutputStream read = new ByteArrayOutputStream();
		IOUtils.copyStream(in, read);
		in.close();
		assertArrayEquals(image, read.toByteArray());
		// Closing the stream released the temporary file
		try {
			// Once the stream is closed, the reference refuses to open again.
			ref.getInputStream();
			fail();
		} catch (IllegalStateException expected) {
		}
	}

	@Test
	public void eachMatrixURLOfAHandlerServesItsOwnImage() throws Exception {
		String oid = MQLUtils.mql("print bus \"Image Drawing\" D-100 1 select id dump").trim();
		MatrixProtocolHandler handler = new MatrixProtocolHandler();
		// Both files go into the same object through one handler. Each URL must return its own
		// bytes, not the first file's.
		for (String name : new String[] { "front", "back" }) {
			byte[] image = ("GIF89a-" + name + "-view").getBytes("US-ASCII");
			BusinessObjectUtils.checkinFile(oid, new ByteArrayInputStream(image), name + ".gif", "generic", "STORE", true, true);
			// Passing the handler directly means the URL does not depend on a handler registered
			// for the matrix scheme.
			InputStream in = new URL(null, "matrix://busfile/" + oid + "/generic/" + name + ".gif", handler).openStream();
			ByteArrayOutputStream read = new ByteArrayOutputStream();
			IOUtils.copyStream(in, read);
			in.close();
			assertArrayEquals(name, image, read.toByteArray());
		}
	}
}
