/*
 * Plug-in root that wires the report generator into the host platform. init registers a report
 * provider and three Ajax service classes, then starts the shared default queue. destroy stops
 * that queue again. The other methods return fixed identifiers, the string resource bundle name,
 * and classpath resources resolved relative to this class.
 */
package com.lantato.tvc.reportgenerator;

import com.lantato.tvc.core.TVCPluginWithLifecycle;
import com.lantato.tvc.core.gui.report.ReportFactory;
import com.lantato.tvc.core.gui.theme.ThemeProvider;
import com.lantato.tvc.core.xml.ajax.AjaxConfig;
import com.lantato.tvc.reportgenerator.concurrent.internal.DefaultQueue;
import com.lantato.tvc.reportgenerator.console.AdminConsoleServices;
import com.lantato.tvc.reportgenerator.util.AjaxServices;
import com.lantato.tvc.reportgenerator.util.PollService;

import java.net.URL;

/**
 * Represents the root object for the {@code ENOVIA Report Generator} plug-in within TVC. It can
 * also be used to register other objects/services applicable to the {@code ENOVIA Report Generator}
 * plug-in within TVC.
 */
public class ENOVIAReportGenerator implements TVCPluginWithLifecycle, ThemeProvider {
	 
	@Override
	public void init() {
		ReportFactory.register(new ReportProviderImpl());
		AjaxConfig.registerAjaxService(AjaxServices.class);
		AjaxConfig.registerAjaxService(AdminConsoleServices.class);
		AjaxConfig.registerAjaxService(PollService.class);
		// Started once per init. destroy's stop call is its only counterpart here.
		DefaultQueue.start();
	}
	
	@Override
	public void destroy() {
		DefaultQueue.stop();
	}
	
	@Override
	public String getName() {
		return "ENOVIA-RPT";
	}
	
	@Override
	public String getDisplayName() {
		return "ENOVIA Report Generator"; 
	}
	
	@Override
	public String getDescription() {
		return "The ENOVIA Report Generator is a tool for generating reports in various formats (e.g., HTML, XML, PDF).";
	}
	
	@Override
	public String getStringResourceName() {
		return "com.lantato.tvc.reportgenerator.TVCStringResources";
	}

	@Override
	public URL getActionConfigURL() {
		// getResource resolves the name relative to this class's package, so the XML must sit
		// beside the class on the classpath. A missing file yields null.
		return getClass().getResource("TVCStrutsActions.xml");
	}

	@Override
	public URL getAjaxConfigURL() {
		// No Ajax configuration file is supplied, because the Ajax services are registered in code
		// in init instead.
		return null;
	}

	@Override
	public URL getTypeMappingsURL() {
		return null;
	}
	
	@Override
	public URL getThemeConfigURL() {
		return getClass().getResource("TVCTheme.xml");
	}

}
