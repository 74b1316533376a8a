/*
 * Creates a throwaway type, policy and business object through MQL and sets a generated PNG as the
 * type's icon and as the object's image. It then runs the two image actions on a fake HTTP
 * exchange and decodes what they wrote. The png helper writes the picture files, and gif runs one
 * action, checks the content type and decodes the body. The finally block deletes the object, the
 * policy and the type, in reverse order of creation.
 */
package com.lantato.tvc.core.util;

import static org.junit.Assert.assertEquals;

import com.lantato.tvc.core.FakeHttp;
import com.lantato.tvc.core.actions.BusinessObjectImageAction;
import com.lantato.tvc.core.actions.BusinessTypeIconAction;
import com.lantato.tvc.core.actions.ImageRetreiveAction;
import com.lantato.tvc.core.db.MQLUtils;
import com.lantato.tvc.core.util.junit.TxContextRunner;
import com.lantato.tvc.struts.action.ActionMapping;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The picture set on an object (businessObjectImage) and the icon set on its type (businessTypeIcon)
 * are sent as GIF images of the same size and colours.
 */
@RunWith(TxContextRunner.class)
public class ImageUtilsTest {

	/** A PNG file, red on its left half and blue on its right. */
	private static String png(int size) throws Exception {
		BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < size; x++) {
			for (int y = 0; y < size; y++) {
				// For size 8, size / 2 is 4, so columns 0 to 3 are red and 4 to 7 blue, the same
				// on every row.
				image.setRGB(x, y, x < size / 2 ? 0xff0000 : 0x0000ff);
			}
		}
		File f = File.createTempFile("pic", ".png");
		f.deleteOnExit();
		ImageIO.write(image, "png", f);
		// Backslashes become forward slashes before the path is quoted into an MQL command.
		return f.getAbsolutePath().replace('\\', '/');
	}

	private static BufferedImage gif(ImageRetreiveAction action, FakeHttp http) throws Exception {
		// Only the request and response are passed; the test then reads the content type and body
		// back from the FakeHttp fields.
		action.execute(null, new ActionMapping(), null, http.request(), http.response());
		assertEquals("image/gif", http.contentType);
		return ImageIO.read(new ByteArrayInputStream(http.body.toByteArray()));
	}

	@Test
	public void objectImageAndTypeIconAreSentAsGif() throws Exception {
		MQLUtils.mql("add type \"Pic Part\"");
		MQLUtils.mql("add policy \"Pic Policy\" type \"Pic Part\" state Draft");
		String oid = MQLUtils.mql("add bus \"Pic Part\" PIC-1 A policy \"Pic Policy\" select id dump").trim();
		try {
			MQLUtils.mql("modify type \"Pic Part\" icon \"" + png(6) + "\"");
			MQLUtils.mql("modify bus " + oid + " image \"" + png(8) + "\"");
			BufferedImage image = gif(new BusinessObjectImageAction(), new FakeHttp().param("objectId", oid));
			assertEquals(8, image.getWidth());
			// getRGB returns ARGB, so the mask drops the alpha byte; pixel (0,7) lies in the red
			// left half and (7,0) in the blue right half.
			assertEquals(0xff0000, image.getRGB(0, 7) & 0xffffff);
			assertEquals(0x0000ff, image.getRGB(7, 0) & 0xffffff);
			assertEquals(6, gif(new BusinessTypeIconAction(), new FakeHttp().param("type", "Pic Part")).getWidth());
		} finally {
			// The object goes first, then its policy, then the type the policy names.
			MQLUtils.mql("delete bus " + oid);
			MQLUtils.mql("delete policy \"Pic Policy\"");
			MQLUtils.mql("delete type \"Pic Part\"");
		}
	}
}
