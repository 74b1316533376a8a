/*
 * Checks the file and image lookups for a part whose images sit on an Image Holder object, with
 * objects read by type, name and revision. Two files are checked in on the holder, listed through
 * TOFactory, found as image URLs from the part, and matched to their annotation object. The steps
 * run in order on the same objects: deleting the images one at a time must remove their files and
 * annotation, and finally the holder link.
 */
package com.lantato.tvc.core.gui.imagemanager.handler.impl;

import static org.junit.Assert.assertEquals;

import com.lantato.tvc.core.db.BusinessObjectUtils;
import com.lantato.tvc.core.db.MQLUtils;
import com.lantato.tvc.core.db.domain.to.FileTO;
import com.lantato.tvc.core.db.domain.to.TOFactory;
import com.lantato.tvc.core.gui.image.ImageFormat;
import com.lantato.tvc.core.gui.imageflow.model.Image;
import com.lantato.tvc.core.gui.imageflow.model.finder.ImageUtils;
import com.lantato.tvc.core.util.junit.InitScript;
import com.lantato.tvc.core.util.junit.TidyScript;
import com.lantato.tvc.core.util.junit.TxContextRunner;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The selects the image and file code sends: files with their store and holder, and an annotation
 * found through a filtered relationship.
 */
@RunWith(TxContextRunner.class)
@InitScript("images.mql")
@TidyScript("images-tidy.mql")
public class ImageHolderSelectsTest {

	/**
	 * Id by type, name and revision; the type is quoted so names with spaces pass as one argument.
	 */
	private static String id(String type, String name, String rev) throws Exception {
		return MQLUtils.mql("print bus \"" + type + "\" " + name + " " + rev + " select id dump").trim();
	}

	@Test
	public void filesOfTheImageHolder() throws Exception {
		String part = id("Sel Part", "S-1", "A"), holder = id("Image Holder", "H-1", "A");
		for (String name : Arrays.asList("red.png", "blue.png")) {
			// Each file's content is its own name as ASCII bytes, checked in with the generic
			// format.
			BusinessObjectUtils.checkinFile(holder, new ByteArrayInputStream(name.getBytes("US-ASCII")), name, "generic", null, true, true);
		}

		FileTO[] files = TOFactory.createFiles(holder);
		assertEquals(2, files.length);
		// The first file listed is blue.png, in the store named Files.
		assertEquals("blue.png generic Files", files[0].getFileName() + " " + files[0].getFormat() + " " + files[0].getStore());

		// Images are found from the part, not from the holder, through its connection to the
		// holder.
		Image[] images = ImageUtils.getObjectImageURLs(part, ImageFormat.GENERIC, new HashMap<String, String>());
		assertEquals(2, images.length);

		// The annotation for blue.png is N-2; when no annotation exists, the result is an empty
		// string, as checked after the delete.
		assertEquals(id("TVC Image Annotation", "N-2", "A"), DefaultImageHandler.getInstance().getExistingAnnotationObject(holder, "blue.png"));

		// deleting an image takes its files and annotation; the holder goes with the last one
		DefaultImageHandler.getInstance().deleteImage(part, "blue.png");
		files = TOFactory.createFiles(holder);
		// " and more" is appended when more than one file remains, so a failure shows the leftover
		// count.
		assertEquals("red.png", files[0].getFileName() + (files.length > 1 ? " and more" : ""));
		assertEquals("", DefaultImageHandler.getInstance().getExistingAnnotationObject(holder, "blue.png"));
		DefaultImageHandler.getInstance().deleteImage(part, "red.png");
		assertEquals(0, TOFactory.createFiles(holder).length);
		// An empty select result means the part no longer has an Image Holder connection.
		assertEquals("", BusinessObjectUtils.select(part, "to[Image Holder].from.id"));
	}
}
