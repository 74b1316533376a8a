/*
 * Holds one evaluated top panel form for a single object: the sections the current user may see,
 * their fields, and a FormTable built from the columns of all those fields. The constructor
 * filters and numbers sections while access checks are cached, then collects every field column
 * into the table. Callers find a form from the request with lookup. validate evaluates the table
 * through a FormClient for this form. validate(true) first flags every field for evaluation so its
 * value is recomputed.
 */
package com.lantato.tvc.core.gui.toppanel.form;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.access.AccessController;
import com.lantato.tvc.core.db.aef.env.Environment;
import com.lantato.tvc.core.gui.table.Cell;
import com.lantato.tvc.core.gui.table.Column;
import com.lantato.tvc.core.gui.toppanel.TopPanel;
import com.lantato.tvc.core.gui.toppanel.form.definition.SectionDef;
import com.lantato.tvc.core.gui.toppanel.form.definition.TopPanelFormDef;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.log4j.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

public class TopPanelForm {

	public static final String FORM_PARAMETER = "form";
	public static final String COMPACT_MODE = "compactMode";
	public static final String FROM_CATEGORY_MENU="fromCategoryMenu";

	private static final Logger logger = Logger.getLogger(TopPanelForm.class);

	private boolean editable;

	private final Environment env;
	private final String id;
	private final String name;
	private final String objectId;

	private final List<Section> sections = new ArrayList<Section>();

	private final FormTable table;

	public TopPanelForm(TopPanelFormDef form, String objectId, Environment env) throws TVCException {
		if (form == null) {
			throw new NullPointerException();
		}
		if (objectId==null) {
			throw new NullPointerException("no objectId available in the toppanel form");
		}

		// Prefixing System.nanoTime with "form" gives a per-instance id; the image renderer's
		// refresh URL sends this id as the form parameter.
		this.id = "form" + System.nanoTime();
		this.name = form.getName();
		this.objectId = objectId;
		this.env = env;

		if (env != null) {
			// editable stays false unless the environment's "edit" setting is true; it decides
			// whether validate refreshes column range values.
			this.editable = env.getBoolean("edit", false);
		}

		/* Build the sections the user has access to and that have fields */
		AccessController.enableCaching();
		// Caching is enabled only around the section access checks and cleared in finally, so it
		// is dropped even when building a section throws.
		try {
			env.setObjectId(objectId);
			/*
			 * Running index that only counts the sections actually added, so sections
			 * without fields don't leave gaps.
			 */
			int sectionIndex = 1;
			for (SectionDef section : form.getSections()) {
				if (AccessController.hasAccess(section.getAccessDef(), env)) {
					Section sectionObj = new Section(this, section, env, sectionIndex);
					// Example: if B has fields, C passes the access check but has no fields, and D
					// has fields, then C is built with index 2 and dropped, D also gets 2, and the
					// kept sections are numbered 1 and 2.
					if (sectionObj.getHasFields()) {
						this.sections.add(sectionObj);
						sectionIndex++;
					}
				}
			}
		} finally {
			AccessController.clearCache();
		}

		/* The form table is made of the columns of all fields */
		List<Column> columns = new ArrayList<Column>();
		// Columns are added in section order, then field order within each section.
		for (Section section : sections) {
			for (Field field : section.getFields()) {
				columns.add(field.getColumn());
			}
		}
		this.table = new FormTable(columns);
	}

	/**
	 * Reads the form id from the "form" parameter, falling back to a request attribute of the same
	 * name when the parameter is blank; returns null when the request has no top panel.
	 */
	public static TopPanelForm lookup(HttpServletRequest request) {
		TopPanel topPanel = TopPanel.lookup(request);
		if (topPanel != null) {
			String form = request.getParameter(FORM_PARAMETER);
			if (StringUtils.isBlank(form)) {
				form = (String) request.getAttribute(FORM_PARAMETER);
			}
			return topPanel.getForm(form);
		}
		return null;
	}

	/**
	 * Searches sections, then their fields, in order, and returns the first field whose id equals
	 * fieldId, or null when none does.
	 */
	public Field getFieldById(String fieldId) {
		for (Section section : getSections()) {
			for (Field currentField : section.getFields()) {
				if (currentField.getFieldId().equals(fieldId)) {
					return currentField;
				}
			}
		}
		return null;
	}

	/**
	 * Returns true if at least one field of the form has an editable value.
	 *
	 * @return true if any field value is editable
	 */
	public boolean getHasEditableField() {
		for (Section section : getSections()) {
			for (Field currentField : section.getFields()) {
				Cell cell = currentField.getValue();
				if(cell.isEditable()) {
					return true;
				}
			}
		}
		return false;
	}

	public String getId() {
		return id;
	}

	public Locale getLocale() {
		return this.env.getLocale();
	}

	public String getName() {
		return name;
	}

	public String getObjectId() {
		return objectId;
	}

	public Environment getEnv() {
		return this.env;
	}

	/**
	 * The index is zero-based into the kept sections, unlike the one-based index each Section
	 * receives; an out-of-range index throws IndexOutOfBoundsException.
	 */
	public Section getSection(int index) {
		return this.sections.get(index);
	}

	/**
	 * A read-only view, so callers cannot add or remove sections.
	 */
	public List<Section> getSections() {
		return Collections.unmodifiableList(sections);
	}

	public boolean isEditable() {
		return editable;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	/**
	 * Asks each column of the form table to refresh its range values; validate calls this only
	 * when the form is editable.
	 */
	private void updateRangeValues() throws TVCException {
		List<Column> columns = table.getColumns();
		for (Column column : columns) {
			column.updateRangeValues();
		}
	}

	public void validate() throws TVCException {

		// begin is set only when debug logging is on, and the elapsed time is logged only under
		// the same check.
		long begin = 0;
		if (logger.isDebugEnabled()) {
			logger.debug("Validating top panel form: " + this.getName());
			begin = System.currentTimeMillis();
		}

		if (this.editable) {
			updateRangeValues();
		}
		// All columns are evaluated through a FormClient wrapping this form, using the form's
		// environment.
		table.evaluate(new FormClient(this), this.env);

		if (logger.isDebugEnabled()) {

			long end = System.currentTimeMillis();
			logger.debug("Validated form in " + (end - begin) + " millisec: " + this.getName());
		}
	}

	/**
	 * With reload true, every field of every kept section is flagged for evaluation before the
	 * normal validate runs. With false, only the plain validate runs.
	 */
	public void validate(boolean reload) throws TVCException {
		if (reload) {
			for (Section section : getSections()) {
				for (Field field : section.getFields()) {
					field.setEvaluationRequired(true);
				}
			}
		}

		this.validate();
	}
}
