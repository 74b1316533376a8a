/*
 * Produces a GraphViz DOT graph of database contents: a node per root type that has instances,
 * labelled with its count, and an edge per relationship and far-end type, labelled with how many
 * connections were found. extract wraps the graph and calls process for each root type. process
 * gathers the type's instances into a temporary MQL set, counts them, then expands the set over
 * each relationship whose from side fits the type. Turning the DOT text into a final format is
 * left to GraphVizReport.
 */
package com.lantato.tvc.reportgenerator.example;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.MQLUtils;
import com.lantato.tvc.core.db.aef.env.Environment;
import com.lantato.tvc.core.db.aef.naming.Naming;
import com.lantato.tvc.core.db.model.RelationshipInfo;
import com.lantato.tvc.core.db.model.TypeInfo;
import com.lantato.tvc.core.db.transaction.TxManager;
import com.lantato.tvc.core.db.transaction.TxSavepoint;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.reportgenerator.DataExtractorCtx;
import com.lantato.tvc.reportgenerator.ReportDef;
import com.lantato.tvc.reportgenerator.ReportSettings;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DBStatusReport extends GraphVizReport {

    private static final long serialVersionUID = 1L;

    @Override
    protected void afterInit(Environment env, ReportDef def) throws TVCException {
        ReportSettings s = getSettings();
        s.setSetting("transactionType", "update");
        s.setSetting("createAsSuperUser", true);
        super.afterInit(env, def);
    }

    public void extract(DataExtractorCtx ctx) throws TVCException, IOException {
        PrintWriter pw = new PrintWriter(ctx.getOutputStream());
        Iterator<String> rootTypes = TypeInfo.getRootTypeNames().iterator();
        pw.println("digraph G {");
        while(rootTypes.hasNext()) {
            // Each root type runs under its own savepoint, aborted in finally even on failure, so
            // the set that process builds is discarded before the next type.
            TxSavepoint sp = TxManager.getLocalTxContext().savepoint();
            try {
                process(pw, rootTypes.next());
            }
            finally {
                sp.abort();
            }
        }// rootTypes
        pw.println("}");
        pw.flush();
        pw.close();
    }

    private static void process(PrintWriter pw, String type) throws TVCException {
        TypeInfo ti = TypeInfo.getInstance(type);
        String setName = ".x.temp." + System.currentTimeMillis();
        // The two asterisks match any name and revision, so the set holds every instance the query
        // returns for this type.
        MQLUtils.mql("escape temp query bus \"" + MQLUtils.escapeString(type) + "\" * *" +
                     " into set \"" + setName + "\"");

        int count = countInstances(setName);
        if(count > 0) {
            String typeId = getId(ti.getSymbolicName(), ti.getName());
            addType(pw, typeId, type, count);
            List<String> l = RelationshipInfo.getRelationshipNames();
            for(String rel : l) {
                if(!isRelValid(type, rel)) {
                    continue;
                }
                Map<String,Counter> m = expandRel(setName, rel, true);
                if(m == null) {
                    continue;
                }
                Iterator<Map.Entry<String,Counter>> entries = m.entrySet().iterator();
                while(entries.hasNext()) {
                    Map.Entry<String,Counter> e = entries.next();
                    String otherTypeId = e.getKey();
                    Counter c = e.getValue();
                    addDependency(pw, typeId, otherTypeId, rel, c.value());
                }
            }
        }// if count > 0
    }

    /**
     * True as soon as one of the relationship's from-types is derived from type, per
     * isDerivedFrom; a relationship with no from-types gives false.
     */
    private static boolean isRelValid(String type, String rel) throws TVCException {
        List<String> fromTypes = RelationshipInfo.getInstance(rel).getFromTypeNames();
        for(int i=0; i<fromTypes.size(); i++) {
            if(TypeInfo.getInstance(fromTypes.get(i)).isDerivedFrom(type)) {
                return true;
            }
        }
        return false;
    }

    /**
     * For id My_Type, name "My Type" and count 12 this prints My_Type [label="My Type (12)"]; with
     * a count of -1 the bracketed number is left out.
     */
    private static void addType(PrintWriter pw, String id, String typeName, int count) {
        pw.print("    ");
        pw.print(id);
        pw.print(" [label=\"");
        pw.print(typeName);
        if(count != -1) {
            pw.print(" (");
            pw.print(count);
            pw.print(")");
        }
        pw.println("\"];");
    }

    /**
     * Same shape as addType with an arrow, e.g. A -> B [label="rel (3)"];
     */
    private static void addDependency(PrintWriter pw, String typeId, String toTypeId, String rel, int count) {
        pw.print("    ");
        pw.print(typeId);
        pw.print(" -> ");
        pw.print(toTypeId);
        pw.print(" [label=\"");
        pw.print(rel);
        if(count != -1) {
            pw.print(" (");
            pw.print(count);
            pw.print(")");
        }
        pw.println("\"];");
    }

    /**
     * The symbolic name wins, with hyphens made underscores; otherwise spaces and hyphens in the
     * plain name become underscores, so "My Type-2" gives My_Type_2. Returns null only when both
     * inputs are null.
     */
    private static String getId(String symbolicName, String name) {
        if(symbolicName != null) {
            return symbolicName.replace('-', '_');
        }
        if(name == null) {
            return null;
        }
        return name.replace(' ', '_').replace('-', '_');
    }

    private static Map<String, Counter> expandRel(String setName, String rel, boolean expandFrom) throws TVCException {
        StringBuffer sb = new StringBuffer().append("escape expand set \"")
                                            .append(MQLUtils.escapeString(setName))
                                            .append("\" ");
        if(expandFrom) {
            sb.append("from ");
        }
        else {
            sb.append("to ");
        }
        sb.append("rel \"").append(MQLUtils.escapeString(rel)).append("\" ");
        sb.append("select bus type.kindof dump |");
        String[] result = StringUtils.split(MQLUtils.mql(sb.toString()), "\r\n");
        // No output lines means no connections, and the null return makes process skip this
        // relationship.
        if(result.length == 0) {
            return null;
        }
        Map<String,Counter> ret = new HashMap<String,Counter>();
        Naming n = Naming.getInstance();
        for(String element : result) {
            // The text after the last '|' is the type.kindof value selected above; lines ending in
            // A, A and B give counts A:2 and B:1 under their getId ids.
            String type = element.substring(element.lastIndexOf('|')+1);
            String name = getId(n.getSymbolicNameForType(type), type);
            Counter counter = ret.get(name);
            if(counter == null) {
                ret.put(name, counter = new Counter());
            }
            counter.increase();
        }
        return ret;
    }

    private static int countInstances(String setName) throws TVCException {
        // The expression's text result is parsed as is; output that is not a plain integer throws
        // NumberFormatException.
        return Integer.parseInt(MQLUtils.mql("escape eval expression count(true) on set \"" +
                                                  MQLUtils.escapeString(setName) + "\""));
    }

    /**
     * Mutable tally kept in the map, so each further line only bumps the stored counter.
     */
    private static final class Counter {

        private int count;

        Counter() {
            count = 0;
        }

        private void increase() {
            count++;
        }

        private int value() {
            return count;
        }

    }

}
