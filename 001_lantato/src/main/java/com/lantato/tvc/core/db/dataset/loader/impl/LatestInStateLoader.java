/*
 * For each input object, selects its revisions together with each revision's id and current state,
 * and keeps the id of the last listed revision whose current state equals the configured state.
 * Objects with no revision in that state add nothing. The ids are collected in a set, so two
 * inputs from the same revision chain yield one row, and rows do not follow the input order. A
 * blank state raises an exception before any database select.
 */
package com.lantato.tvc.core.db.dataset.loader.impl;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.BusinessObjectUtils;
import com.lantato.tvc.core.db.dataset.loader.DataLoaderContext;
import com.lantato.tvc.core.db.select.Statement;
import com.lantato.tvc.core.table.FlatTableBean;
import com.lantato.tvc.core.table.TableBean;
import com.lantato.tvc.core.util.StringUtils;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import matrix.db.BusinessObjectWithSelect;
import matrix.db.BusinessObjectWithSelectList;
import matrix.util.StringList;

/**
 * Inquire to get latest revision in given state from an object set.
 * Each object in the set will be checked against all its revisions.
 * The latest revision in given state will be added to the result set.
 */
public class LatestInStateLoader extends DataLoaderImpl {

    private final ResolvableValue state = new ResolvableValue();

    public ResolvableValue getState() {
        return state;
    }

    public void setState(final String state) {
        this.state.set(state);
    }

    @Override
    public TableBean<?> load(final DataLoaderContext ctx) throws TVCException {
        final String state = getState().resolve(ctx);

        if (StringUtils.isOnlyWhitespaceOrEmpty(state)) {
            throw new TVCException("Missing state to get lastest revision of in dataset configuration");
        }

        final Set<String> validObjectIds = new HashSet<String>();

        final String[] ids = getObjectIds(getInput(ctx));
        final BusinessObjectWithSelectList bowsl = BusinessObjectUtils.select(ids,
                new Statement[]{Statement.REVISIONS, Statement.REVISIONS_ID, Statement.REVISIONS_CURRENT});
        final Iterator<BusinessObjectWithSelect> itr = bowsl.iterator();

        while (itr.hasNext()) {
            final BusinessObjectWithSelect bows = itr.next();
            final StringList revisions = bows.getSelectDataList(Statement.REVISIONS.toString());
            String latestRevId = null;

            // The last match in list order wins. For example, revisions A, B and C in states
            // Released, Released and Working, with state Released, give B.
            for (final Object revision : revisions) {
                final String revId = bows.getSelectData(String.format("revisions[%s].id", revision));
                final String revCurrent = bows.getSelectData(String.format("revisions[%s].current", revision));

                // The comparison is exact and case-sensitive, and a null current state never
                // matches.
                if (state.equals(revCurrent)) {
                    latestRevId = revId;
                }
            }

            if (latestRevId != null) {
                validObjectIds.add(latestRevId);
            }

        }

        final FlatTableBean bean = ctx.newFlatTableBean();

        bean.addTableData(validObjectIds.toArray(new String[validObjectIds.size()]));

        return bean;
    }

}
