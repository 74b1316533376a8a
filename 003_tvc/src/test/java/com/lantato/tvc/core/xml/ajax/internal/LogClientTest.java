/*
 * Generates the JavaScript client of the log service through AjaxEngine and cuts the last script
 * element out of the written HTML. It runs that script in the nashorn engine with stubbed window,
 * location and tvc.ajaxEngine objects. The stub records each call's method and arguments, so the
 * test can check what the client sends for info and error.
 */
package com.lantato.tvc.core.xml.ajax.internal;

import static org.junit.Assert.assertEquals;

import com.lantato.tvc.core.FakeHttp;
import com.lantato.tvc.core.html.io.HtmlWriterFactory;
import com.lantato.tvc.core.util.junit.TVCRunner;
import com.lantato.tvc.core.xml.ajax.AjaxEngine;

import java.io.StringWriter;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The generated client of the log service runs as a script and each method sends the page and the
 * message.
 */
@RunWith(LogClientTest.Runner.class)
public class LogClientTest {

	/** Client-to-server logging on, from the system's start. */
	public static class Runner extends TVCRunner {
		public Runner(Class<?> c) throws Exception {
			super(c);
			System.setProperty("junit.tvc.core.xml.ajax.enableClientToServerLogging", "true");
		}
	}

	@Test
	public void logClientSendsPageAndMessage() throws Exception {
		ScriptEngine js = new ScriptEngineManager().getEngineByName("nashorn");
		js.eval("var window = this, location = {pathname: '/page.jsp'}, calls = [];"
				+ "var tvc = {ajaxEngine: {call: function(url, enc, s, m, args) { calls.push(m + args.join('|')); }}};");
		js.eval(script(client("log", false)));
		js.eval("log.info('started'); log.error('failed');");
		// Each entry is the method followed by its arguments joined with a bar: with m info and
		// args /page.jsp and started, it reads info/page.jsp|started. calls.join() then separates
		// the entries with commas.
		assertEquals("info/page.jsp|started,error/page.jsp|failed", js.eval("calls.join()"));
	}

	private static String client(String service, boolean json) throws Exception {
		StringWriter out = new StringWriter();
		AjaxEngine.writeClientJs(new FakeHttp().request(), HtmlWriterFactory.newWriter(out), service, json);
		return out.toString();
	}

	private static String script(String html) {
		// 31 is the length of the opening tag, so the substring starts right after the last
		// opening script tag and ends at the last closing one.
		return html.substring(html.lastIndexOf("<script type=\"text/javascript\">") + 31, html.lastIndexOf("</script>"));
	}
}
