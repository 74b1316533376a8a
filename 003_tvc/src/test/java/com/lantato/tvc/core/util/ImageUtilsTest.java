package com.lantato.tvc.core.util;

import static org.junit.Assert.assertEquals;

import com.lantato.tvc.core.db.BusinessObjectUtils;
import com.lantato.tvc.core.db.MQLUtils;
import com.lantato.tvc.core.util.junit.TxContextRunner;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The picture set on an object and the icon set on its type are the ones shown; a file checked out
 * with a lock leaves the object locked.
 */
@RunWith(TxContextRunner.class)
public class ImageUtilsTest {

	private static String png(int size) throws Exception {
		File f = File.createTempFile("pic", ".png");
		f.deleteOnExit();
		ImageIO.write(new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB), "png", f);
		return f.getAbsolutePath().replace('\\', '/');
	}

	@Test
	public void objectImageTypeIconAndLockedCheckout() throws Exception {
		MQLUtils.mql("add type \"Pic Part\"");
		MQLUtils.mql("add policy \"Pic Policy\" type \"Pic Part\" state Draft");
		String oid = MQLUtils.mql("add bus \"Pic Part\" PIC-1 A policy \"Pic Policy\" select id dump").trim();
		try {
			MQLUtils.mql("modify type \"Pic Part\" icon \"" + png(6) + "\"");
			MQLUtils.mql("modify bus " + oid + " image \"" + png(8) + "\"");
			assertEquals(8, ImageUtils.getImage(oid).getWidth(null));
			assertEquals(6, ImageUtils.getTypeImage("Pic Part", null).getWidth(null));

			BusinessObjectUtils.checkinFile(oid, new ByteArrayInputStream(new byte[] { 1, 2 }), "data.bin", "generic", "STORE", true, true);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			BusinessObjectUtils.checkoutFile(oid, "generic", "data.bin", true, out);
			assertEquals(2, out.size());
			assertEquals("TRUE", BusinessObjectUtils.select(oid, "locked"));
		} finally {
			MQLUtils.mql("delete bus " + oid);
			MQLUtils.mql("delete policy \"Pic Policy\"");
			MQLUtils.mql("delete type \"Pic Part\"");
		}
	}
}
