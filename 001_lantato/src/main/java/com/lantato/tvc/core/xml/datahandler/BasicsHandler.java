/*
 * Produces an XML fragment describing the basic properties of a business object, with one basic
 * element per statement returned by BasicUtils. prepareEvaluation selects the same statement list
 * that populateCell later walks, so both depend on getBasicStatements for names and values to line
 * up. Date basics carry ISO 8601 forms and a locale-formatted display text, and every element gets
 * a localized label.
 */
package com.lantato.tvc.core.xml.datahandler;

import com.lantato.tvc.core.db.BasicUtils;
import com.lantato.tvc.core.db.DateUtils;
import com.lantato.tvc.core.db.aef.AEFUtils;
import com.lantato.tvc.core.db.table.evaluator.DataHandler;
import com.lantato.tvc.core.db.table.evaluator.EvaluatedData;
import com.lantato.tvc.core.db.table.evaluator.EvaluationInput;
import com.lantato.tvc.core.db.table.evaluator.SelectedData;
import com.lantato.tvc.core.gui.table.Cell;
import com.lantato.tvc.core.gui.table.Column;
import com.lantato.tvc.core.gui.table.impl.StringCell;
import com.lantato.tvc.core.html.io.XMLWriter;
import com.lantato.tvc.core.html.io.XMLWriterFactory;
import com.lantato.tvc.core.util.StringUtils;

import java.io.StringWriter;
import java.util.Date;
import java.util.Locale;

public class BasicsHandler implements DataHandler {

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void prepareEvaluation(Column col, EvaluationInput input) {
		String[] basics = BasicUtils.getBasicStatements();
		for (String basic : basics) {
			input.addSelectBus(basic);
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public Cell createCell(Column col, EvaluatedData data) {
		return new StringCell(col, null);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void populateCell(Cell cell, EvaluatedData evaluatedData) {
		// Only object data is read; with no object data the cell receives no value.
		SelectedData data = evaluatedData.getObjectData();
		if (data != null) {
			StringWriter sw = new StringWriter();
			XMLWriter xml = XMLWriterFactory.newWriter(sw);
			xml.startElement("basics");
			String[] basics = BasicUtils.getBasicStatements();
			for (String basic : basics) {
				addBasicElement(cell.getColumn().getLocale(), xml, basic, data);
			}
			xml.endElement();
			xml.finish();
			cell.addValue(sw.toString());
		}
	}
	
	/**
	 * Writes one basic element for a statement: its name, optional ISO date forms, a label, and
	 * then the value as text.
	 */
	private void addBasicElement(Locale locale, XMLWriter xml, String statement, SelectedData data) {
		xml.startElement("basic");
		xml.addAttribute("name", statement);
		String value = data.getSelectValue(statement);
		// A denied marker skips date handling and is written as the text unchanged.
		if (!"#DENIED!".equals(value)) {
			BasicUtils.BasicInfo bi = BasicUtils.getInstance(statement);
			// Blank date values are not parsed and stay blank in the text.
			if (bi.isDate() && !StringUtils.isOnlyWhitespaceOrEmpty(value)) {
				Date d = DateUtils.parse(value);
				xml.addAttribute("isoDateTime", DateUtils.formatISO8601DateTime(d));
				xml.addAttribute("isoDate", DateUtils.formatISO8601Date(d));
				value = DateUtils.formatForDisplay(d, locale);
			}
		}
		// When no localized name exists, the statement itself serves as the label.
		String label = AEFUtils.getLocalizedBasicName(statement, locale);
		if (StringUtils.isOnlyWhitespaceOrEmpty(label)) {
			label = statement;
		}
		xml.addAttribute("label", label);
		xml.addText(value);
		xml.endElement();
	}
}
