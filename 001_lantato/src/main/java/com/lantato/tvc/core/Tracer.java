package com.lantato.tvc.core;

import com.lantato.tvc.core.util.StackFrame;
import com.lantato.tvc.log4j.Logger;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Tracer dealing with stack trace functionality. The tracer can be enabled/disabled
 * with the <code>tvc.core.traceEnabled</code>-switch in tvc.properties.
 * Each <code>startTrace()</code> call must be followed by a corresponding
 * <code>endTrace()</code> call. Nested traces are logged as a tree when the
 * outermost trace ends.
 */
public class Tracer {

    /**
     * Logger instance used to print traces
     */
    private static final Logger logger = Logger.getLogger("TRACER");

    /**
     * Private constructor - no instances please
     */
    private Tracer() {
    }

    /**
     * Each thread has it's own trace tree. It consists of a tree of 
     * <code>TraceTreeNode</code>s.
     */
    private static ThreadLocal<TraceTree> traceTree = new ThreadLocal<TraceTree>();

    /**
     * Reports whether tracing is enabled or not. The initial value is read from
     * the <code>tvc.core.traceEnabled</code> property.
     */
    private static boolean TRACE_ENABLED = TVCSystem.getInstance().getBooleanProperty("tvc.core.traceEnabled", TVCSystemProperties.TRACE_ENABLED_DEFAULT);
    
    /**
     * Read once when the class loads. When false, the memory fields stay 0, so getMemoryDelta
     * returns 0 and the memory column is left out of the log.
     */
    private static boolean TRACE_MEM_USAGE = TVCSystem.getInstance().getBooleanProperty("tvc.core.traceMemUsage", TVCSystemProperties.TRACE_MEM_USAGE_DEFAULT);

    
    /**
     * Returns if tracing is enabled. 
     */
    public static boolean isTraceEnabled() {
        return TRACE_ENABLED;
    }
    
    /**
     * Enables or disables tracing
     */
    public static synchronized void setTraceEnabled(boolean enabled) {
        if (enabled != TRACE_ENABLED) {
            TRACE_ENABLED = enabled;
        }
    }
    
    /**
     * Starts a new trace. Don't forget the corresponding <code>endTrace()</code>-method call.
     */
    public static boolean startTrace() {
        // Returns true only when a node was opened. A false result means the matching endTrace
        // finds no open trace on this thread.
        if (TRACE_ENABLED && !isNoLogging()) {
            TraceTree tree = getTraceTree(true);
            tree.startTrace();
            return true;
        } else {
            return false;
        }        
    }

    /**
     * Helper method
     */
    private static boolean isNoLogging() {
        // A suspended log manager, or a request flagged as no-logging, turns tracing off for that
        // call just as the global switch does.
        if (TVCLogManager.isSuspended()) {
            return true;
        }
        
        TVCServlet.RequestDetails req = TVCServlet.getRequestDetails();
        if (req != null) {
            return req.isNoLogging();
        }
        return false;
    }
    
    /**
     * Finishes the trace.   
     */
    public static void endTrace() {
        endTrace(null);
    }

    /**
     * Finishes the trace. 
     * @param msg A comment to be logged along with the trace.
     */
    public static void endTrace(String msg) {
        if (TRACE_ENABLED && !isNoLogging()) {
            TraceTree tree = getTraceTree(false);
            // An endTrace with no open trace is ignored, so an unbalanced call does not throw.
            if (tree != null && !tree.isEmpty()) {
                tree.endTrace(msg);
            }
        } else {
            // Drops this thread's partial tree. Pooled threads then start fresh if tracing is
            // enabled again, instead of attaching new nodes under stale ones.
            traceTree.set(null);
        }
    }
    
    /**
     * Gets or creates the trace tree to be used by the current thread.
     */
    private static TraceTree getTraceTree(boolean create) {
        TraceTree tree = traceTree.get();
        // endTrace passes create=false, so it never allocates a tree only to find it empty.
        if (tree == null && create) {
            tree = new TraceTree();
            traceTree.set(tree);
        }
        return tree;
    }
    
    /**
     * One per thread. root is the outermost open trace and current the innermost; parent links let
     * endTrace move back up.
     */
    private static final class TraceTree {
        private TraceTreeNode root;
        private TraceTreeNode current;
        
        /**
         * Starts a new trace
         */
        public void startTrace() {
            TraceTreeNode newNode = new TraceTreeNode();
            if (root == null) {
                current = root = newNode;
            } else {
                current.add(newNode);
                current = newNode;
            }
            newNode.start();
        }
        
        /**
         * Ends a trace
         */
        public void endTrace(String msg) {
            if (root != null) {
                // The end time is stamped before moving to the parent, so a child's interval
                // always lies inside its parent's.
                current.end(msg);
                if (current == root) {
                    // The whole tree is logged once, when the outermost trace ends. Both pointers
                    // are then cleared so the next startTrace begins a new root in the same
                    // TraceTree.
                    logger.info(root);
                    current = root = null;
                } else {
                    current = current.parent;
                }
            }
        }
        
        /**
         * Reports true if empty, otherwise false
         */
        public boolean isEmpty() {
            return root == null;
        }
        
    }
    
    public static final class TraceTreeNode {        
        private long start, end, freeMemStart, freeMemEnd;
        private String message;
        private StackFrame stackFrame;
        private List<TraceTreeNode> children;
        private TraceTreeNode parent;
        
        /**
         * Gets the topmost stack frame (excluding stack frames in the Tracer class)
         */
        private static StackFrame findTop() {
            String tracer = Tracer.class.getName();
            Iterator<StackFrame> itr = StackFrame.iterator();
            while (itr.hasNext()) {
                StackFrame frame = itr.next();
                String className = frame.getClassName();
                // A substring test, not equals, so nested classes such as TraceTreeNode, whose
                // names contain the Tracer name, are skipped as well. Returns null when every
                // frame matches.
                if (className != null && className.indexOf(tracer) == -1) {
                    return frame;
                }
            }
            return null;
        }
        
        /**
         * Private constructor - instances created by Tracer only
         */
        private TraceTreeNode() {
        }

        /**
         * Starts this node
         */
        private void start() {
            if (TRACE_MEM_USAGE) {
                Runtime r = Runtime.getRuntime();
                freeMemStart = r.freeMemory();
            }
            start = System.currentTimeMillis();
        }
        
        /**
         * Ends this node
         */
        private void end(String message) {
            end = System.currentTimeMillis();
            // Taken at end rather than start, so the frame is the code that called endTrace.
            stackFrame = findTop();
            this.message = message;
            if (TRACE_MEM_USAGE) {
                Runtime r = Runtime.getRuntime();
                freeMemEnd = r.freeMemory();
            }
        }
        
        /**
         * Method adds a child node to this node
         */
        private void add(TraceTreeNode child) {
            if (children == null) {
                children = new LinkedList<TraceTreeNode>();
            }
            children.add(child);
            child.parent = this;
        }
        
        /**
         * Returns the decrease of free JVM memory (in bytes) during the 
         * traced event, or negative if free memory increased. 
         */
        public long getMemoryDelta() {
            // Example: 500 bytes free at start and 380 at end gives 120. Memory freed during the
            // event, for instance by garbage collection, makes it negative.
            return freeMemStart - freeMemEnd;
        }
        
        /**
         * Returns the duration (in millis) of this node
         */
        public long getTimeInMillis() {
            return end - start;
        }
        
        /**
         * Returns the message associated with this node
         */
        public String getMessage() {
            return message;
        }
        
        /**
         * Returns the File name associated with this stack frame.
         */
        public String getFileName() {
            return stackFrame.getFileName();
        }
        
        /**
         * Returns the Line Number associated with this stack frame.
         */
        public int getLineNumber() {
            return stackFrame.getLineNumber();
        }
        
        /**
         * Returns the name of the class associated with this stack frame.
         */
        public String getClassName() {
            return stackFrame.getClassName();
        }
        
        /**
         * Returns the name of the method associated with this stack frame (if available).
         */
        public String getMethodName() {
            return stackFrame.getMethodName();
        }
        
        /**
         * Returns the children of this node
         */
        public List<TraceTreeNode> getChildren() {
            if (children == null) {
                return Collections.emptyList();
            } else {
                // A read-only view, so callers cannot reshape the tree through it.
                return Collections.unmodifiableList(children);
            }
        }
        
        /**
         * Returns a string representation
         */
        @Override
        public String toString() {
            StringBuffer buf = new StringBuffer();
            append(buf, 0);
            return buf.toString();
        }
        
        /**
         * Appends this node and its descendants
         */
        private void append(StringBuffer buf, int level) {
            // Without an explicit message, the node is labelled with the caller frame as
            // Class.method (File:line).
            String message = getMessage();
            if (message == null) {
                message = getClassName() + "." + getMethodName() + " (" + getFileName() + ":" + getLineNumber() + ")";
            }
            long time = getTimeInMillis();
            append(buf, message, time, getMemoryDelta(), level);

            for (TraceTreeNode child :getChildren()) {
                child.append(buf, level + 1);
            }        
        }
        
        private static void append(StringBuffer buf, String msg, long time, long memUse, int depth) {
            buf.append('\n');
            for (int i = 0; i < depth; i++) buf.append(TAB);
            buf.append("Time: ");
            // pos is the digit count minus one: 1234 ms gives log10 ≈ 3.09, so pos = 3. The time
            // <= 0 guard avoids the log of zero. The loop pads to 12 - 2*depth - pos spaces, so
            // the last digit always lands 13 columns after "Time: ". Example: depth 0, 1234 gives
            // 9 spaces; depth 1, 5 gives 10 spaces after 2 indent.
            int pos = time <= 0 ? 0 : (int) (Math.log(time) / LOG10);
            for (int i = POSITIONS - depth * TAB.length; i > pos; i--) buf.append(' ');
            buf.append(time);
            buf.append(" ms - ");
            if (TRACE_MEM_USAGE) {
                buf.append(" [~" + memUse + " b] - ");
            }
            buf.append(msg);
        }

        private static final double LOG10 = Math.log(10);
        private static final int POSITIONS = 12;
        private static final char[] TAB = { ' ', ' ' };
    }
}
