/*
 * Loads Settings.xml from the classpath through ConfigurationFactory and checks its two keys: the
 * first value of pageSize as an integer and the value at index 1 of formats. It also checks that
 * an absent key is reported as missing.
 */
package com.lantato.tvc.core.util.configuration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.lantato.tvc.core.util.junit.TxContextRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * A configuration definition read through the factory gives its keys with their values in order.
 */
@RunWith(TxContextRunner.class)
public class ConfigurationFactoryTest {

	@Test
	public void readsKeysWithTheirValues() throws Exception {
		Configuration conf = ConfigurationFactory.getInstance("/com/lantato/tvc/core/util/configuration/Settings.xml");
		assertEquals(2, conf.getKeyCount());
		assertEquals(25, conf.getKey("pageSize").getFirstValue().toInteger());
		Key formats = conf.getKey("formats");
		assertEquals("HTML", formats.getValueAt(1).getValue());
		assertFalse(conf.hasKey("missing"));
	}
}
