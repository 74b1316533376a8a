/*
 * Parses TopPanel.xml from this test's package and checks its four controls in document order.
 * They are a popup with a size and a height, a hidden control, and two view controls, one with an
 * icon class and one with a form href.
 */
package com.lantato.tvc.core.gui.toppanel.definition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.lantato.tvc.core.util.junit.TVCRunner;

import java.awt.Dimension;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * A top panel definition is parsed into its controls: popup, hidden, plain and form controls.
 */
@RunWith(TVCRunner.class)
public class TopPanelParserTest {

	@Test
	public void parsesTheControls() throws Exception {
		TopPanelDef panel = new TopPanelParser().parse(getClass().getResourceAsStream("TopPanel.xml"));
		List<ControlDef> controls = panel.getControls();
		assertEquals(4, controls.size());

		ControlDef history = controls.get(0);
		assertEquals("History", history.getLabel(Locale.ENGLISH));
		assertEquals(ControlType.POPUP, history.getType());
		// the popup height not given falls back to 400
		assertEquals(new Dimension(600, 400), history.getPopupSize());
		// Height 300 is given here; the notes control without a height reports -1.
		assertEquals(300, history.getHeight());
		assertEquals("${TVC_ACTION}/history", history.getHref());

		assertEquals(ControlType.HIDDEN, controls.get(1).getType());

		ControlDef notes = controls.get(2);
		assertEquals(ControlType.VIEW, notes.getType());
		assertEquals("ti-notes", notes.getIconClass());
		// A view control carries no popup size.
		assertNull(notes.getPopupSize());
		assertEquals(-1, notes.getHeight());

		ControlDef details = controls.get(3);
		assertEquals(ControlType.VIEW, details.getType());
		// The space in the form name is encoded as + in the href.
		assertEquals("${TVC_ACTION}/showTopPanelForm?form=Part+Details", details.getHref());
	}
}
