/*
 * Data and range handler whose behaviour for each column comes from a script resolved through
 * ColumnScript, with per-column inline scripts kept in a WeakHashMap so entries go once a column
 * is no longer otherwise referenced. Each operation invokes the script function of the same name.
 * It falls back to the default handler when the column has no script or the invocation throws a
 * TVCException. For createCell and getRangeValues it also falls back when the result has the wrong
 * type.
 */
package com.lantato.tvc.core.script.table;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.aef.env.Environment;
import com.lantato.tvc.core.db.table.evaluator.DataHandler;
import com.lantato.tvc.core.db.table.evaluator.DefaultDataHandler;
import com.lantato.tvc.core.db.table.evaluator.EvaluatedData;
import com.lantato.tvc.core.db.table.evaluator.EvaluationInput;
import com.lantato.tvc.core.gui.table.Cell;
import com.lantato.tvc.core.gui.table.Column;
import com.lantato.tvc.core.gui.table.RangeHandler;
import com.lantato.tvc.core.gui.table.RangeValue;
import com.lantato.tvc.core.gui.table.impl.DefaultRangeHandler;
import com.lantato.tvc.core.gui.table.impl.StringRangeValue;
import com.lantato.tvc.core.script.common.Script;
import com.lantato.tvc.log4j.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class ScriptableDataHandler implements DataHandler, RangeHandler {

	private static final Logger logger = Logger.getLogger(ScriptableDataHandler.class);

	/**
	 * Keyed weakly by column; ColumnScript synchronizes on this map because WeakHashMap is not
	 * thread-safe by itself.
	 */
	private static final Map<Column, Script> DATAHANDLERS = new WeakHashMap<Column, Script>();

	private static final String PREPARE = "prepareEvaluation";
	private static final String CREATE = "createCell";
	private static final String POPULATE = "populateCell";
	private static final String GET_RANGES = "getRangeValues";

	@Override
	public void prepareEvaluation(Column column, EvaluationInput input) {

		final Script script = getDataHandlerScript(column);

		if (script != null) {
			try {
				// Any normal return, whatever its value, skips the default preparation; only a
				// TVCException falls through to it.
				script.invoke(PREPARE, column, input);
				return;
			} catch (TVCException e) {
				logger.warn(PREPARE + "()", e);
			}
		}

		DefaultDataHandler.getInstance().prepareEvaluation(column, input);
	}

	@Override
	public Cell createCell(Column column, EvaluatedData data) {

		final Script script = getDataHandlerScript(column);

		if (script != null) {
			try {
				final Object result = script.invoke(CREATE, column, data);
				if (result instanceof Cell) {
					return (Cell) result;
				}
			} catch (TVCException e) {
				logger.warn(CREATE + "()", e);
			}
		}

		return DefaultDataHandler.getInstance().createCell(column, data);
	}

	@Override
	public void populateCell(Cell cell, EvaluatedData data) {

		final Script script = getDataHandlerScript(cell.getColumn());

		if (script != null) {
			try {
				script.invoke(POPULATE, cell, data);
				return;
			} catch (TVCException e) {
				logger.warn(POPULATE + "()", e);
			}
		}

		DefaultDataHandler.getInstance().populateCell(cell, data);
	}

	@Override
	public List<RangeValue> getRangeValues(Environment env, Column column) throws TVCException {

		final Script script = getDataHandlerScript(column);
		if (script != null) {
			try {
				// Null entries are dropped, RangeValue entries are kept, and anything else becomes
				// a StringRangeValue of its toString in the environment locale; for example a list
				// of "A", null and 3 yields two string range values, "A" and "3".
				Object result = script.invoke(GET_RANGES, env, column);
				if (result instanceof List<?>) {
					final List<?> list = (List<?>) result;
					final List<RangeValue> ret = new ArrayList<RangeValue>(list.size());
					for (Object value : list) {
						if (value == null) {
							continue;
						} else if (value instanceof RangeValue) {
							ret.add((RangeValue) value);
						} else {
							ret.add(new StringRangeValue(value.toString(), env.getLocale()));
						}
					}
					return ret;
				}
			} catch (TVCException e) {
				logger.warn(GET_RANGES + "()", e);
			}
		}
		return DefaultRangeHandler.getInstance().getRangeValues(env, column);
	}

	/**
	 * Reads the column's script settings under the names JSColumnHandler registers.
	 */
	private static Script getDataHandlerScript(Column col) {
		return ColumnScript.getScript(col, DATAHANDLERS, JSColumnHandler.SETTING_DH_SCRIPT, JSColumnHandler.SETTING_DH_CODE, JSColumnHandler.SETTING_DH_SCRIPT_TYPE);
	}
}
