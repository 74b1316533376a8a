/*
 * Groups rows by a built-in row attribute instead of a column: object type, name, revision, state,
 * policy or relationship type. Instances come only from the keyword lookup in get. The type code
 * indexes NAMES for the definition name and selects which row getter getId uses. Building hands
 * every table data item to the build input with no cell value and then moves on to the child
 * definitions. Each item's group id is the attribute value, localized where a localization is
 * found.
 */
package com.lantato.tvc.core.table.group;

import com.lantato.tvc.core.db.aef.AEFUtils;
import com.lantato.tvc.core.db.transaction.TxManager;
import com.lantato.tvc.core.gui.table.CellValue;
import com.lantato.tvc.core.gui.table.Column;
import com.lantato.tvc.core.gui.table.Row;
import com.lantato.tvc.core.table.TableBean;
import com.lantato.tvc.core.table.TableData;

import java.util.Iterator;
import java.util.Locale;

/**
 * TableRow groupings.
 */
public class TableRowGroupDef extends GroupDef {
    
    /**
     * These codes index NAMES, so their order must match that array.
     */
    private static final int TYPE_OBJECT_TYPE = 0;
    private static final int TYPE_OBJECT_NAME = 1;
    private static final int TYPE_OBJECT_REV = 2;
    private static final int TYPE_OBJECT_STATE = 3;
    private static final int TYPE_OBJECT_POLICY = 4;
    private static final int TYPE_REL_TYPE = 5;
    
    /**
     * Object type and relationship type share the name "Type", so the name alone does not tell
     * them apart.
     */
    private static final String[] NAMES = new String[] {
        "Type",
        "Name",
        "Revision",
        "Current",
        "Policy",
        "Type" // relationship
    };
    
    /**
     * Matching is case-insensitive. "current" and "state" are aliases, as are "relationshiptype",
     * "reltype" and "rel". Null or unknown input returns null.
     */
    public static TableRowGroupDef get(String s) {
        if (s != null) {
            s = s.toLowerCase();
            if ("type".equals(s)) {
                return new TableRowGroupDef(TYPE_OBJECT_TYPE);
            } else if ("name".equals(s)) {
                return new TableRowGroupDef(TYPE_OBJECT_NAME);
            } else if ("revision".equals(s)) {
                return new TableRowGroupDef(TYPE_OBJECT_REV);
            } else if ("current".equals(s) || "state".equals(s)) {
                return new TableRowGroupDef(TYPE_OBJECT_STATE);
            } else if ("policy".equals(s)) {
                return new TableRowGroupDef(TYPE_OBJECT_POLICY);
            } else if ("relationshiptype".equals(s) || "reltype".equals(s) || "rel".equals(s)) {
                return new TableRowGroupDef(TYPE_REL_TYPE);
            }
        }
        return null;
    }
    
    
    private final int type;

    private TableRowGroupDef(int type) {
        // No column name or label is passed, and the visible label comes from getColumnLabel.
        super(NAMES[type], null, null);
        this.type = type;
    }

    @Override
    public boolean isUsingColumn(TableBean<? extends TableData> t, Column c) {
        // The grouping is not tied to any column, so it never reports using one.
        return false;
    }

    @Override
    public String getColumnLabel() {
        // Uses the localized basic name for the current transaction locale, and falls back to the
        // raw name when there is none.
        String label = AEFUtils.getLocalizedBasicName(NAMES[this.type], TxManager.getLocalTxContext().getLocale());
        if (label == null) label = NAMES[this.type];
        return label;
    }

    @Override
    public void build(BuildInput input) {
        Iterator<? extends TableData> tableDataItr = input.getTableData();
        while(tableDataItr.hasNext()) {
            // A null cell value is passed because getGroupId reads the row directly.
            input.handle(this, null, tableDataItr.next());
        }
        // Child definitions are handled only after all data items of this level.
        input.doNext(getChildren());
    }

    @Override
    public GroupID getGroupId(TableData data, CellValue value) {
        // The value parameter is ignored. A null row or a null attribute gives a null GroupID.
        Row r = data.getRow();
        if (r != null) {
            String id = getId(r);
            if (id != null) {
                return new GroupID(id);
            }
        }
        return null;
    }
    
    private String getId(Row r) {
        Locale locale = TxManager.getLocalTxContext().getLocale();
        switch (this.type) {
        case TYPE_OBJECT_TYPE: {
                String s = r.getObjectType();
                String loc = AEFUtils.getLocalizedTypeName(s, locale);
                // The localized text replaces the raw value, so two raw values that localize to
                // the same text fall into one group.
                if (loc != null) s = loc;
                return s;
            }
        case TYPE_OBJECT_NAME:
            // Name and revision are used as they are, without localization.
            return r.getObjectName();
        case TYPE_OBJECT_REV:
            return r.getObjectRevision();
        case TYPE_OBJECT_STATE: {
                String s = r.getObjectState();
                // Localizing a state needs the row's policy as well.
                String loc = AEFUtils.getLocalizedStateName(r.getObjectPolicy(), s, locale);
                if (loc != null) s = loc;
                return s;
            }
        case TYPE_OBJECT_POLICY: {
                String s = r.getObjectPolicy();
                String loc = AEFUtils.getLocalizedPolicyName(s, locale);
                if (loc != null) s = loc;
                return s;
            }
        case TYPE_REL_TYPE: {
                String s = r.getRelationshipType();
                String loc = AEFUtils.getLocalizedRelationshipName(s, locale);
                if (loc != null) s = loc;
                return s;
            }
        default:
            // Not reached for instances created by get, since get only uses the six codes.
            return null;
        }
    }
}
