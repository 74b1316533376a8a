package com.lantato.tvc.core.db;

import static org.junit.Assert.assertEquals;

import com.lantato.tvc.core.util.junit.TxContextRunner;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Creates two objects and a connection with MQL and reads them back with selects and an expansion,
 * on a context opened by the runner as TVC opens it (the configured host and user).
 */
@RunWith(TxContextRunner.class)
public class ObjectsAndConnectionsTest {

	@Test
	public void createConnectAndReadBack() throws Exception {
		MQLUtils.mql("add attribute \"Job Quantity\" type integer default 1");
		MQLUtils.mql("add type \"Job Part\"");
		MQLUtils.mql("add relationship \"Job EBOM\" attribute \"Job Quantity\" from type \"Job Part\" to type \"Job Part\"");
		MQLUtils.mql("add policy \"Job Policy\" type \"Job Part\" state Preliminary state Release sequence A,B,C");
		String car = MQLUtils.mql("add bus \"Job Part\" Car A policy \"Job Policy\" description Vehicle select id dump");
		String wheel = MQLUtils.mql("add bus \"Job Part\" Wheel A policy \"Job Policy\" select id dump");
		MQLUtils.mql("connect bus " + car + " relationship \"Job EBOM\" to " + wheel + " \"Job Quantity\" 4");

		assertEquals("Vehicle", BusinessObjectUtils.select(car, "description"));
		assertEquals("Preliminary", BusinessObjectUtils.select(wheel, "current"));
		assertEquals("Car", BusinessObjectUtils.select(wheel, "to[Job EBOM].from.name"));

		List<String> found = new ArrayList<String>();
		for (Expander.Row row : Expander.create(car).rel("Job EBOM").expandInFromDirection().expandOneLevel()
				.objectSelect("name").relSelect("attribute[Job Quantity]").perform()) {
			found.add(row.objectSelect("name") + " x" + row.relSelect("attribute[Job Quantity]"));
		}
		assertEquals("[Wheel x4]", found.toString());
	}
}
