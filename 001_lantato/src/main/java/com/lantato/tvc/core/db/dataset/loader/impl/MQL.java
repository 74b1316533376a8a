/*
 * Runs MQL code and turns each non-empty output line into a row of a flat table. Input object ids
 * are passed through RPE variables, which a generated command sets before the code runs. In
 * per-object mode the code runs once per id, with COUNT 1, OBJECTID and OBJECTID_0 set and
 * ${OBJECTID} replaced in the text. Otherwise it runs once, with COUNT and OBJECTID_0 up to
 * OBJECTID_n-1. runMQL maps each line to a relationship id and an object id through recordSplit
 * and the two indexes.
 */
package com.lantato.tvc.core.db.dataset.loader.impl;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.MQLUtils;
import com.lantato.tvc.core.db.dataset.loader.DataLoaderContext;
import com.lantato.tvc.core.table.FlatTableBean;
import com.lantato.tvc.core.table.TableBean;
import com.lantato.tvc.core.util.StringUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

public class MQL extends DataLoaderImpl {

    private final ResolvableValue code = new ResolvableValue();
    private String recordSplit;
    /**
     * An index of -1 means that column is not read; both default to -1.
     */
    private int oidIndex = -1;
    private int relIndex = -1;
    private boolean execForEach;

    public ResolvableValue getCode() {
        return code;
    }

    public void setCode(final String code) {
        // The code is trimmed when it is set, before it is resolved.
        this.code.set(StringUtils.trim(code));
    }

    public String getRecordSplit() {
        return recordSplit;
    }

    public void setRecordSplit(final String recordSplit) {
        this.recordSplit = recordSplit;
    }

    public void setOidIndex(final int oidIndex) {
        this.oidIndex = oidIndex;
    }

    public int getOidIndex() {
        return oidIndex;
    }

    public void setRelIndex(final int relIndex) {
        this.relIndex = relIndex;
    }

    public int getRelIndex() {
        return relIndex;
    }

    public void setExecForEach(final boolean execForEach) {
        this.execForEach = execForEach;
    }

    public boolean isExecForEach() {
        return execForEach;
    }

    @Override
    public TableBean<?> load(final DataLoaderContext ctx) throws TVCException {
        final String oids[] = getObjectIds(getInput(ctx));
        final String code = getCode().resolve(ctx);

        final FlatTableBean t = ctx.newFlatTableBean();

        if (isExecForEach()) {
            // Execute command for each input object
            final Map<String, String> rpe = new HashMap<String, String>();
            // Set count
            rpe.put("COUNT", "1");

            for (final String oid : oids) {
                rpe.put("OBJECTID", oid);
                rpe.put("OBJECTID_0", oid);

                runMQL(t, MQLUtils.getSetRPEVarsCommand(rpe, false) +
                        StringUtils.replace(code, "${OBJECTID}", oid));
            }

        } else {
            // Execute command for all objects (multiline mql)
            final Map<String, String> rpe = new HashMap<String, String>();
            // Set count
            rpe.put("COUNT", Integer.toString(oids.length));

            // Add all objects
            for (int i = 0; i < oids.length; i++) {
                // For example, 3 ids give COUNT=3 and OBJECTID_0 through OBJECTID_2. With zero ids
                // the command still runs with COUNT=0.
                rpe.put("OBJECTID_" + i, oids[i]);
            }

            final String cmd = MQLUtils.getSetRPEVarsCommand(rpe, false);
            runMQL(t, cmd + code);
        }

        return t;
    }

    private void runMQL(final FlatTableBean t, final String code) throws TVCException {
        final String mqlResult = MQLUtils.mql(code);
        final String recordSplit = getRecordSplit();
        final int oid = getOidIndex();
        final int rel = getRelIndex();

        // StringTokenizer skips empty lines, so blank output lines never become rows.
        final StringTokenizer st = new StringTokenizer(mqlResult, "\n");
        while (st.hasMoreTokens()) {
            final String token = st.nextToken();

            if (recordSplit != null) {
                // Split row

                final String[] data = StringUtils.split(token, recordSplit);
                String objectId = null;
                String relId = null;

                // An index outside the split fields leaves that id null. For example, if "a|b"
                // splits into a and b, oidIndex 1 gives object id b, and relIndex 2 gives no
                // relationship id.
                if (oid != -1 && oid < data.length) {
                    objectId = data[oid];
                }

                if (rel != -1 && rel < data.length) {
                    relId = data[rel];
                }

                // A line from which neither id could be taken is skipped.
                if (relId != null || objectId != null) {
                    t.addTableData(relId, objectId);
                }
            } else {
                // Single line
                t.addTableData(rel != -1 ? token : null, rel == -1 ? token : null);
            }
        }
    }

}
