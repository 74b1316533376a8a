package com.lantato.tvc.reportgenerator.concurrent.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lantato.tvc.core.FakeHttp;
import com.lantato.tvc.core.TVCCore;
import com.lantato.tvc.core.TVCPluginManager;
import com.lantato.tvc.core.TVCServlet;
import com.lantato.tvc.core.TVCSystem;
import com.lantato.tvc.core.util.concurrent.ThreadQueue;
import com.lantato.tvc.core.util.junit.TVCRunner;
import com.lantato.tvc.core.xml.ajax.AjaxConfig;
import com.lantato.tvc.core.xml.ajax.AjaxEngine;
import com.lantato.tvc.reportgenerator.ENOVIAReportGenerator;
import com.lantato.tvc.reportgenerator.actions.BeginCreateAction;
import com.lantato.tvc.reportgenerator.console.AdminConsoleServices;
import com.lantato.tvc.reportgenerator.util.AjaxServices;
import com.lantato.tvc.reportgenerator.util.PollService;
import com.lantato.tvc.struts.config.MessageResourcesConfig;
import com.lantato.tvc.struts.config.ModuleConfig;

import java.lang.reflect.Proxy;
import java.util.HashSet;
import java.util.Set;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Boots TVC behind the licence on the in-process ENOVIA database, with the core and the ENOVIA-RPT
 * plug-in. It sits beside DefaultQueue to reach the queue's threads.
 */
@RunWith(TVCRunner.class)
public class ENOVIAReportGeneratorStartTest {

	@Test
	public void startsCoreAndPluginAndStopsTheQueue() throws Exception {
		// Both the core component and the ENOVIA-RPT plug-in must be loaded after start.
		assertTrue(TVCPluginManager.getComponent("core") instanceof TVCCore);
		assertTrue(TVCPluginManager.getPlugin("ENOVIA-RPT") instanceof ENOVIAReportGenerator);

		AjaxConfig ajax = AjaxConfig.getInstance();
		// Each plug-in's ajax services are registered under their service names.
		assertEquals(AjaxServices.class.getName(), ajax.getService("report").getClassName());
		assertEquals(AdminConsoleServices.class.getName(), ajax.getService("rgAdminConsole").getClassName());
		assertEquals(PollService.class.getName(), ajax.getService("rgPoller").getClassName());

		// This is the action configuration as the servlet builds it from every plug-in, not from
		// one file.
		ModuleConfig actions = new ActionConfigServlet().read();
		assertEquals(AjaxEngine.class.getName(), actions.findActionConfig("/ajax").getType());
		assertEquals(BeginCreateAction.class.getName(), actions.findActionConfig("/beginCreateReport").getType());
		assertEquals("/tvc/reportgenerator/tvcReportPollStatus.jsp",
				actions.findActionConfig("/rgStartProcess").findForwardConfig("poll-status").getPath());
		// The "error" forward is global, found on the module itself, not on an action.
		assertEquals("/tvc/core/tvcError.jsp", actions.findForwardConfig("error").getPath());
		Set<String> resources = new HashSet<String>();
		for (MessageResourcesConfig mrc : actions.findMessageResourcesConfigs()) {
			resources.add(mrc.getParameter());
		}
		// The string resources of the core and the plug-in are both registered as message
		// resources.
		assertTrue(resources.contains(TVCPluginManager.getComponent("core").getStringResourceName()));
		assertTrue(resources.contains(TVCPluginManager.getPlugin("ENOVIA-RPT").getStringResourceName()));

		// This starts the queue's thread queue if it is not running yet. That is needed before its
		// stop can be observed.
		ThreadQueue queue = DefaultQueue.getInstance().ensureThreadQueueStarted();
		assertTrue(queue.isStarted());
		assertFalse(queue.isStopped());
		// Destroying the system must stop the thread queue it started.
		TVCSystem.destroyForDebug();
		assertTrue(queue.isStopped());
	}

	/**
	 * Reads the action configuration of every plug-in with TVCServlet's own initModuleConfig, on a
	 * servlet context that only holds attributes.
	 */
	private static final class ActionConfigServlet extends TVCServlet {

		private static final long serialVersionUID = 1L;

		/**
		 * Both proxies are answered by FakeHttp. The context only keeps attributes, as the class
		 * comment says.
		 */
		private final ServletContext context = (ServletContext) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { ServletContext.class }, new FakeHttp());

		private final ServletConfig config = (ServletConfig) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { ServletConfig.class }, new FakeHttp());

		@Override
		public ServletConfig getServletConfig() {
			return config;
		}

		@Override
		public ServletContext getServletContext() {
			return context;
		}

		ModuleConfig read() throws ServletException {
			// This calls TVCServlet's own module reading directly, without running the servlet's
			// init.
			return initModuleConfig("", null);
		}
	}
}
