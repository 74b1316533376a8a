/*
 * Parses the Form.xml resource beside this class into a TopPanelFormDef and checks the sections
 * and fields it yields. The first section holds a name field, a separator and an owner field, and
 * the second is rendered compact with a description field first.
 */
package com.lantato.tvc.core.gui.toppanel.form.definition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lantato.tvc.core.util.junit.TVCRunner;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * A top panel form definition is parsed into its sections and their fields, in document order.
 */
@RunWith(TVCRunner.class)
public class TopPanelFormParserTest {

	@Test
	public void parsesSectionsAndFields() throws Exception {
		TopPanelFormDef form = new TopPanelFormParser().parse(getClass().getResourceAsStream("Form.xml"));
		form.setName("Part Form");
		// The sections are read only after setName and init have run, in that order.
		form.init();

		List<SectionDef> sections = form.getSections();
		assertEquals(2, sections.size());

		List<FieldDef> fields = sections.get(0).getFields();
		assertEquals(3, fields.size());
		// Fields come back as FieldDef, so text fields are cast to BaseField to read their
		// expression, while the separator at index 1 is only checked for its type.
		assertEquals("name", ((BaseField) fields.get(0)).getExpression());
		assertTrue(fields.get(1) instanceof SeparatorField);
		assertEquals("owner", ((BaseField) fields.get(2)).getExpression());

		assertEquals("compact", sections.get(1).getRenderType());
		assertEquals("description", ((BaseField) sections.get(1).getFields().get(0)).getExpression());
	}
}
