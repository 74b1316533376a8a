/*
 * Base for inquiries that turn raw text lines from a subclass's evaluateImpl into list or
 * structure results. Both evaluate methods first check that the Format holds the macros they need.
 * They then build an argument map from the inquiry's defaults, values from the Environment, the
 * object id and the current user, with symbolic names resolved. The lines are wrapped in an
 * EvaluationEnumeration, which parses them lazily through the Format. The result size is traced
 * when tracing is on, and stays -1 when evaluation fails.
 */
package com.lantato.tvc.core.db.inquiry;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.Tracer;
import com.lantato.tvc.core.db.aef.env.Environment;
import com.lantato.tvc.core.db.aef.naming.Naming;
import com.lantato.tvc.core.db.transaction.TxManager;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.log4j.Logger;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;

public abstract class AbstractInquiry implements Inquiry {
    
    private static final Logger logger = Logger.getLogger(AbstractInquiry.class);
    
    /**
     * A list needs only object ids, so ${OID} in the format is enough.
     */
    public boolean canEvaluateList() {
        Format format = getFormat();
        return (format != null && format.hasOid());
    }
    
    /**
     * A structure needs level and relationship id on each line, in addition to the object id, so
     * it can rebuild the tree.
     */
    public boolean canEvaluateStructure() {
        Format format = getFormat();
        return (format != null && format.hasOid() && format.hasRelid() && format.hasLevel());
    }
    
    public synchronized ListResult evaluateList(Environment env) throws TVCException {
        // Stays -1 if an exception escapes, so the trace line shows a failed evaluation as
        // result=-1.
        int size = -1;
        try {
            Tracer.startTrace();
            if (!canEvaluateList()) {
                throw new TVCException("Unable to evaluate list. Format must include parameter ${OID}");
            }
            Map<String, String>  prepArgs = prepareArguments(env);
            EvaluationEnumeration e = new EvaluationEnumeration(evaluateImpl(prepArgs), getFormat());
            ListResult res = new ListResult(e);
            // A result with no object ids is traced as 0.
            size = (res.getObjectId() == null) ? 0 : res.getObjectId().length;
            return res;
        } finally {
            if (Tracer.isTraceEnabled()) {
                Tracer.endTrace(String.format("Inquiry evaluated [name=%s, result=%d]", 
                        getName(), size));
            }
        }
        
    }
    
    public synchronized StructureResult evaluateStructure(Environment env) throws TVCException {
        int size = -1;
        try {
            Tracer.startTrace();
            if (!canEvaluateStructure()) {
                throw new TVCException("Unable to evaluate structure. Format must include parameters ${LEVEL}, ${RELID} and ${OID}");
            }
            Map<String, String> prepArgs = prepareArguments(env);
            // The root comes either from a definition argument named ID or from the environment's
            // object id, which overrides it in prepareArguments.
            String objectId = prepArgs.get("ID");
            if (objectId == null) {
                throw new TVCException("ID parameter required to identify root object");
            }
            EvaluationEnumeration e = new EvaluationEnumeration(evaluateImpl(prepArgs), getFormat());
            StructureResult res = new StructureResult(objectId, e);
            size = res.getRowCount();
            return res;
        } finally {
            if (Tracer.isTraceEnabled()) {
                Tracer.endTrace(String.format("Inquiry evaluated [name=%s, result=%d]", 
                        getName(), size));
            }
        }
    }
    
    protected abstract Enumeration<String> evaluateImpl(Map<String, String> args) throws TVCException;
    
    /**
     * Prepares the parameters forwarded to the underlying implementation.
     */
    private Map<String, String> prepareArguments(Environment env) throws TVCException {
        // Defaults are copied into a new map, so the overrides and resolution below never write
        // into the definition's own argument map.
        Map<String, String> args = new HashMap<String, String>();
        Map<String, String> def = getArguments();
        if (def != null) {
            args.putAll(getArguments());
        }
        if (env != null) {
            // Only keys the definition already declares are overridden, and only by String values;
            // other environment entries and non-String values are ignored.
            Iterator<String> itr = args.keySet().iterator();
            while (itr.hasNext()) {
                String name = itr.next();
                Object o = env.get(name);
                if (o instanceof String) {
                    args.put(name, (String)o);
                }
            }
            String objectId = env.getObjectId();
            if (objectId != null) {
                args.put("ID", objectId);
            }
        }
        // USER is always set last, so it replaces any definition argument or environment value
        // named USER.
        args.put("USER", TxManager.getLocalTxContext().getUser());
        
        // Resolve any symbolic names and expressions
        for (Map.Entry<String, String> entry : args.entrySet()) {
            // Replacing the values of keys already in the HashMap is not a structural change, so
            // args.put inside this entrySet loop does not disturb the iteration.
            try {
                if (entry.getValue() != null) {
                    // Each comma-separated part is resolved on its own; for "a,b" where only b
                    // resolves to B, the value becomes "a,B". A part that resolves to null is kept
                    // unchanged.
                    if (entry.getValue().indexOf(',') != -1) {
                        // A comma is present in the string, split and 
                        // resolve components separately. If resolved put
                        // back to arguments.
                        boolean resolvedAny = false;
                        StringBuilder value = new StringBuilder();
                        String[] parts = StringUtils.split(entry.getValue(), ",");
                        for (int j = 0; j < parts.length; j++) {
                            if (j>0) value.append(',');
                            String resolved = Naming.resolve(parts[j]);
                            if (resolved != null) {
                                resolvedAny = true;
                                value.append(resolved);
                            } else {
                                value.append(parts[j]);
                            }
                        }
                        // If no part resolved, the original string is kept as is instead of the
                        // rebuilt copy.
                        if (resolvedAny) {
                            args.put(entry.getKey(), value.toString());
                        }
                    } else {
                        // Just one component.
                        String resolved = Naming.resolve(entry.getValue());
                        if (resolved != null) {
                            args.put(entry.getKey(), resolved);
                        }
                    }
                }
            } catch (TVCException e) {
                // A failing resolution keeps that entry's original value, including the whole
                // comma list when it fails midway, and the loop goes on with the remaining
                // entries.
                logger.warn(String.format("Failed to get resolve value '%s'", entry.getValue()));
            }
        }
        return args;
    }
    
    
    /**
     * Enumeration that parses a line by line enumeration of underlying data into
     * parsed lines, used to build a list or structure result.
     */
    public static class EvaluationEnumeration implements Enumeration<Format.ParsedLine> {
        
        private final Enumeration<String> lines;
        private final Format format;
        private Format.ParsedLine next;
        private Format.ParsedLine current;
        
        /**
         * Creates a new enumeration parsing the given lines with the given format.
         */
        public EvaluationEnumeration(Enumeration<String> lines, Format format) {
            this.lines = lines;
            this.format = format;
            // Primes the first parsed line so hasMoreElements can answer without another read.
            initNext();
        }
        
        
        public boolean hasMoreElements() {
            // Reads ahead only when the buffered line has been consumed, so repeated calls do not
            // skip lines.
            if (next == null) {
                initNext();
            }
            return next != null;
        }

        public Format.ParsedLine nextElement() {
            if (!hasMoreElements()) {
                throw new NoSuchElementException();
            }
            // Clearing next makes the following hasMoreElements fetch the next line on demand.
            current = next;
            next = null;
            return current;
        }
        
        protected void initNext() {
            next = null;
            // Lines for which the format returns null are skipped; the loop stops at the first
            // non-null result or when the lines run out.
            while (lines.hasMoreElements() && next == null) {
                next = format.parse(lines.nextElement());
            }
        }
    }

}
