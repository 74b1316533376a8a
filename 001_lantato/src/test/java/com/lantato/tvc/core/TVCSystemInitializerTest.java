package com.lantato.tvc.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

/**
 * The command-line programs start the system through the standalone initializer: with no licence
 * the start is refused before anything is connected.
 */
public class TVCSystemInitializerTest {

	@Test
	public void standaloneStartIsRefusedWithoutLicence() {
		try {
			// An empty path and a null argument are enough; initialize throws before anything is
			// connected.
			TVCSystemInitializer.newStandaloneInitializer("", null).initialize();
			fail("started without a licence");
		} catch (TVCSystemInitializer.TVCLicenseError e) {
			// The exact message text is asserted, so changing it breaks this test.
			assertEquals("!!TVC bytecode has been altered - TVC will NOT work!!", e.getMessage());
		}
	}
}
