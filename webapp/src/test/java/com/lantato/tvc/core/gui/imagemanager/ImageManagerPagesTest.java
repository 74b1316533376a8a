package com.lantato.tvc.core.gui.imagemanager;

import static org.junit.Assert.assertTrue;

import com.lantato.tvc.core.PageServer;

import org.junit.Test;

/**
 * The image manager's upload page posts the files to the upload action for the object.
 */
public class ImageManagerPagesTest {

	@Test
	public void uploadPagePostsToTheUploadActionForTheObject() throws Exception {
		PageServer server = PageServer.get();
		server.mql("add type Part;\n"
				+ "add policy Parts state Preliminary type Part;\n"
				+ "add bus Part P-1 A policy Parts vault \"eService Production\";\n");
		String id = server.mql("print bus Part P-1 A select id dump").trim();
		PageServer.Client c = server.client();
		c.login("creator", "");
		String page = c.get("/tvc-action/imageManagerUpload?objectId=" + id);
		assertTrue(page, page.contains("enctype=\"multipart/form-data\" action=\"http://localhost:"));
		assertTrue(page, page.contains("/enovia/tvc-action/imgPerformUpload?objectId=" + id + "\""));
	}
}
