package com.lantato.tvc.core.db.jpo;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.TVCSystem;
import com.lantato.tvc.core.Tracer;
import com.lantato.tvc.core.db.aef.env.Environment;
import com.lantato.tvc.core.db.aef.misc.MapListUtils;
import com.lantato.tvc.core.db.transaction.TxManager;
import com.lantato.tvc.core.gui.table.Column;
import com.lantato.tvc.core.gui.table.ColumnSettings;
import com.lantato.tvc.core.gui.table.SortType;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.log4j.Level;
import com.lantato.tvc.log4j.Logger;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import matrix.db.JPO;

public class JPOUtils {
    
    /**
     * Chooses how arguments are laid out for column JPOs. Unknown or blank text falls back to the
     * given default.
     */
    public static enum JPOCompatMode {
        LEGACY, NEW;
        
        public static JPOCompatMode parse(String s) {
            return parse(s, NEW);
        }
        
        public static JPOCompatMode parse(String s, JPOCompatMode defaultMode) {
            if (!StringUtils.isOnlyWhitespaceOrEmpty(s)) {
                JPOCompatMode[] values = values();
                for (JPOCompatMode v : values) {
                    if (v.name().equalsIgnoreCase(s))
                        return v;
                }
            }
            return defaultMode;
        }
    }

    /**
     * Global default, read once at class load. A column can override it with its "JPO
     * Compatibility Mode" setting.
     */
    public final static JPOCompatMode compatibilityMode = JPOCompatMode
            .parse(TVCSystem.getInstance().getProperty(
                    "tvc.core.db.jpo.aef.compatibilitymode", "new"));

    private static final Logger logger = Logger.getLogger(JPOUtils.class);

    public static final String MAIN_METHOD = "mxMain";

    private static final String REQUEST_MAP_KEY = "requestMap";

    /**
     * Keeps the JPO name and method so the printed trace names the failing JPO before the root
     * cause.
     */
    public static class JPOInvokeException extends TVCException {

        private static final long serialVersionUID = 1L;

        @SuppressWarnings("hiding")
        private final String name;

        @SuppressWarnings("hiding")
        private final String method;

        /**
         * @param name
         *            The name of the JPO-class that caused the error.
         * @param method
         *            The method that caused the error.
         * @param cause
         *            The cause of this error.
         */
        private JPOInvokeException(String name, String method, Exception cause) {
            super(cause);
            this.name = name;
            this.method = method;
        }

        @Override
        public void printStackTrace() {
            printStackTrace(System.err);
        }

        @Override
        public void printStackTrace(PrintStream out) {
            // Locks the stream so the header and the root trace are not interleaved with other
            // writers.
            synchronized (out) {
                out.println(format());
                Throwable t = getRoot();
                if (t != null)
                    t.printStackTrace(out);
            }
        }

        @Override
        public void printStackTrace(PrintWriter out) {
            synchronized (out) {
                out.println(format());
                Throwable t = getRoot();
                if (t != null)
                    t.printStackTrace(out);
            }
        }

        private String format() {

            String eol = StringUtils.getEOL();

            StringBuilder s = new StringBuilder();
            s.append("JPO invokation failed!!").append(eol);
            s.append("This indicates a problem in the method '")
                    .append(method);
            s.append("' in the JPO '").append(name).append("'").append(eol);
            s.append("The stack-trace below might give you some further details");
            s.append(" about the problem:");

            return s.toString();
        }

    }

    /**
     * Generic method for invoking a JPO.
     * 
     * @param <T>
     *            The expected return-value.
     * @param name
     *            The JPO-name. Cannot be <code>null</code>.
     * @param constructArgs
     *            The parameters to the constructor or <code>null</code> if it
     *            has no parameters.
     * @param method
     *            The method to invoke or <code>null</code> to invoke the
     *            default main-method.
     * @param methodArgs
     *            The parameters to the method or <code>null</code> if it has no
     *            parameters.
     * @param returnType
     *            The expected return-value-type.
     * @return Whatever the method returns.
     * @throws TVCException
     *             If the invokation fails.
     */
    @SuppressWarnings("unchecked")
    public static <T> T invoke(String name, String[] constructArgs,
            String method, String[] methodArgs, Class<? extends T> returnType)
            throws TVCException
    {
        // A null name is rejected before any logging or tracing starts.
        if (name == null)
            throw new NullPointerException();

        if (method == null)
            method = MAIN_METHOD;

        if (logger.isDebugEnabled())
            logger.debug("About to invoke JPO [name=" + name + ", method="
                    + method + "]");

        // endTrace in the finally block runs only when this call started the trace, so nested
        // invocations are not closed twice.
        boolean trace = Tracer.startTrace();

        try {
            // Runs in the context of the current local transaction.
            return (T)JPO.invoke(TxManager.getLocalTxContext().getContext(),
                    name, constructArgs, method, methodArgs, returnType);

        } catch (Exception e) {

            if (logger.isEnabledFor(Level.FATAL)) {
                logger.fatal("A problem occured while invoking the JPO [name="
                        + name + ", method=" + method + ", user="
                        + TxManager.getCurrentUser() + "]");
            }

            // Every failure is wrapped, including runtime exceptions thrown by the JPO itself.
            throw new JPOInvokeException(name, method, e);
        } finally {
            if (trace)
                Tracer.endTrace("JPOUtils.invoke [name=" + name + ", method="
                        + method + "]");
        }
    }

    public static Object invoke(String name, String method, Object methodArg,
            Class<?> returnType) throws TVCException
    {
        return invoke(name, null, method, methodArg, returnType);
    }

    @SuppressWarnings("unchecked")
    public static <T> T invoke(String name, Object constructorArg,
            String method, Object methodArg, Class<? extends T> returnType)
            throws TVCException
    {
        try {
            // Null arguments are passed as null instead of packed, which the called overload
            // treats as no parameters.
            String[] args1 = (constructorArg != null) ? JPO
                    .packArgs(constructorArg) : null;
            String[] args2 = (methodArg != null) ? JPO.packArgs(methodArg)
                    : null;
            return (T)JPOUtils.invoke(name, args1, method, args2, returnType);
        } catch (TVCException e) {
            throw e;
        } catch (Exception e) {
            logger.fatal("Error packing args", e);
            throw new TVCException(e);
        }
    }

    public static <T> T invoke(JPOName name, Object methodArg,
            Class<? extends T> returnType) throws TVCException
    {
        try {
            // A null method in the JPOName falls back to MAIN_METHOD in the core invoke.
            return invoke(name.getName(), null, name.getMethod(), methodArg,
                    returnType);
        } catch (TVCException e) {
            throw e;
        } catch (Exception e) {
            logger.fatal("Error packing args", e);
            throw new TVCException(e);
        }
    }

    /**
     * Invokes a JPO and expects a list of objects as return value.
     * 
     * @param name
     *            The name of the JPO.
     * @param env
     *            The environment.
     * @return The list.
     * @throws TVCException
     *             If an error occurs while invoking the JPO.
     */
    @SuppressWarnings("unchecked")
    public static List<Map<Object, Object>> getObjectList(JPOName name,
            Map<? extends Object, ? extends Object> env) throws TVCException
    {
        Class<List<Map<Object, Object>>> returnType;
        try {
            returnType = MapListUtils.getMapListClass();
        } catch (ClassNotFoundException cnfe) {
            throw new TVCException(cnfe);
        }

        HashMap<Object, Object> arg = MapListUtils.toHashMap((Map<Object, Object>)env);

        // The environment's request map is added only when the copied map has no "requestMap"
        // entry, so an entry already in env takes precedence.
        if (env instanceof Environment && !arg.containsKey(REQUEST_MAP_KEY)) {
            @SuppressWarnings("rawtypes")
            Map requestMap = ((Environment)env).getRequestMap();
            if (requestMap != null)
                arg.put(REQUEST_MAP_KEY, requestMap);
        }

        return (List<Map<Object, Object>>)invoke(name, arg, returnType);
    }

    /**
     * Launch the JPO and request what the JPO return for the specified
     * expression.
     * 
     * @param name
     *            A description of the JPO to launch.
     * @param mapList
     *            The list to invoke with.
     * @param env
     *            The environment.
     * @return The value to display in the table.
     * @throws TVCException
     *             If anything goes wrong.
     */
    @Deprecated
    public static List<?> getColumnValues(JPOName name, List<?> mapList,
            Map<?, ?> env) throws TVCException
    {
        Map<String, Object> arg = new HashMap<String, Object>();
        arg.put("objectList", mapList);
        arg.put("paramList", MapListUtils.toHashMap(env));
        return (List<?>)invoke(name, arg, List.class);
    }

    /**
     * Calls a JPO to check the access.
     * 
     * @param name
     *            A description of the JPO to launch.
     * @param env
     *            The environment.
     * @return The access-value.
     * @throws TVCException
     *             If anything goes wrong.
     */
    public static Boolean getAccess(JPOName name,
            Map<? extends Object, ? extends Object> env) throws TVCException
    {
        return (Boolean)invoke(name, MapListUtils.toHashMap(env), Boolean.class);
    }
    
    /**
     * Request the possible choices in the picklist.
     * 
     * @param name
     *            A description of the JPO to launch.
     * @param env
     *            The environment.
     * @return The possible values that will be shown in the picklist.
     * @throws TVCException
     *             If anything goes wrong.
     */
    public static Object getRangeValues(JPOName name, Environment env)
            throws TVCException
    {
        // Language, objectId and relId are sent both at the top level and inside "paramMap"; the
        // full environment goes under "requestMap".
        Map<String, Object> arg = new HashMap<String, Object>();
        arg.put("languageStr", env.getLanguage());
        arg.put("objectId", env.getObjectId());
        arg.put("relId", env.getRelationshipId());
        arg.put(REQUEST_MAP_KEY, MapListUtils.toHashMap(env));

        Map<String, String> foo = new HashMap<String, String>();
        foo.put("languageStr", env.getLanguage());
        foo.put("objectId", env.getObjectId());
        foo.put("relId", env.getRelationshipId());
        arg.put("paramMap", foo);

        return invoke(name, arg, Object.class);
    }

    /**
     * Updates the value for the specified expression.
     * 
     * @param name
     *            A description of the JPO to invoke.
     * @param column
     *            The column to update.
     * @param relationshipId
     *            The ID of the relationship that's connected to the row that is
     *            updated.
     * @param objectId
     *            The ID of the object that's connected to the column that's
     *            updated.
     * @param newValue
     *            The new value.
     * @param oldValue
     *            The old value.
     * @param env
     *            The environment.
     * @return Return true in case of update is successful, otherwise false
     * @throws TVCException
     *             TVCException
     */
    public static Boolean updateValue(JPOName name, Column column,
            String relationshipId, String objectId, String newValue,
            String oldValue, Environment env) throws TVCException
    {
        Map<String, Object> arg = new HashMap<String, Object>();
        
        // The mode comes from addArgs, so the column setting decides which layout is used here as
        // well.
        JPOCompatMode mode = addArgs(arg, column, env);

        
        switch (mode) {
        case NEW:
            // In NEW mode, the edit values go inside "paramMap", and null values become empty
            // strings.
            Map<String, String> foo = new HashMap<String, String>();
            foo.put("Expression", StringUtils.emptyIfNull(column.getExpression()));
            foo.put("New Value", StringUtils.emptyIfNull(newValue));
            foo.put("Old Value", StringUtils.emptyIfNull(oldValue));
            foo.put("languageStr", env.getLanguage());
            foo.put("objectId", objectId);
            foo.put("relId", relationshipId);
            
            arg.put("paramMap", foo);
            break;
            
        case LEGACY:
            /* Fallthrough */
        default:
            // In LEGACY mode, the same keys are placed directly at the top level of the argument
            // map.
            arg.put("languageStr", env.getLanguage());
            arg.put("objectId", objectId);
            arg.put("relId", relationshipId);
            arg.put("Expression", StringUtils.emptyIfNull(column.getExpression()));
            arg.put("New Value", StringUtils.emptyIfNull(newValue));
            arg.put("Old Value", StringUtils.emptyIfNull(oldValue));
            
            break;
        }

        return invoke(name, arg, Boolean.class);
    }
    
    @SuppressWarnings("unchecked")
    public static List<Object> getJPOColumnValues(Column column,
            JPOName jpoName, List<Map<Object, Object>> mapList,
            Environment env) throws TVCException
    {
        Map<String, Object> arg = new HashMap<String, Object>();
        arg.put("objectList", mapList);
        addArgs(arg, column, env);
        return (List<Object>)invoke(jpoName, arg, List.class);
    }
    
    /**
     * Fills in the column arguments for the resolved mode and returns that mode so callers can
     * match their own layout. In NEW mode the request map is put under two keys; in LEGACY mode
     * "requestMap" holds a copy of the environment instead.
     */
    public static JPOCompatMode addArgs(Map<String, Object> arg, Column column,
            Environment env) {

        JPOCompatMode mode = JPOCompatMode.parse(
                column.getSettings().getSetting("JPO Compatibility Mode"),
                compatibilityMode);

        switch (mode) {
        case NEW:
            arg.put("paramList", MapListUtils.toHashMap(env));
            arg.put(REQUEST_MAP_KEY, env.getRequestMap());
            arg.put("RequestValuesMap", env.getRequestMap());
            arg.put("columnMap", getColumnMap(column));
            break;

        case LEGACY:
            arg.put("paramList", MapListUtils.toHashMap(env));
            arg.put("settingsMap", column.getSettings().toMap());
            arg.put(REQUEST_MAP_KEY, MapListUtils.toHashMap(env));
            
            break;
        }

        // Image columns also get their image size under "format" in both modes.
        if (column.getSettings().isColumnTypeImage())
            arg.put("format", column.getSettings().getImageSize());
        
        return mode;
    }

    public static Map<String, Object> getColumnMap(Column column) {
        ColumnSettings settings = column.getSettings();

        Map<String, Object> columnMap = new HashMap<String, Object>();
        columnMap.put("settings", settings.toMap());
        columnMap.put("name", StringUtils.emptyIfNull(column.getName()));
        columnMap.put("label", StringUtils.emptyIfNull(column.getLabel()));
        columnMap.put("alt", StringUtils.emptyIfNull(column.getAlt()));
        columnMap.put("href", StringUtils.emptyIfNull(column.getHref()));
        SortType st = column.getSortType();
        // A column with no sort type is reported as "none".
        columnMap.put("sorttype", st != null ? st.toString() : "none");

        String expression = StringUtils.emptyIfNull(column.getExpression());
        // The expression key tells the JPO whether the expression applies to the business object
        // or to the relationship.
        if (column.usesBusinessObject())
            columnMap.put("expression_businessobject", expression);
        else
            columnMap.put("expression_relationship", expression);

        return columnMap;
    }

}
