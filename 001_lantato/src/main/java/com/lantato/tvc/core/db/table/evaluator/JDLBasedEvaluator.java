/*
 * Evaluator that fetches select data through the JDL select helper and wraps each returned row as
 * SelectedData keyed by that row's "id" value. The instance select method and the static doSelect
 * share one path, which EvaluatorUtils.doSelect also calls directly. When a caller passes an
 * existing map, new rows are merged with data already stored for the same id instead of replacing
 * it.
 */
package com.lantato.tvc.core.db.table.evaluator;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.jdl.DataSelect;
import com.lantato.tvc.core.db.jdl.DataSelectList;
import com.lantato.tvc.core.db.jdl.JDLFactory;
import com.lantato.tvc.core.util.StringUtils;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class JDLBasedEvaluator extends NewEvaluator {

    @Override
    protected Map<String, SelectedData> select(Map<String, SelectedData> dataMap, Collection<String> ids,
                                               Collection<String> statements, boolean businessObjectSelect, boolean exactMatch, boolean stripEndingValue) throws TVCException {
        return doSelect(dataMap, ids, statements, businessObjectSelect, exactMatch, stripEndingValue);
    }

    public static Map<String, SelectedData> doSelect(Map<String, SelectedData> dataMap, final Collection<String> ids, final Collection<String> statements, final boolean businessObjectSelect, final boolean exactMatch, final boolean stripEndingValue) throws TVCException {
        return toMap(JDLFactory.getInstance().selectHelper().select(StringUtils.toStringArray(ids), StringUtils.toStringArray(statements), businessObjectSelect),
                exactMatch, dataMap, stripEndingValue);
    }


    /**
     * Fills and returns the given map, or a new one when it is null; in that case no merging is
     * needed.
     */
    private static Map<String, SelectedData> toMap(DataSelectList sdl, final boolean useExactMatch, Map<String, SelectedData> m, final boolean stripEndingValue) {
        final boolean notNull = m != null;
        if (m == null) {
            m = new HashMap<String, SelectedData>();
        }
        // The match mode is set on the list before iterating so every row read uses it.
        sdl.setUseExactMatch(useExactMatch);
        for (Iterator<DataSelect> itr = sdl.getSelectedData(); itr.hasNext();) {
            final DataSelect sd = itr.next();
            // Relies on "id" being among the selected statements; EvaluatorUtils.doSelect makes
            // sure of this.
            final String id = sd.getSelectValue("id");
            SelectedData sel = new DataSelectBasedSelectedData(sd, stripEndingValue);
            if (notNull == true) {
                // merge with data already selected for this id
                final SelectedData old = m.get(id);
                if (old != null) {
                    // The new data is passed first and the earlier data second, and the composite
                    // replaces the old entry.
                    sel = new CompositeSelectedData(sel, old); 
                }
            }
            m.put(id, sel);
        }

        return m;
    }

}
