/*
 * Lists the files attached to a business object, or to an object reached through one relationship
 * named in the column settings, as File elements in an XML string. prepareEvaluation selects five
 * values per file under a shared prefix, and populateCell reads them back as parallel iterators.
 * Both therefore need the same prefix, and getPrefix caches it in the column settings. Each file
 * gets id, name, format, raw and display size, and store, with name and format optionally
 * URL-encoded.
 */
package com.lantato.tvc.core.xml.datahandler;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.TVCSystem;
import com.lantato.tvc.core.db.aef.naming.Naming;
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
import com.lantato.tvc.core.io.FileSize;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.log4j.Logger;

import java.io.StringWriter;
import java.net.URLEncoder;
import java.util.Iterator;

/**
 * Select all the files of an object.
 *
 */
public class FilesHandler implements DataHandler {

	private static final Logger logger = Logger.getLogger(FilesHandler.class);
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void prepareEvaluation(Column col, EvaluationInput input) {
		String prefix = getPrefix(col);
		// Each select is the prefix followed by the file statement, so with a relationship prefix
		// the files come from the related object.
		input.addSelectBus(prefix+Statement.FORMAT_FILE_FORMAT_BUS_ID.getStatement());
		input.addSelectBus(prefix+Statement.FORMAT_FILE_FORMAT.getStatement());
		input.addSelectBus(prefix+Statement.FORMAT_FILE_NAME.getStatement());
		input.addSelectBus(prefix+Statement.FORMAT_FILE_SIZE.getStatement());
		input.addSelectBus(prefix+Statement.FORMAT_FILE_STORE.getStatement());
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
	public void populateCell(Cell cell, EvaluatedData data) {
		// URL encoding stays off unless the column setting "URL Encode" is true.
		boolean encode = cell.getColumn().getSettings().getSetting("URL Encode", false);
		SelectedData sd = data.getObjectData();
		
		StringWriter sw = new StringWriter();
		XMLWriter xml = XMLWriterFactory.newWriter(sw);
		// An empty selection still adds the writer's output as the cell value, with no File
		// elements in it.
		if (!sd.isEmpty()) {
			String prefix = getPrefix(cell.getColumn());
			Iterator<String> itr0 = getItr(sd, prefix, Statement.FORMAT_FILE_FORMAT_BUS_ID);
			Iterator<String> itr1 = getItr(sd, prefix, Statement.FORMAT_FILE_NAME);
			Iterator<String> itr2 = getItr(sd, prefix, Statement.FORMAT_FILE_FORMAT);
			Iterator<String> itr3 = getItr(sd, prefix, Statement.FORMAT_FILE_SIZE);
			Iterator<String> itr4 = getItr(sd, prefix, Statement.FORMAT_FILE_STORE);
			// Values are matched by position across the five iterators, and the loop stops at the
			// shortest one, so entries beyond that length are dropped.
			while (itr0.hasNext() && itr1.hasNext() && itr2.hasNext() && itr3.hasNext() && itr4.hasNext()) {
				String id = itr0.next();
				String name = itr1.next();
				String format = itr2.next();
				String size = itr3.next();
				String store = itr4.next();
				
				// Entries with a blank name are skipped even when the other four values exist.
				if (StringUtils.isOnlyWhitespaceOrEmpty(name)) {
					continue;
				}
				
				xml.startElement("File");
				xml.addAttribute("id", id);
				xml.addAttribute("name", maybeEncode(encode, name, null));
				xml.addAttribute("format", maybeEncode(encode, format, null));
				xml.addAttribute("size", size);
				xml.addAttribute("sizeDisplay", new FileSize(size).getDisplayValue());
				xml.addAttribute("store", store);
				xml.endElement();
			}
		}
		xml.finish();
		cell.addValue(sw.toString());
	}
	
	/**
	 * With encode false the value is returned unchanged; a null encoding means the system encoding
	 * is used, and any encoding failure leaves the value unencoded.
	 */
	private static String maybeEncode(boolean encode, String value, String encoding) {
		if (encode) {
			try {
				if (encoding == null) {
					encoding = TVCSystem.getInstance().getEncoding();
				}
				value = URLEncoder.encode(value, encoding);
			} catch (Exception e) {
				// Ignored; the unencoded value is used.
			}
		}
		return value; 
	}
	
	private static Iterator<String> getItr(SelectedData sd, String prefix, Statement statement) {
		String selectKey = prefix+statement.getStatement();
		return sd.getSelectValues(selectKey, true);
	}
	
	/**
	 * The prefix is computed once per column and stored in its settings map under this class name;
	 * later calls reuse it, including an empty prefix.
	 */
	private static String getPrefix(Column col) {
		String key = FilesHandler.class.getName();
		String prefix = col.getSettings().getSetting(key);
		if (prefix == null) {
			prefix = createPrefix(col);
			col.getSettings().toMap().put(key, prefix);
		}
		return prefix;
	}
	
	/**
	 * Example: with Relationship set and From absent the result is "from[" + resolved name +
	 * "].to."; with From false it is "to[...].from.". No Relationship, or a name that fails to
	 * resolve (which is logged), gives "", meaning the object's own files.
	 */
	private static String createPrefix(Column col) {
		String rel = col.getSettings().getSetting("Relationship");
		if (rel != null) {
			boolean from = col.getSettings().getSetting("From", true);
			try {
				rel = Naming.resolve(rel, rel);
			} catch (TVCException e) {
				logger.error(e, e);
				return "";
			}
			
			if (from) {
				return "from["+rel+"].to.";
			} else {
				return "to["+rel+"].from.";
			}
		} else {
			return "";
		}
	}
}
