/*
 * Builds, for each table row, an XML fragment listing the attribute values of either the row's
 * business object or its relationship, depending on the column. prepareEvaluation requests the
 * type and the attribute values, and populateCell reads them back. populateCell looks up the
 * attribute names that type defines and writes one attribute element for each name that has a
 * value. Date attributes also get ISO 8601 forms and a locale display form. The finished XML
 * string becomes the cell's value; when the type is blank or cannot be looked up, the cell gets no
 * value.
 */
package com.lantato.tvc.core.xml.datahandler;

import com.lantato.tvc.core.db.AttributeUtils;
import com.lantato.tvc.core.db.DateUtils;
import com.lantato.tvc.core.db.aef.AEFUtils;
import com.lantato.tvc.core.db.model.AttributeInfo;
import com.lantato.tvc.core.db.model.RelationshipInfo;
import com.lantato.tvc.core.db.model.TypeInfo;
import com.lantato.tvc.core.db.select.Statement;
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
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Add attributes to an XML.
 *
 */
public class AttributesHandler implements DataHandler {

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void prepareEvaluation(Column col, EvaluationInput input) {
		// The column decides whether selects go against the object or the connecting relationship;
		// populateCell makes the same choice so it reads back the data requested here.
		if (col.usesBusinessObject()) {
			input.addSelectBus(Statement.TYPE);
			input.addSelectBus(Statement.ATTRIBUTE_VALUE);
		} else {
			input.addSelectRel(Statement.TYPE);
			input.addSelectRel(Statement.ATTRIBUTE_VALUE);
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public Cell createCell(Column col, EvaluatedData data) {
		return new StringCell(col);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void populateCell(Cell cell, EvaluatedData data) {
		boolean bus = cell.getColumn().usesBusinessObject();
		SelectedData sd = bus ? data.getObjectData() : data.getRelationshipData();
		List<String> attributes = null;
			
		String typeName = sd.getSelectValue(Statement.TYPE);
		if (!StringUtils.isOnlyWhitespaceOrEmpty(typeName)) {
			try {
				if (bus) {
					// Any lookup failure falls into the empty catch and leaves attributes null, so
					// no XML is added for this row.
					attributes = TypeInfo.getInstance(typeName).getAttributeNames();
				} else {
					attributes = RelationshipInfo.getInstance(typeName).getAttributeNames();
				}
			} catch (Exception e) {
			}
		}
		
		if (attributes != null) {
			StringWriter sw = new StringWriter();
			XMLWriter xml = XMLWriterFactory.newWriter(sw);
			
			xml.startElement("attributes");
			int type = 0;
			Locale locale = cell.getColumn().getLocale();
			for (Iterator<String> itr = attributes.iterator(); itr.hasNext();) {
				String name = itr.next();
				// A name the type defines but that has no selected value gives null and is
				// skipped, so no element is written for it.
				String value = sd.getSelectValue("attribute["+name+"].value", true);
				if (value == null) {
					continue;
				}
				
				xml.startElement("attribute");
				try {
					// If the lookup or the date handling throws, the catch leaves value as it
					// stands and the element is still written.
					AttributeInfo ai = AttributeInfo.getInstance(name);
					type = ai.getType();
					// Type 2 is a date attribute
					if (type == 2) {
						// For dates, add the value in ISO8601 format
						// as well
						if (!StringUtils.isOnlyWhitespaceOrEmpty(value)) {
							Date d = DateUtils.parse(value);
							xml.addAttribute("isoDateTime", DateUtils.formatISO8601DateTime(d));
							xml.addAttribute("isoDate", DateUtils.formatISO8601Date(d));
							value = DateUtils.formatForDisplay(d, locale);
						}
					}
				} catch (Exception e) {
				}
				xml.addAttribute("type", AttributeUtils.toString(type));
				xml.addAttribute("name", name);
				// Falls back to the raw attribute name when no localized label exists.
				String localizedName = AEFUtils.getLocalizedAttributeName(name, cell.getColumn().getLocale());
				if (StringUtils.isOnlyWhitespaceOrEmpty(localizedName)) {
					localizedName = name;
				}
				xml.addAttribute("localizedName", localizedName);
				xml.addText(value);
				xml.endElement();
			}
			
			xml.finish();
			cell.addValue(sw.toString());
		}
	}
}
