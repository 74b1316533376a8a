/*
 * Checks three routes from a request to a TVC action, using Cat Part and Cat Spec objects read
 * through MQL. The category filter is initialised through a proxied FilterConfig and run for a
 * part; its forward path must resolve in the Struts module configuration parsed from
 * TVCStrutsActions.xml. ObjectMapping builds redirect URLs carrying either the object id or the
 * ids found by an alternate expression. LoadForm and FormToggleEdit are run without a top panel to
 * check the messages they refuse with.
 */
package com.lantato.tvc.core.gui.category;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import com.lantato.tvc.core.FakeHttp;
import com.lantato.tvc.core.actions.NewTxAction;
import com.lantato.tvc.core.db.MQLUtils;
import com.lantato.tvc.core.gui.category.filter.TVCCategoryFilter;
import com.lantato.tvc.core.gui.toppanel.actions.FormToggleEdit;
import com.lantato.tvc.core.gui.toppanel.actions.LoadForm;
import com.lantato.tvc.core.util.junit.InitScript;
import com.lantato.tvc.core.util.junit.TidyScript;
import com.lantato.tvc.core.util.junit.TxContextRunner;
import com.lantato.tvc.struts.action.ActionMapping;
import com.lantato.tvc.struts.config.ConfigRuleSet;
import com.lantato.tvc.struts.config.impl.ModuleConfigImpl;
import com.lantato.tvc.commons.digester.Digester;

import java.lang.reflect.Proxy;

import javax.servlet.FilterConfig;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * An object opens its category, an action mapped under the path the code names it by, with the
 * object id once, or the alternate ones in its place; the top panel actions without a panel or form
 * refuse with their own message.
 */
@RunWith(TxContextRunner.class)
@InitScript("categories.mql")
@TidyScript("categories-tidy.mql")
public class CategoriesAndTopPanelsTest {

	@Test
	public void anObjectWithoutMappingOpensTheTVCCategory() throws Exception {
		TVCCategoryFilter filter = new TVCCategoryFilter();
		// FakeHttp answers the FilterConfig calls through the proxy, with showTVCCategory set to
		// true.
		filter.init((FilterConfig) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {FilterConfig.class},
				new FakeHttp().param("tvc.category.showTVCCategory", "true")));
		FakeHttp http = new FakeHttp().param("objectId", oid("Cat Part", "CP-1"));
		// The chain is null; the assertion below needs the filter to have set http.forward to a
		// /tvc-action path that has a query string.
		filter.doFilter(http.request(), http.response(), null);

		// to an action mapped under the path the filter names
		ModuleConfigImpl config = new ModuleConfigImpl("");
		// The DTD's public id is mapped to the copy on the classpath. The config is pushed as the
		// digester root so the rule set fills it while parsing.
		Digester digester = new Digester();
		digester.register("-//Apache Software Foundation//DTD Struts Configuration 1.2//EN",
				ConfigRuleSet.class.getResource("/com/lantato/tvc/struts/resources/struts-config_1_2.dtd").toString());
		digester.addRuleSet(new ConfigRuleSet());
		digester.push(config);
		digester.parse(getClass().getResourceAsStream("/com/lantato/tvc/core/TVCStrutsActions.xml"));
		// The action path is the forward with the /tvc-action prefix and everything from '?'
		// removed. A forward without '?' makes indexOf return -1, so substring throws. The forward
		// itself is the failure message.
		assertNotNull(http.forward, config.findActionConfig(http.forward.substring("/tvc-action".length(), http.forward.indexOf('?'))));
	}

	@Test
	public void theObjectIdGoesOnceOrIsReplacedByTheAlternateOnes() throws Exception {
		String part = oid("Cat Part", "CP-1");
		// Redirects to /loadTopPanel with a fixed panel parameter.
		ObjectMapping m = new ObjectMapping();
		m.setAction("/loadTopPanel");
		m.setRedirect(true);
		m.addParam("panel", "tvc:toppanel/Part.xml");
		FakeHttp http = new FakeHttp().param("objectId", part).param("x", "1");
		// Without an alternate expression, the fixed parameter comes first, then the object id
		// once, then the other request parameters; the panel value is URL-encoded.
		assertEquals("http://localhost/enovia/tvc-action/loadTopPanel?panel=tvc%3Atoppanel%2FPart.xml&objectId="
				+ part + "&x=1", m.process(http.request(), http.response(), part).getPath());

		// With an expression, its result from the part (CS-1) becomes objectId and the part moves
		// to originObjectId, followed by panel and the request's x.
		m.setAlternateOidExpression("from[Cat Specification].to.id");
		assertEquals("http://localhost/enovia/tvc-action/loadTopPanel?objectId=" + oid("Cat Spec", "CS-1")
				+ "&originObjectId=" + part + "&panel=tvc%3Atoppanel%2FPart.xml&x=1",
				m.process(http.request(), http.response(), part).getPath());
	}

	@Test
	public void topPanelFormsNeedTheirPanelAndForm() throws Exception {
		check(new LoadForm(), "The form can only be viewed from inside the TopPanel");
		check(new FormToggleEdit(), "The form can only be edited from inside the TopPanel");
	}

	/**
	 * Runs the action with only a form parameter and expects an IllegalArgumentException with the
	 * given message. fail() throws an AssertionError, which the catch does not take, if the action
	 * returns normally.
	 */
	private static void check(NewTxAction action, String message) throws Exception {
		FakeHttp http = new FakeHttp().param("form", "Part Details");
		try {
			action.execute(null, new ActionMapping(), null, http.request(), http.response());
			fail();
		} catch (IllegalArgumentException e) {
			assertEquals(message, e.getMessage());
		}
	}

	/**
	 * Reads the id of revision A of the named object. The type is quoted because it contains a
	 * space, and trim drops the surrounding whitespace of the dump output.
	 */
	private static String oid(String type, String name) throws Exception {
		return MQLUtils.mql("print bus \"" + type + "\" " + name + " A select id dump").trim();
	}
}
