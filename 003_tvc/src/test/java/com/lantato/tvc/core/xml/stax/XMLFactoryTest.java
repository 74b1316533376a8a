package com.lantato.tvc.core.xml.stax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.junit.Assume.assumeTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Writers and readers that the factory opens on a file hold it only until they are closed.
 */
public class XMLFactoryTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void aFileIsReleasedWhenItsWriterOrReaderIsClosed() throws Exception {
		for (boolean pretty : new boolean[] { false, true }) {
			File file = folder.newFile("parts" + pretty + ".xml");
			XMLWriter writer = XMLFactory.newWriter(file, pretty);
			writer.documentStart();
			writer.textElement("part", "Bolt");
			writer.documentEnd();
			writer.close();
			assertFalse(isOpen(file));

			XMLReader reader = XMLFactory.newReader(file);
			assertTrue(reader.nextTag());
			assertEquals("Bolt", reader.getElementText());
			reader.close();
			assertFalse(isOpen(file));
		}
	}

	@Test
	public void aFileThatGivesNoReaderIsReleased() throws Exception {
		File file = folder.newFile("noversion.xml");
		Files.write(file.toPath(), "<?xml encoding=\"UTF-8\"?><part/>".getBytes("UTF-8"));
		try {
			XMLFactory.newReader(file);
			fail();
		} catch (XMLException expected) {
			assertFalse(isOpen(file));
		}
	}

	/**
	 * Whether this process holds a descriptor of the file, as listed in /proc/self/fd.
	 */
	private static boolean isOpen(File file) throws IOException {
		Path fds = Paths.get("/proc/self/fd");
		assumeTrue(Files.isDirectory(fds));
		try (DirectoryStream<Path> list = Files.newDirectoryStream(fds)) {
			for (Path fd : list) {
				try {
					if (Files.readSymbolicLink(fd).equals(file.toPath().toRealPath())) {
						return true;
					}
				} catch (IOException closedMeanwhile) {
					// the descriptor of the listing itself, or one closed since
				}
			}
		}
		return false;
	}
}
