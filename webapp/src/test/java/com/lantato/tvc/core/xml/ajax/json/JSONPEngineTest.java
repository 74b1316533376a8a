/*
 * Creates an object whose description holds a quote, a backslash and a line break, fetches it
 * through the JSONP MQL action, and runs the returned script in Nashorn against a callback that
 * parses its argument. The text must therefore survive both the server's escaping and JSON parsing
 * unchanged.
 */
package com.lantato.tvc.core.xml.ajax.json;

import static org.junit.Assert.assertEquals;

import com.lantato.tvc.core.PageServer;

import java.net.URLEncoder;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;

import org.junit.Test;

/**
 * A JSONP call's script hands its callback the answer's JSON as the server wrote it.
 */
public class JSONPEngineTest {

	@Test
	public void theCallbackGetsQuotesBackslashesAndLineBreaksAsStored() throws Exception {
		PageServer server = PageServer.get();
		server.mql("add type JSONP;\nadd policy JSONP type JSONP state Draft;\n"
				+ "add bus JSONP J-1 A policy JSONP vault \"eService Production\" description \"It's a \\\\ path\nand a line\";\n");
		PageServer.Client c = server.client();
		c.login("creator", "");
		String script = c.get("/tvc-action/jsonp/mql/execMql?callback=answer&arg0="
				+ URLEncoder.encode("print bus JSONP J-1 A select description dump", "UTF-8"));
		// The engine is looked up by name, and the callback is defined first so the returned
		// script can call it.
		ScriptEngine js = new ScriptEngineManager().getEngineByName("nashorn");
		js.eval("var got; function answer(json) { got = JSON.parse(json).result; }");
		js.eval(script);
		assertEquals("It's a \\ path\nand a line", js.eval("got"));
	}
}
