package com.lantato.tvc.reportgenerator.actions;

import static org.junit.Assert.assertEquals;

import com.lantato.tvc.core.util.junit.TVCRunner;
import com.lantato.tvc.reportgenerator.ReportDef;
import com.lantato.tvc.reportgenerator.def.impl.xml.XMLAdvancedReportDef;
import com.lantato.tvc.structurebrowser.card.list.Item;
import com.lantato.tvc.structurebrowser.card.list.ObjectItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The reports available for an object are listed as cards: one per visible definition, with a
 * create action.
 */
@RunWith(TVCRunner.class)
public class ReportCardsTest {

	@Test
	public void listsTheVisibleReportsAsCards() throws Exception {
		XMLAdvancedReportDef hidden = def("Internal", "All data");
		hidden.setHidden(true);
		ReportDef[] defs = { def("Parts", "All parts of the product"), hidden, def("Plain", null) };

		List<Item> items = new ArrayList<Item>();
		new GetReportsAction.ReportDefItemFactory("1234.5678.9012.3456", null, defs)
				.createObjectItems(items, null, null, false, null, Locale.ENGLISH);

		assertEquals(2, items.size());
		ObjectItem parts = (ObjectItem) items.get(0);
		assertEquals("Parts", parts.getObjectId());
		// The name with its format, then the description
		assertEquals(2, parts.getRows().size());
		assertEquals(1, parts.getActions().size());
		ObjectItem plain = (ObjectItem) items.get(1);
		assertEquals("Plain", plain.getObjectId());
		assertEquals(1, plain.getRows().size());
	}

	private static XMLAdvancedReportDef def(String name, String description) {
		XMLAdvancedReportDef def = new XMLAdvancedReportDef();
		def.setName(name);
		def.setOutputFormat("pdf");
		def.setDescription(description);
		return def;
	}
}
