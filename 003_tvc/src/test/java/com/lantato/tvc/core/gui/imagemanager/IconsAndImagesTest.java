/*
 * Runs three image actions directly on FakeHttp requests and checks what they leave on the fake
 * request and response. The small icon action runs once for an Icon Part object and once for a
 * request without objectId. An image flow definition is parsed from inline XML, and its content
 * service is run. The image manager's edit page is run without objectId, and its error forward and
 * message key are inspected.
 */
package com.lantato.tvc.core.gui.imagemanager;

import static org.junit.Assert.assertEquals;

import com.lantato.tvc.core.FakeHttp;
import com.lantato.tvc.core.actions.AEFSmallIconAction;
import com.lantato.tvc.core.db.MQLUtils;
import com.lantato.tvc.core.gui.imageflow.actions.GetContentService;
import com.lantato.tvc.core.gui.imageflow.definition.xml.XmlImageFlowDef;
import com.lantato.tvc.core.gui.imageflow.definition.xml.XmlImageFlowRuleSet;
import com.lantato.tvc.core.gui.imagemanager.edit.actions.InitEditPage;
import com.lantato.tvc.core.util.junit.InitScript;
import com.lantato.tvc.core.util.junit.TVCRunner;
import com.lantato.tvc.core.util.junit.TidyScript;
import com.lantato.tvc.core.xml.digester.DigesterUtils;
import com.lantato.tvc.struts.Globals;
import com.lantato.tvc.struts.action.ActionErrors;
import com.lantato.tvc.struts.action.ActionForward;
import com.lantato.tvc.struts.action.ActionMapping;
import com.lantato.tvc.struts.action.ActionMessage;

import java.io.StringReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.xml.sax.InputSource;

/**
 * The small icon of an object without an icon, or of no type, is not found (404); an image flow
 * takes the mode its definition gives and its content is XML; the image manager without an
 * objectId says so.
 */
@RunWith(TVCRunner.class)
@InitScript("icons.mql")
@TidyScript("icons-tidy.mql")
public class IconsAndImagesTest {

	@Test
	public void smallIconWithoutIconIsNotFound() throws Exception {
		// Privileged MQL reads the id of IP-1, revision A.
		String oid = MQLUtils.doPrivilegedMQL("print bus \"Icon Part\" IP-1 A select id dump").trim();
		// The same outcome is expected with an object id and with no objectId at all: no forward
		// and status 404.
		for (FakeHttp http : new FakeHttp[] {new FakeHttp().param("objectId", oid), new FakeHttp()}) {
			assertEquals(null, new AEFSmallIconAction().executeImpl(new ActionMapping(), null, http.request(), http.response()));
			assertEquals(404, http.status);
		}
	}

	@Test
	public void imageFlowModeAndContent() throws Exception {
		// A mode written in lower case in the definition parses to the JS constant.
		XmlImageFlowDef def = DigesterUtils.parse(new XmlImageFlowDef(), new XmlImageFlowRuleSet(),
				new InputSource(new StringReader("<ImageFlow><View><Mode>js</Mode></View></ImageFlow>")));
		assertEquals("JS", def.getMode().name());

		FakeHttp http = new FakeHttp();
		// Mapping, form and context are null; only the response content type is checked.
		new GetContentService().execute(null, null, null, http.request(), http.response());
		assertEquals("text/xml; charset=\"UTF-8\"", http.contentType);
	}

	@Test
	public void imageManagerWithoutObjectId() throws Exception {
		ActionMapping mapping = new ActionMapping();
		// The action forwards through the mapping's "error" forward, so the mapping must define
		// it.
		mapping.addForwardConfig(new ActionForward("error", "/tvc/core/tvcError.jsp", false));
		FakeHttp http = new FakeHttp();
		assertEquals("/tvc/core/tvcError.jsp",
				new InitEditPage().execute(null, mapping, null, http.request(), http.response()).getPath());
		// The errors are stored as a request attribute under the Struts error key; the first
		// message holds the missing-objectId key.
		ActionErrors errors = (ActionErrors) http.attributes.get(Globals.ERROR_KEY);
		assertEquals("tvc.core.imagemanager.error.parameter.objectid.missing",
				((ActionMessage) errors.get().next()).getKey());
	}
}
