package com.lantato.tvc.core.table;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.util.CloneableArrayList;
import com.lantato.tvc.core.util.CloneableList;

/**
 * An abstract class for handling the selectable states of rows.
 * 
 * <p>
 * {@link com.lantato.tvc.core.table.PaginatedTableBean} that implements 
 * support for getting and setting a {@link com.lantato.tvc.core.table.SelectionModel}
 * and for sending of selectable state changes.
 * </p>
 * 
 *
 */
public abstract class AbstractSelectionTableBean<T extends TableData> extends AbstractPaginatedTableBean<T> implements SelectionTableBean<T>,
															TableBeanProxy {

	private SelectionModel model;
	private CloneableList<SelectionListener> listeners = new CloneableArrayList<SelectionListener>();

	@Override
	public synchronized void setSelectionModel(SelectionModel model) {
		this.model = model;
	}

	@Override
	public synchronized SelectionModel getSelectionModel() {
		// Created lazily, so a null set through setSelectionModel gets the default back on the
		// next read.
		if (this.model == null) {
			this.model = createDefaultSelectionModel();
		}
		return this.model;
	}

	@Override
	public synchronized void addSelectionListener(SelectionListener listener) {
		if (listener != null && !this.listeners.contains(listener)) {
			this.listeners.add(listener);
		}
	}

	@Override
	public synchronized void removeSelectionListener(SelectionListener listener) {
		this.listeners.remove(listener);
	}

	@Override
	public synchronized void selectableChanged(TableData data) {
		if (!this.listeners.isEmpty()) {
			SelectionEvent event = new SelectionEvent(this, data);
			for (SelectionListener selectionListener : this.listeners) {
				selectionListener.selectableStateChanged(event);
			}
		}
	}

	@Override
	public synchronized void selectionChanged(TableData data) {
		if (!this.listeners.isEmpty()) {
			SelectionEvent event = new SelectionEvent(this, data);
			for (SelectionListener selectionListener : this.listeners) {
				selectionListener.selectionStateChanged(event);
			}
		}
	}

	/**
	 * Create the selection model that is used if no custom selection model
	 * has been specified.
	 * 
	 * <p>
	 * Override to provide different default behaviour.
	 * </p>
	 *
	 * @return The default selection model
	 */
	protected SelectionModel createDefaultSelectionModel() {
		return new InferredSelectionModel(this);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onClone(TableBean<T> c) {
		super.onClone(c);
		AbstractSelectionTableBean<T> clone = (AbstractSelectionTableBean<T>) c;
		// A separate list keeps listener changes on the clone from reaching this bean.
		clone.listeners = this.listeners.shallowClone();
		// The default inferred model is bound to this bean; null lets the clone make its own.
		clone.model = getCustomSelectionModel();
	}

	@Override
	protected void onNavigate(TableBean<? extends TableData> structure, String objectId) throws TVCException {
		super.onNavigate(structure, objectId);
		if (structure instanceof AbstractSelectionTableBean) {
			AbstractSelectionTableBean<?> clone = (AbstractSelectionTableBean<?>) structure;
			clone.listeners = this.listeners.shallowClone();
			// The default inferred model is not passed on because it is bound to this bean; null
			// lets the target make its own.
			clone.model = getCustomSelectionModel();
		} else if (structure instanceof SelectionTableBean) {
			SelectionTableBean<?> other = (SelectionTableBean<?>) structure;
			// Other implementations are reached only through their public API; their own default
			// model is kept when this bean has no custom one.
			for (SelectionListener selectionListener : this.listeners) {
				other.addSelectionListener(selectionListener);
			}
			SelectionModel sm = getCustomSelectionModel();
			if (sm != null) {
				other.setSelectionModel(sm);
			}
		}
	}

	private SelectionModel getCustomSelectionModel() {
		// An inferred model counts as no custom model.
		if (this.model instanceof InferredSelectionModel) {
			return null;
		}
		return this.model;
	}
}
