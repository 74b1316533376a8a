/*
 * Sets up an image schema once with MQL. Each test then makes its own part and drives the image
 * manager pages in HtmlUnit browsers, checking both the pages and what MQL reports about the
 * objects and files. Parts get images either through the upload page or by posting a generated
 * green PNG straight to the upload action. holder finds the object linked to a part by Image
 * Holder, and files lists that holder's original file names. Every test uses a different part
 * name, so no test reads another's images.
 */
package com.lantato.tvc.core.gui.imagemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lantato.tvc.core.PageServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.imageio.ImageIO;

import org.htmlunit.FormEncodingType;
import org.htmlunit.HttpMethod;
import org.htmlunit.WebClient;
import org.htmlunit.WebRequest;
import org.htmlunit.html.HtmlElement;
import org.htmlunit.html.HtmlFileInput;
import org.htmlunit.html.HtmlImage;
import org.htmlunit.html.HtmlInlineFrame;
import org.htmlunit.html.HtmlPage;
import org.htmlunit.util.KeyDataPair;
import org.htmlunit.util.NameValuePair;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The image manager's pages and the image flow in a browser: images are uploaded (two files chosen,
 * two images), set primary and deleted, annotated (the shapes come back and are drawn on the flat
 * image), shown in the slide show and in the cover flow, whose chosen image opens its object's page.
 */
public class ImageManagerPagesTest {

	/**
	 * Set by schema before any test; every helper and test goes through it.
	 */
	private static PageServer server;

	@BeforeClass
	public static void schema() throws Exception {
		server = PageServer.get();
		// The objects the tests rely on: an Img Part, an Image Holder linked to it carrying the
		// Primary Image attribute, and an annotation object linked to the holder.
		server.mql("add attribute \"Primary Image\";\n"
				+ "add attribute \"TVC Annotated Image\";\n"
				+ "add attribute \"TVC Annotation Data\";\n"
				+ "add type \"Img Part\";\n"
				+ "add type \"Image Holder\" attribute \"Primary Image\";\n"
				+ "add type \"TVC Image Annotation\" attribute \"TVC Annotation Data\";\n"
				+ "add policy \"Img Part\" state Preliminary type \"Img Part\";\n"
				+ "add policy \"Image Holder\" state Exists type \"Image Holder\";\n"
				+ "add policy \"TVC Image Annotation\" state Exists type \"TVC Image Annotation\";\n"
				+ "add relationship \"Image Holder\" from type \"Image Holder\" to type \"Img Part\";\n"
				+ "add relationship \"TVC Image Annotation\" attribute \"TVC Annotated Image\" from type \"TVC Image Annotation\" to type \"Image Holder\";\n");
	}

	/** A new part; its id. */
	private static String part(String name) throws Exception {
		// Adds revision A in the shared vault; the name must not exist yet, which is why each test
		// passes its own.
		server.mql("add bus \"Img Part\" " + name + " A policy \"Img Part\" vault \"eService Production\";");
		// dump prints the bare id, and trim drops the line end.
		return server.mql("print bus \"Img Part\" " + name + " A select id dump").trim();
	}

	/** A 300x200 PNG of one colour. */
	private static byte[] png(Color color) throws Exception {
		// Every generated image is 300x200, so the pixel positions checked in the annotation test
		// fall inside it.
		BufferedImage image = new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(color);
		g.fillRect(0, 0, 300, 200);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	/** Posts each file (a green image) to the upload action, as the upload page does. */
	private static void upload(WebClient browser, String id, String... names) throws Exception {
		for (String name : names) {
			// One multipart POST per name; each file holds a green image whatever its name says.
			WebRequest post = new WebRequest(new URL(server.url("/tvc-action/imgPerformUpload?objectId=" + id)), HttpMethod.POST);
			post.setEncodingType(FormEncodingType.MULTIPART);
			List<NameValuePair> files = new ArrayList<NameValuePair>();
			// The file argument is null, so the part's bytes come from setData rather than from
			// disk.
			KeyDataPair file = new KeyDataPair("file", null, name, "image/png", "UTF-8");
			file.setData(png(Color.GREEN));
			files.add(file);
			post.setRequestParameters(files);
			browser.getPage(post);
		}
	}

	private static String holder(String id) throws Exception {
		// Follows Image Holder backwards from the part to the holder's id; the result is empty
		// while the part has no holder.
		return server.mql("print bus " + id + " select to[Image Holder].from.id dump").trim();
	}

	/** The names of the holder's original images. */
	private static String files(String holder) throws Exception {
		// File names in the generic format, joined by commas, for example red.png,blue.png.
		return server.mql("print bus " + holder + " select format[generic].file.name dump ,").trim();
	}

	@Test
	public void uploadPageChecksInEveryChosenFile() throws Exception {
		String id = part("U-1");
		// Real files are written under target/upload because the file input takes File objects.
		File dir = new File("target/upload");
		dir.mkdirs();
		File red = new File(dir, "red.png"), blue = new File(dir, "blue.png");
		Files.write(red.toPath(), png(Color.RED));
		Files.write(blue.toPath(), png(Color.BLUE));

		WebClient browser = server.browser();
		HtmlPage page = browser.getPage(server.url("/tvc-action/imageManagerUpload?objectId=" + id));
		// Both files go into one file input, as a multiple choice.
		page.<HtmlFileInput>querySelector("input[type=file]").setFiles(red, blue);
		page.<HtmlElement>querySelector("input[type=submit]").click();
		// Allows the page scripts up to 10 seconds to upload both files.
		browser.waitForBackgroundJavaScript(10000);

		// The originals keep the order in which they were chosen.
		assertEquals("red.png,blue.png", files(holder(id)));
		assertEquals(2, page.querySelectorAll("#dropzone img").size());
		// the images already there, as the upload widget lists them: each small image with its original's size
		String existing = browser.getPage(server.url("/tvc-action/imageManagerLoadExistingImages?objectId=" + id)).getWebResponse().getContentAsString();
		// The first entry must be red, with its PNG length in bytes, and blue must follow after
		// the },{ separator.
		assertTrue(existing, existing.startsWith("[{\"size\":" + red.length() + ",\"name\":\"red.jpg\",")
				&& existing.contains("},{\"size\":" + blue.length() + ",\"name\":\"blue.jpg\","));
	}

	@Test
	public void editPageSetsPrimaryAndDeletes() throws Exception {
		String id = part("E-1");
		WebClient browser = server.browser();
		upload(browser, id, "first.png", "second.png");
		String holder = holder(id);
		// The first upload becomes primary, named with .jpg even though it was uploaded as .png.
		assertEquals("first.jpg", server.mql("print bus " + holder + " select attribute[Primary Image] dump").trim());

		HtmlPage page = browser.getPage(server.url("/tvc-action/imageManagerEdit?objectId=" + id));
		// The first menu link of image_1 makes that image primary; the page then moves the
		// primaryImage marker under header_1.
		page.<HtmlElement>querySelector("#image_1 a.menuJS").click();
		browser.waitForBackgroundJavaScript(5000);
		assertEquals("second.jpg", server.mql("print bus " + holder + " select attribute[Primary Image] dump").trim());
		assertEquals("header_1", page.getElementById("primaryImage").getParentNode().getAttributes().getNamedItem("id").getNodeValue());

		// Answers yes to the delete confirmation.
		browser.setConfirmHandler((p, message) -> true);
		((HtmlElement) page.querySelectorAll("#image_0 a.menuJS").get(1)).click();
		// The second menu link of image_0 deletes the first image, leaving second.png as the only
		// original and removing image_0 from the page.
		browser.waitForBackgroundJavaScript(5000);
		assertEquals("second.png", files(holder));
		assertEquals(null, page.getElementById("image_0"));
	}

	@Test
	public void annotationIsSavedLoadedAndFlattened() throws Exception {
		String id = part("A-1");
		WebClient browser = server.browser();
		upload(browser, id, "plan.png");
		String annotate = server.url("/tvc-action/imageManagerAnnotate?objectId=" + id + "&imageName=plan.png");

		// Lets HtmlUnit fetch the images the annotation page loads.
		browser.getOptions().setDownloadImages(true);
		// Every prompt, such as the text tool's, answers Hello; the saved data must contain that
		// text.
		browser.setPromptHandler((p, message, value) -> "Hello");
		HtmlPage page = browser.getPage(annotate);
		browser.waitForBackgroundJavaScript(5000);
		// Clicks the rectangle tool, then the text tool, then save. The data is read back from the
		// annotation object linked to the holder.
		page.getElementById("annotateRectangle").click();
		page.getElementById("annotateText").click();
		page.getElementById("annotateSave").click();
		browser.waitForBackgroundJavaScript(5000);
		String data = server.mql("print bus " + holder(id) + " select to[TVC Image Annotation].from.attribute[TVC Annotation Data] dump").trim();
		assertTrue(data, data.contains("\"rectangle\"") && data.contains("\"Hello\""));

		// the next load draws the saved rectangle on the layer
		page = browser.getPage(annotate);
		browser.waitForBackgroundJavaScript(5000);
		String layer = page.executeJavaScript("document.querySelector('canvas').toDataURL('image/png')").getJavaScriptResult().toString();
		// toDataURL returns a data:image/png;base64 URL; the part after the first comma is decoded
		// into an image.
		BufferedImage drawn = ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(layer.substring(layer.indexOf(',') + 1))));
		// OR-ing in 0xff000000 makes the pixel opaque, so red drawn at any alpha compares equal to
		// pure red at (60,60).
		assertEquals(new Color(255, 0, 0), new Color(drawn.getRGB(60, 60) | 0xff000000));

		// the view page shows the flat image: the rectangle on the image
		page.getElementById("annotateView").click();
		// The view loads into the current window, so its page is taken from there.
		HtmlPage view = (HtmlPage) browser.getCurrentWindow().getEnclosedPage();
		String src = view.<HtmlImage>querySelector("img").getSrcAttribute();
		BufferedImage flat = ImageIO.read(browser.getPage(view.getFullyQualifiedUrl(src)).getWebResponse().getContentAsStream());
		// (60,60) lies under the rectangle and (250,180) in the green background. Thresholds
		// rather than exact colours accept colours that are close but not exact.
		Color inside = new Color(flat.getRGB(60, 60)), outside = new Color(flat.getRGB(250, 180));
		assertTrue(inside.toString(), inside.getRed() > 150 && inside.getGreen() < 100);
		assertTrue(outside.toString(), outside.getGreen() > 150 && outside.getRed() < 100);
	}

	@Test
	public void slideShowTakesTheObjectsImages() throws Exception {
		String id = part("S-1");
		WebClient browser = server.browser();
		upload(browser, id, "one.png", "two.png");
		// CSS is turned on so the gallery's theme classes and counters are applied to the page.
		browser.getOptions().setCssEnabled(true);
		HtmlPage page = browser.getPage(server.url("/tvc-action/imageManagerSlideShow?objectId=" + id));
		browser.waitForBackgroundJavaScript(2000);
		// Galleria with its classic theme holds both images (HtmlUnit lays out no stage to show them in)
		assertEquals("2", page.querySelector(".galleria-theme-classic .galleria-total").getTextContent());
		assertEquals(2, page.querySelectorAll(".galleria-thumbnails img").size());
	}

	@Test
	public void coverFlowOpensTheChosenObjectsPage() throws Exception {
		String first = part("F-1"), second = part("F-2");
		WebClient browser = server.browser();
		upload(browser, first, "f1.png");
		upload(browser, second, "f2.png");
		// The FlowParts.xml config selects the objects shown; exactly the two parts made here must
		// appear.
		HtmlPage page = browser.getPage(server.url("/tvc-action/imageFlow?config=tvc:imageflow:FlowParts.xml"));
		browser.waitForBackgroundJavaScript(5000);
		assertEquals(2, page.querySelectorAll("#coverflow img").size());
		HtmlInlineFrame content = (HtmlInlineFrame) page.getElementById("imageflow-content");
		// Before any click, the content frame shows the first part.
		assertTrue(content.getSrcAttribute(), content.getSrcAttribute().endsWith("objectId=" + first));

		((HtmlElement) page.querySelectorAll("#coverflow img").get(1)).click();
		// After clicking the second image, the caption names F-2 and the frame holds that part's
		// Images page, whose first caption title is f2.png.
		browser.waitForBackgroundJavaScript(5000);
		assertEquals("Img Part F-2 A", page.getElementById("imageCaption").getTextContent());
		HtmlPage opened = (HtmlPage) content.getEnclosedPage();
		assertEquals("Images", opened.getTitleText());
		assertEquals("f2.png", opened.querySelector("#image_0 .caption").getAttributes().getNamedItem("title").getNodeValue());
	}
}
