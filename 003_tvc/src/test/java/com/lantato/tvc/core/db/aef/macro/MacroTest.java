package com.lantato.tvc.core.db.aef.macro;

import static org.junit.Assert.assertEquals;

import com.lantato.tvc.core.db.MQLUtils;
import com.lantato.tvc.core.db.aef.macro.MacroResolver.MacroBounds;
import com.lantato.tvc.core.db.aef.macro.decorator.URLParamEncoder;
import com.lantato.tvc.core.db.aef.macro.source.MapSource;
import com.lantato.tvc.core.db.aef.macro.source.Source;
import com.lantato.tvc.core.util.DynamicString;
import com.lantato.tvc.core.util.junit.TxContextRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Resolves macros against a business object, and checks how the parser picks resolvers.
 */
@RunWith(TxContextRunner.class)
public class MacroTest {

	@Test
	public void macrosAreResolvedAgainstAnObject() throws Exception {
		MQLUtils.mql("add type \"Macro Part\"");
		MQLUtils.mql("add policy \"Macro Policy\" type \"Macro Part\" state Preliminary");
		String id = MQLUtils.mql("add bus \"Macro Part\" Bolt A policy \"Macro Policy\" description \"M8 steel\" select id dump");

		DynamicString s = new DynamicString();
		s.addString("Bolt: ");
		s.addSelect("$<description>");
		assertEquals("Bolt: M8 steel", s.getValue(id));

		assertEquals("Bolt rev A", MacroParser.parse(new BusinessObjectMacroResolver(id), "${NAME} rev ${REVISION}"));
	}

	/**
	 * Bounds made separately but with the same markers are one key, so both resolvers are asked,
	 * the lower priority number first; macros in bounds nobody registered stay as they are.
	 */
	@Test
	public void resolversWithEqualBoundsAreAskedInPriorityOrder() {
		MacroParser parser = new MacroParser();
		parser.add(2, resolver("B", null));
		parser.add(1, resolver("A", "a"));
		assertEquals("A-B-$<c>", parser.parse("${a}-${b}-$<c>"));
	}

	/**
	 * A decorated source reads back from its serialized form with the source it wraps.
	 */
	@Test
	public void aDecoratedSourceResolvesAfterSerialization() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(new URLParamEncoder(new MapSource(Collections.singletonMap("q", "a b&c"))));
		out.close();
		Source source = (Source) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		assertEquals("x?q=a+b%26c", MacroParser.parse(new ConfigurableMacroResolver("${", "}", source), "x?q=${q}"));
	}

	/**
	 * Answers value for the macro named only (or for any macro when only is null).
	 */
	private static MacroResolver resolver(final String value, final String only) {
		return new MacroResolver() {
			private final MacroBounds[] bounds = { new DefaultMacroBounds("${", "}") };

			public boolean isRecognizedMacro(String macroName, MacroBounds b) {
				return true;
			}

			public String resolve(String macroName, MacroBounds b) {
				return (only == null || only.equals(macroName)) ? value : null;
			}

			public MacroBounds[] getBounds() {
				return bounds;
			}
		};
	}
}
