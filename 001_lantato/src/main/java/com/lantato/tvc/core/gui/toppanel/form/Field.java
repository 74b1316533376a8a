package com.lantato.tvc.core.gui.toppanel.form;

import com.lantato.tvc.core.db.table.evaluator.AbortEvaluationException;
import com.lantato.tvc.core.gui.table.Cell;
import com.lantato.tvc.core.gui.table.Column;
import com.lantato.tvc.core.gui.table.Row;
import com.lantato.tvc.core.gui.table.TableClient;
import com.lantato.tvc.core.gui.toppanel.form.definition.FieldDef;

import java.util.Collection;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Runtime field of a top panel form: ties a FieldDef to its column and the cell evaluated for it.
 */
public class Field {

	private boolean evaluationRequired;

	private final FieldDef field;

	private final Column column;

	private Cell cell;

	private final String fieldId;

	private final Section section;

	/**
	 * Creates a new {@link Field} instance for an {@link FieldDef} object.
	 * Creates an {@link Column} from the {@link FieldDef} and the specified
	 * {@linkplain Locale locale}.
	 * 
	 * @param section
	 *            The {@link Section} containing this {@link Field}.
	 * @param field
	 *            The {@link FieldDef} for which the {@link Field} will be
	 *            created for.
	 * @param locale
	 *            The locale to be used for localization when creating the
	 *            {@link Column}.
	 * @param fieldId
	 *            The field identification for the top panel.
	 */
	Field(Section section, FieldDef field, Locale locale, String fieldId) {
		if (section == null) {
			throw new NullPointerException();
		}
		if (field == null) {
			throw new NullPointerException();
		}
		this.section = section;
		this.field = field;
		// The column is built once here for this locale; later locale changes do not affect it.
		this.column = field.asColumn(locale);
		this.fieldId = fieldId;
	}

	/**
	 * @return The {@link FieldDef} used to create this {@link Field} instance;
	 *         never null.
	 */
	public FieldDef getField() {
		return field;
	}

	/**
	 * @return The {@link Section} containing this {@link Field}; never null.
	 */
	public Section getSection() {
		return section;
	}

	/**
	 * @return The {@link TopPanelForm} containing this {@link Field}; never
	 *         null.
	 */
	public TopPanelForm getForm() {
		return section.getForm();
	}

	/**
	 * Returns all fields linked with this field through the LinkedWith setting,
	 * directly or through other linked fields.
	 * 
	 * @return The linked {@link Field} instances, not including this field.
	 * 
	 * @throws IndexOutOfBoundsException
	 *             when either {@code sect#} or {@code field#} was out-of-bounds.
	 * @throws IllegalArgumentException
	 *             when a link is not of the form {@code sect#:field#}.
	 */
	public Collection<Field> getLinkedFields() {
		// The set both collects the result and stops the recursion on cyclic links.
		Set<Field> linked = new HashSet<Field>();
		addLinkedFields(linked);

		// A field is not linked with itself.
		linked.remove(this);
		return linked;
	}

	/**
	 * Minor helper method to fill the linked fields on-the-fly.
	 */
	private void addLinkedFields(Set<Field> linked) {
		String linkedWith = getField().getSetting("LinkedWith");
		if (linkedWith != null) {
			// LinkedWith is a comma list of 1-based "section:field" pairs, e.g. "1:2,2:1" means
			// section index 0 field 1 and section index 1 field 0.
			for (String link : linkedWith.split(",")) {
				/**
				 * split into 1-based section and field number.
				 */
				String[] path = link.split(":");
				if (path.length != 2) {
					throw new IllegalArgumentException("Bad link format: " + link);
				}
				// Non-numeric parts throw NumberFormatException, a kind of
				// IllegalArgumentException.
				int section = Integer.parseInt(path[0]);
				int field = Integer.parseInt(path[1]);

				// Create a recursive call to all linked fields
				Field linkedField = getForm().getSection(section - 1).getField(field - 1);
				// Recurse only for newly added fields, so each field is expanded once.
				if (linked.add(linkedField)) {
					linkedField.addLinkedFields(linked);
				}
			}
		}
	}

	/**
	 * @return The {@link Column} for this {@link Field}.
	 */
	public Column getColumn() {
		return column;
	}

	/**
	 * @return Returns the {@link Cell} currently attached to this {@link Field},
	 *         null if none
	 */
	public Cell getValue() {
		return cell;
	}

	/**
	 * @param cell
	 *            the {@link Cell} to set
	 */
	public void setValue(Cell cell) {
		this.cell = cell;
	}

	/**
	 * @return <code>true</code> if this {@link Field} requires evaluation,
	 *         <code>false</code> otherwise.
	 * 
	 * @see #setEvaluationRequired(boolean)
	 */
	public boolean isEvaluationRequired() {
		// A field without a cell always needs evaluation, whatever the flag says.
		return cell == null || evaluationRequired;
	}

	/**
	 * @param evaluationRequired
	 *            if this {@link Field} requires (re)evaluation.
	 */
	public void setEvaluationRequired(boolean evaluationRequired) {
		this.evaluationRequired = evaluationRequired;
	}

	/**
	 * @return The field identification for the top panel, e.g. section2-field3.
	 */
	public String getFieldId() {
		return fieldId;
	}

	/**
	 * Entry carrying only an object id; the row, flags and map contents are not stored.
	 */
	public static class FieldEntry implements TableClient.Entry {

		private final String objectId;

		public FieldEntry(String objectId) {
			this.objectId = objectId;
		}

		public String getObjectId() {
			return objectId;
		}

		public String getRelationshipId() {
			return null;
		}

		public Row getRow() {
			return null;
		}

		public boolean isHighlighted() {
			return false;
		}

		public boolean isNavigable() {
			return false;
		}

		public boolean isSelectable() {
			return false;
		}

		public boolean isSelected() {
			return false;
		}

		public boolean isVisible() {
			return false;
		}

		public void setHighlighted(boolean highlighted) {
		}

		public void setNavigable(boolean navigable) {
		}

		public void setRow(Row row) throws AbortEvaluationException {
		}

		public void setSelectable(boolean selectable) {
		}

		public void setSelected(boolean selected) {
		}

		public void setVisible(boolean visible) {
		}

		public void clear() {
		}

		public boolean containsKey(Object key) {
			return false;
		}

		public boolean containsValue(Object value) {
			return false;
		}

		public Set<Map.Entry<Object, Object>> entrySet() {
			return null;
		}

		public Object get(Object key) {
			return null;
		}

		public boolean isEmpty() {
			return false;
		}

		public Set<Object> keySet() {
			return null;
		}

		public Object put(Object key, Object value) {
			return null;
		}

		public void putAll(Map<? extends Object, ? extends Object> m) {
		}

		public Object remove(Object key) {
			return null;
		}

		public int size() {
			return 0;
		}

		public Collection<Object> values() {
			return null;
		}
	}
}
