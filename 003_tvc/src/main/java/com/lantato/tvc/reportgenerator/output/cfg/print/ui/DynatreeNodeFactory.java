/*
 * Turns a print group configuration into a tree of DynatreeNode values. getGroupNode recurses
 * through subgroups first and then adds one leaf per printer id that
 * PrintOutputHandlerConfiguration can resolve. Unknown printer ids are logged and skipped rather
 * than failing the build. Group nodes are folders with a hidden checkbox. Printer nodes are
 * checkable, non-link leaves that show a printer icon and use the printer description as their
 * tooltip.
 */
package com.lantato.tvc.reportgenerator.output.cfg.print.ui;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.log4j.Logger;
import com.lantato.tvc.reportgenerator.output.cfg.print.Group;
import com.lantato.tvc.reportgenerator.output.cfg.print.PrintOutputHandlerConfiguration;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Locale;

public class DynatreeNodeFactory {
	private static final Logger logger = Logger.getLogger(DynatreeNodeFactory.class);
	private static final String PRINTER_IMAGE = "../../images/printer.png";

	/**
	 * Builds the node for one group, localizing its title. Children are ordered with all subgroup
	 * nodes first, in the order getGroups returns them, followed by the valid printers. Any
	 * TVCException from a lookup in any nested group aborts the whole build.
	 */
	public static DynatreeNode getGroupNode(Group group, Locale locale) throws TVCException {
		String title = group.getTitle(locale);
		boolean isFolder = true;
		boolean hideCheckbox = true;
		boolean noLink = false;
		String tooltip = null;
		String icon = null;
		Collection<DynatreeNode> children = new ArrayList<DynatreeNode>();

		for (Group childGroup : group.getGroups()) {
			children.add(getGroupNode(childGroup, locale));
		}

		// Each printer id is looked up twice, once here to test it and again inside getPrinterNode
		// to read its description.
		for (String printerId : group.getPrinterIds()) {
			if (isValidPrinterId(printerId)) {
				children.add(getPrinterNode(printerId));
			} else {
				logger.warn("!!! The printerId '" + printerId + "' was not found !!!");
			}
		}

		return new DynatreeNode(title, isFolder, hideCheckbox, noLink, tooltip, icon, children);
	}

	/**
	 * Expects an id already accepted by isValidPrinterId, because the tooltip is read from the
	 * printer that the configuration returns for that id. The printer id itself serves as the
	 * title.
	 */
	private static DynatreeNode getPrinterNode(String printerId) throws TVCException {
		String title = printerId;
		boolean isFolder = false;
		boolean hideCheckbox = false;
		boolean noLink = true;
		String tooltip = PrintOutputHandlerConfiguration.getPrinter(printerId).getDescription();
		String icon = PRINTER_IMAGE;
		return new DynatreeNode(title, isFolder, hideCheckbox, noLink, tooltip, icon, null);
	}

	private static boolean isValidPrinterId(String printerId) throws TVCException {
		return PrintOutputHandlerConfiguration.getPrinter(printerId) != null;
	}
}
