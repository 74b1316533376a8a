package com.lantato.tvc.reportgenerator.output.cfg.print;

import static org.junit.Assert.assertEquals;

import com.lantato.tvc.core.util.junit.InitScript;
import com.lantato.tvc.core.util.junit.TVCRunner;
import com.lantato.tvc.core.util.junit.TVCSystemProperty;
import com.lantato.tvc.core.util.junit.TidyScript;
import com.lantato.tvc.reportgenerator.output.cfg.print.ui.DynatreeNode;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The print configuration page gives the printers, and the group tree with the printers of each
 * group, which the printer selector shows. The system runs in development mode, so that the page
 * names are listed again after the init script has added the page.
 */
@RunWith(TVCRunner.class)
@TVCSystemProperty(name = "tvc.core.productionMode", value = "false")
@InitScript("printers.mql")
@TidyScript("printers-tidy.mql")
public class PrintOutputHandlerConfigurationTest {

	@Test
	public void readsPrintersAndGroupsFromThePage() throws Exception {
		assertEquals(2, PrintOutputHandlerConfiguration.getAllPrinters().size());
		Printer lab = PrintOutputHandlerConfiguration.getPrinter("lab");
		assertEquals("Lab Color", lab.getPath());
		assertEquals("Lab, 2nd floor", lab.getDescription());

		Group root = PrintOutputHandlerConfiguration.getRootGroup();
		assertEquals("Printers", root.getTitle(Locale.ENGLISH));
		assertEquals(Arrays.asList("hq"), root.getPrinterIds());
		Group sub = root.getGroups().iterator().next();
		assertEquals("Lab", sub.getTitle(Locale.ENGLISH));
		assertEquals(Arrays.asList("lab"), sub.getPrinterIds());
	}

	@Test
	public void groupTreeListsSubGroupsBeforePrinters() throws Exception {
		DynatreeNode root = PrintOutputHandlerConfiguration.getRootGroup().getDynatreeNode(Locale.ENGLISH);
		Iterator<DynatreeNode> children = root.getChildren().iterator();
		DynatreeNode lab = children.next();
		assertEquals("Lab", lab.getTitle());
		assertEquals("Lab, 2nd floor", lab.getChildren().iterator().next().getTooltip());
		assertEquals("hq", children.next().getTitle());
	}
}
