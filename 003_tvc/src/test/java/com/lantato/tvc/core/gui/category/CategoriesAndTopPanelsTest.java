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

import java.util.Collections;
import java.util.Enumeration;

import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Categories lead to actions mapped under the paths the code names them by, with the object id
 * once, or the alternate ones in its place; the top panel actions without a panel or form refuse
 * with their own message.
 */
@RunWith(TxContextRunner.class)
@InitScript("categories.mql")
@TidyScript("categories-tidy.mql")
public class CategoriesAndTopPanelsTest {

	@Test
	public void actionPathsTheCodeNamesAreMapped() throws Exception {
		ModuleConfigImpl config = new ModuleConfigImpl("");
		Digester digester = new Digester();
		digester.register("-//Apache Software Foundation//DTD Struts Configuration 1.2//EN",
				ConfigRuleSet.class.getResource("/com/lantato/tvc/struts/resources/struts-config_1_2.dtd").toString());
		digester.addRuleSet(new ConfigRuleSet());
		digester.push(config);
		digester.parse(getClass().getResourceAsStream("/com/lantato/tvc/core/TVCStrutsActions.xml"));

		// the TVC category of an object without a mapping of its own
		TVCCategoryFilter filter = new TVCCategoryFilter();
		filter.init(new FilterConfig() {
			public String getFilterName() {
				return "category";
			}

			public ServletContext getServletContext() {
				return null;
			}

			public String getInitParameter(String name) {
				return name.equals("tvc.category.showTVCCategory") ? "true" : null;
			}

			public Enumeration<?> getInitParameterNames() {
				return Collections.enumeration(Collections.emptyList());
			}
		});
		String url = filter.getForwardURL(new FakeHttp().param("objectId", oid("Cat Part", "CP-1")).request(), null);
		String path = url.substring("/tvc-action".length(), url.indexOf('?'));
		// and the ones of the TopPanel category, the top panel documents and image renderers
		for (String p : new String[] {path, "/loadTopPanel", "/downloadMultipleFiles", "/imgPerformUpload"}) {
			assertNotNull(p, config.findActionConfig(p));
		}
	}

	@Test
	public void theObjectIdGoesOnceOrIsReplacedByTheAlternateOnes() throws Exception {
		String part = oid("Cat Part", "CP-1");
		ObjectMapping m = new ObjectMapping();
		m.setAction("/loadTopPanel");
		m.setRedirect(true);
		m.addParam("panel", "tvc:toppanel/Part.xml");
		FakeHttp http = new FakeHttp().param("objectId", part).param("x", "1");
		assertEquals("http://localhost/enovia/tvc-action/loadTopPanel?panel=tvc%3Atoppanel%2FPart.xml&objectId="
				+ part + "&x=1", m.process(http.request(), http.response(), part).getPath());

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

	private static void check(NewTxAction action, String message) throws Exception {
		FakeHttp http = new FakeHttp().param("form", "Part Details");
		try {
			action.execute(null, new ActionMapping(), null, http.request(), http.response());
			fail();
		} catch (IllegalArgumentException e) {
			assertEquals(message, e.getMessage());
		}
	}

	private static String oid(String type, String name) throws Exception {
		return MQLUtils.mql("print bus \"" + type + "\" " + name + " A select id dump").trim();
	}
}
