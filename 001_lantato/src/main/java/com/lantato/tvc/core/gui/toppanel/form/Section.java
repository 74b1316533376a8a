package com.lantato.tvc.core.gui.toppanel.form;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.access.AccessController;
import com.lantato.tvc.core.db.aef.env.Environment;
import com.lantato.tvc.core.gui.table.Column;
import com.lantato.tvc.core.gui.toppanel.form.definition.FieldDef;
import com.lantato.tvc.core.gui.toppanel.form.definition.SectionDef;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Section of a form at runtime, holding only the fields the current user can access.
 */
public class Section {

	private final List<Field> fields;

	/**
	 * The form for which this section was created.
	 */
	private final TopPanelForm form;

	private String renderType;

	/**
	 * Creates a new {@link Section} instance. Only fields the user has access
	 * to are added.
	 * 
	 * @param section
	 *            The {@link SectionDef} for which this {@link Section} will be
	 *            created.
	 * @param env
	 *            The {@link Environment} to be used when localizing the created
	 *            {@link Field} instances.
	 */
	Section(TopPanelForm form, SectionDef section, Environment env, int sectionIndex)
			throws TVCException {
		if (form == null) {
			throw new NullPointerException();
		}
		if (section == null) {
			throw new NullPointerException();
		}

		this.form = form;
		this.fields = new ArrayList<Field>();

		setRenderType(section.getRenderType());

		// Field numbers count from 1 and skip inaccessible fields, so ids stay consecutive, e.g.
		// section2-field1, section2-field2.
		int fieldIndex = 1;
		for (FieldDef field : section.getFields()) {
			if (AccessController.hasAccess(field.getAccessDef(), env)) {
				fields.add(new Field(this, field, env.getLocale(), "section" + sectionIndex
						+ "-field" + fieldIndex));
				// Only incremented for added fields, which keeps ids aligned with getField(index)
				// plus 1.
				++fieldIndex;
			}
		}
	}

	public TopPanelForm getForm() {
		return form;
	}

	/**
	 * Returns a read-only view of the fields in this section.
	 */
	public List<Field> getFields() {
		return Collections.unmodifiableList(fields);
	}

	/**
	 * Returns the Field at the specified index.
	 * 
	 * @return The {@link Field} at the specified index.
	 * 
	 * @throws IndexOutOfBoundsException
	 *             when {@code index} was out-of-bounds.
	 */
	public Field getField(int index) {
		return fields.get(index);
	}

	/**
	 * Returns true if there are any fields in this section.
	 */
	public boolean getHasFields() {
		return !fields.isEmpty();
	}

	/**
	 * @param column
	 *            The {@link Column} to search for in this {@link Section}.
	 * @return The {@link Field} with the specified {@link Column}, <code>null
	 *         </code> if not found.
	 */
	public Field getFieldByColumn(Column column) {
		for (Field field : fields) {
			// Compared by identity, so only the exact Column instance built for the field matches.
			if (field.getColumn() == column) {
				return field;
			}
		}
		return null;
	}

	public void setRenderType(String renderType) {
		this.renderType = renderType;
	}

	public String getRenderType() {
		return renderType;
	}
}
