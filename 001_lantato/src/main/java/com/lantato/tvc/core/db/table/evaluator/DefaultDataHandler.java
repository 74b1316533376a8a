/*
 * Supplies table cells with their values, data types and editability. prepareEvaluation runs
 * before any data is selected: it registers every statement a column will need, on the
 * business-object or the relationship side of the input, and may attach a program that supplies
 * the values instead. After the selects have run, createCell derives a numeric data type from the
 * selected data and the column's format settings. It picks a cell class from that type, or a
 * local-attribute cell, and decides editability from access and rule selects. populateCell then
 * copies values, alternate OIDs and alternate types into the cell. Both phases build their
 * statement strings with the same helpers, so the keys read back match those that were selected.
 */
package com.lantato.tvc.core.db.table.evaluator;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.AccessUtils;
import com.lantato.tvc.core.db.AttributeUtils;
import com.lantato.tvc.core.db.RelationshipUtils;
import com.lantato.tvc.core.db.aef.misc.AppInfo;
import com.lantato.tvc.core.db.jpo.JPOName;
import com.lantato.tvc.core.db.model.AttributeInfo;
import com.lantato.tvc.core.db.model.TypeInfo;
import com.lantato.tvc.core.db.select.Statement;
import com.lantato.tvc.core.gui.table.Cell;
import com.lantato.tvc.core.gui.table.Column;
import com.lantato.tvc.core.gui.table.ColumnSettings;
import com.lantato.tvc.core.gui.table.impl.BooleanCell;
import com.lantato.tvc.core.gui.table.impl.DateCell;
import com.lantato.tvc.core.gui.table.impl.HtmlCell;
import com.lantato.tvc.core.gui.table.impl.IntCell;
import com.lantato.tvc.core.gui.table.impl.LocalAttributeCell;
import com.lantato.tvc.core.gui.table.impl.LocalizedCell;
import com.lantato.tvc.core.gui.table.impl.PersonCell;
import com.lantato.tvc.core.gui.table.impl.RealCell;
import com.lantato.tvc.core.gui.table.impl.UnknownCell;
import com.lantato.tvc.core.util.IteratorUtils2;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.log4j.Level;
import com.lantato.tvc.log4j.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Every field is static, so the single INSTANCE can be shared. Subclasses can use the protected
 * constructor and override protected hooks such as getUpdater, populateImpl, createCellImpl and
 * isEditable.
 */
public class DefaultDataHandler implements DataHandler
{
    
    private static final String COMMON_COMPONENTS = "CommonComponents";
    
    private static final Logger logger = Logger.getLogger(DefaultDataHandler.class);
    
    /**
     * An attribute's rule access mask must pass AccessUtils.checkAccess against these rights
     * before a rule-controlled cell may stay editable.
     */
    private static final String[] RULE_ACCESS_REQUIREMENTS = {
        "modify",
        "read"
    };
    
    public static final DefaultDataHandler INSTANCE = new DefaultDataHandler();
    
    public static DataHandler getInstance()
    {
        return INSTANCE;
    }
    
    /**
     * A select may return this marker in place of a real value; internalAddCellValues turns it
     * into an empty string before it reaches the cell.
     */
    public static final String DENIED = "#DENIED!";
    
    protected DefaultDataHandler()
    {
        
    }
    
    @Override
    public void prepareEvaluation(Column column, EvaluationInput input)
    {
        String expr = column.getExpression();
        // Each optional expression is added only when it has non-blank text. Any column that does
        // not use a business object sends its selects to the relationship side.
        if (!StringUtils.isOnlyWhitespaceOrEmpty(expr)) {
            if (column.usesBusinessObject()) {
                input.addSelectBus(expr);
            }
            else {
                input.addSelectRel(expr);
            }
        }
        
        expr = column.getSettings().getAlternateOIDExpression();
        if (!StringUtils.isOnlyWhitespaceOrEmpty(expr)) {
            if (column.usesBusinessObject()) {
                input.addSelectBus(expr);
            }
            else {
                input.addSelectRel(expr);
            }
        }
        
        expr = column.getSettings().getAlternateTypeExpression();
        if (!StringUtils.isOnlyWhitespaceOrEmpty(expr)) {
            if (column.usesBusinessObject()) {
                input.addSelectBus(expr);
            }
            else {
                input.addSelectRel(expr);
            }
        }
        
        // The rule select matters only when the cell could become editable. Read-only evaluations,
        // columns without edit access, columns not using rules and non-attribute expressions skip
        // it. For attribute Weight the select is attribute[Weight].rule.
        if (!input.isReadOnlyEvaluation() &&
                column.hasEditAccess() &&
                column.getSettings().getUseRule() &&
                column.isAttributeExpression()) {
            //Add an extra expression if we want to evaluate rule access on a cell.
            String ruleSelect = getRuleSelect(column.getAttribute());
            if (column.usesBusinessObject()) {
                input.addSelectBus(ruleSelect);
            }
            else {
                input.addSelectRel(ruleSelect);
            }
        }
        
        // isEditable and populateCell rebuild these evaluate[...] statements with the same helpers
        // and look their values up by them. Null means the expression is not configured; for the
        // editable statement it also means the column has no edit access.
        String stmt = getCellEditableExpressionStatement(column);
        if (stmt != null) {
            if (column.usesBusinessObject()) {
                input.addSelectBus(stmt);
            }
            else {
                input.addSelectRel(stmt);
            }
        }
        
        stmt = getCellShowableExpressionStatement(column);
        if (stmt != null) {
            if (column.usesBusinessObject()) {
                input.addSelectBus(stmt);
            }
            else {
                input.addSelectRel(stmt);
            }
        }
        
        // Program, program-HTML, checkbox and image columns can resolve to a program and method
        // pair. The warning is logged because their values come from running that program rather
        // than from selects.
        JPOName jpo = getJPOName(column);
        if (jpo != null) {
            if (logger.isEnabledFor(Level.WARN)) {
                StringBuilder builder = new StringBuilder(256)
                .append("Performance Warning: The column '")
                .append(column.getLabel());
                if (column.getTable() != null) {
                    builder.append("' in table '")
                    .append(column.getTable().getDisplayName());
                }
                builder.append("' uses a JPO program [jpo=")
                .append(jpo.toString())
                .append("] to retrieve column values. ")
                .append("Use a DataHandler class instead for better performance.");
                
                logger.warn(builder);
            }
            
            // setProgram is invoked by reflection on the runtime class of input. If that class has
            // no such public method, or the call throws, the problem is only logged and evaluation
            // goes on without the program.
            try {
                input.getClass()
                .getMethod("setProgram", JPOName.class)
                .invoke(input, jpo);
            }
            catch (Exception e) {
                logger.warn("Problem when invoking JPO", e);
            }
        }
    }
    
    /**
     * A data type of 0 counts as unresolved. For local-attribute columns, that case triggers a
     * lookup of the local attribute on the actual object or relationship type, and the rewritten
     * expression then supplies the type and the values.
     */
    @Override
    public Cell createCell(Column column, EvaluatedData data)
    {
        Cell cell = null;
        int dataType = getDataType(column, data);
        
        if (column.getSettings().isLocalAttribute() && dataType == 0) {
            //replace the original attribute with the local one which is actually used
            Object[] info = getLocalAttributeInfo(column, data);
            if (info != null) {
                // getLocalAttributeInfo returns a two-element array: the AttributeInfo at index 0
                // and the rewritten expression at index 1.
                AttributeInfo ai = (AttributeInfo) info[0];
                String expression = (String) info[1];
                // The rewritten expression is looked up on the side the column uses, and any
                // non-object column reads the relationship data here.
                dataType = column.usesBusinessObject() ?
                        data.getObjectData().getDataType(expression):
                            data.getRelationshipData().getDataType(expression);
                        cell = new LocalAttributeCell(ai, column, dataType, getUpdater(), expression);
            }
        }
        
        if (cell == null) {
            //the cell above wasn't created, so create it now as a normal cell instead
            cell = createCellImpl(column, data, dataType);
        }
        
        // Editability is decided last so it can use the final cell type. A read-only evaluation
        // makes every cell non-editable, whatever the access.
        cell.setEditable(
                !data.wasReadOnlyEvaluation() && isEditable(column, data, cell.getType()));
        
        return cell;
    }
    
    @Override
    public void populateCell(Cell cell, EvaluatedData data)
    {
        // If the showable expression yields null or "false", no values are added and the cell is
        // forced non-editable, even if createCell marked it editable.
        if (isSatisfied(cell.getColumn(),
                getCellShowableExpressionStatement(cell.getColumn()), data)) {
            populateImpl(cell, data);
        }
        else {
            cell.setEditable(false);
        }
    }
    
    /**
     * Actually adds the values to the row/cell from the specified data. 
     *
     * @param cell the cell to manipulate
     * @param data the raw evaluated data
     */
    @SuppressWarnings("deprecation")
    protected void populateImpl(Cell cell, EvaluatedData data)
    {
        // Values come from one of three sources: the local attribute's rewritten expression, a
        // single value holding the column's alt text (empty when there is none) for icon columns,
        // or getValues for every other cell.
        ColumnSettings settings = cell.getColumn().getSettings();
        Iterator<String> values;
        
        if (cell instanceof LocalAttributeCell) {
            LocalAttributeCell lac = (LocalAttributeCell) cell;
            Column col = cell.getColumn();
            values = getSelectValues(col, col.usesBusinessObject() ? data.getObjectData()
                    : data.getRelationshipData(), lac.getExpression());
        }
        else if (settings.isColumnTypeIcon()) {
            List<String> dummy = new ArrayList<String>();
            dummy.add(cell.getColumn().getAlt() == null ? "" : cell.getColumn().getAlt());
            values = dummy.iterator();
        }
        else {
            values = getValues(cell.getColumn(), data);
        }
        
        // Alternate OIDs and types are fetched for every kind of cell, icon and local-attribute
        // cells included. Either iterator is null when its expression is not set.
        Iterator<String> alternateOids = getAlternateOids(cell.getColumn(), data);
        Iterator<String> alternateTypes = getAlternateTypes(cell.getColumn(), data);
        internalAddCellValues(cell, values, alternateOids, alternateTypes);
    }
    
    protected void internalAddCellValues(
            Cell cell, Iterator<String> cellValues, Iterator<String> alternateOids, Iterator<String> alternateTypes)
    {
        //Add the returned values to the cell
        if (cellValues != null && cellValues.hasNext()) {
            // Values, alternate OIDs and alternate types are paired by position, so the nth value
            // gets the nth OID and type. When an alternate iterator is null or runs out, the
            // remaining values get null. For example, three values with two OIDs give the third
            // value a null OID. Surplus OIDs or types are ignored, and an empty value iterator
            // adds nothing.
            boolean hasOids = alternateOids != null;
            boolean hasTypes = alternateTypes != null;
            while (cellValues.hasNext()) {
                String value = cellValues.next();
                
                if (value.equals(DefaultDataHandler.DENIED)) {
                    value = "";
                }
                
                String oid;
                if (hasOids && alternateOids.hasNext()) {
                    oid = alternateOids.next();
                }
                else {
                    oid = null;
                }
                
                String type;
                if (hasTypes && alternateTypes.hasNext()) {
                    type = alternateTypes.next();
                }
                else {
                    type = null;
                }
                
                cell.addValue(value, null, oid, type);
            }
        }
    }
    
    /**
     * Actually creates the Cell that will be displayed in a column/row.
     *
     * @param col the current column
     * @param data the data that will be used for the displaying value
     * @param dataType the datatype of the data within this cell
     * @return a cell
     */
    protected Cell createCellImpl(Column col, EvaluatedData data, int dataType)
    {
        Updater updater = getUpdater();
        
        // The codes map to cell classes as follows: 1 boolean, 2 date, 4 integer, 8 real, and 16
        // localized text (a person cell when the column is formatted as user). Code 0 is unknown,
        // and any other code reaches the exception below.
        switch (dataType) {
        case 1:
            return new BooleanCell(col, updater);
        case 2:
            return new DateCell(col, updater);
        case 4:
            return new IntCell(col, updater);
        case 8:
            return new RealCell(col, updater);
        case 16:
            if (col.getSettings().isFormatUser()) {
                return new PersonCell(col, updater);
            }
            return new LocalizedCell(col, updater);
        case 0:
            //if html output bypass updater to disallow editing
            if (col.getSettings().isColumnTypeProgramHTMLOutput() ||
                    col.getSettings().isColumnTypeImage()) {
                return new HtmlCell(col);
            }
            return new UnknownCell(col, updater);
        }
        
        throw new IllegalArgumentException("unknown type: " + dataType);
    }
    
    /**
     * Gets the data type of the specified column from the given EvaluatedData. 
     * <p>
     * The evaluated data should contain the values returned from the select 
     * statement already. 
     * 
     * @param column the column to inspect
     * @param data the raw evaluated data
     * 
     * @return the datatype
     */
    protected int getDataType(Column column, EvaluatedData data)
    {
        // A failed lookup leaves the type at 0 and is only logged.
        int dataType = 0;
        
        try {
            dataType = getDataTypeImpl(column, data);
        }
        catch (TVCException t) {
            logger.warn("Unable to determine datatype", t);
        }
        // The column's format setting overrides the looked-up type only when a type was found or
        // the column is a program column. A non-program column whose type stayed 0 keeps 0 even if
        // a format is set. For example, a program column with an integer format and a blank
        // expression gets 0 from getDataTypeImpl but returns 4 here.
        if (dataType != 0 || column.getSettings().isColumnTypeProgram()) {
            ColumnSettings settings = column.getSettings();
            // The formats are tested in a fixed order (date, integer, real, string/user/email,
            // boolean), so the first match wins. If none matches, the looked-up type is kept.
            if (!settings.isFormatUndefined()) {
                if (settings.isFormatDate()) {
                    return 2;
                }
                if (settings.isFormatInteger()) {
                    return 4;
                }
                if (settings.isFormatReal()) {
                    return 8;
                }
                if (settings.isFormatString() || settings.isFormatUser() || settings.isFormatEmail()) {
                    return 16;
                }
                if (settings.isFormatBoolean()) {
                    return 1;
                }
                //undefined, use normal
            }
        }
        
        return dataType;
    }
    
    /**
     * Internal method that gets the real datatype of the given column. 
     *
     * @param column the column to inspect
     * @param data the raw evaluated data
     * @return the datatype of the column
     * @throws TVCException if the type could not be looked up
     */
    private int getDataTypeImpl(Column column, EvaluatedData data) throws TVCException
    {
        String expression = column.getExpression();
        int dataType = 0;
        
        if (StringUtils.isOnlyWhitespaceOrEmpty(expression)) {
            return 0;
        }
        
        if (column.usesBusinessObject()) {
            SelectedData selectedData = data.getObjectData();
            if (selectedData != null) {
                dataType = selectedData.getDataType(expression);
                // On the object side, only a reported 0 is cross-checked. If TypeInfo lists the
                // column's attribute for the object's actual type, the column's declared attribute
                // type replaces it. The debug message is logged only when the two types differ.
                if (dataType == 0 && column.isAttributeExpression()) {
                    //Check if type returned correctly
                    String type = selectedData.getSelectValue("type", true);
                    if (type != null) {
                        TypeInfo info = TypeInfo.getInstance(type);
                        if (info.getAttributeNames().contains(column.getAttribute())) {
                            if (logger.isDebugEnabled() && dataType != column.getAttributeType()) {
                                logger.debug(
                                        "Attribute type mismatch on businessobject " +
                                        		"[returnedDataType=" + AttributeUtils.toString(dataType) + ", " +
                                        		"actualDataType=" + AttributeUtils.toString(column.getAttributeType()) + ", " +
                                        		"type=" + type + ", attribute=" + column.getAttribute() + "]");
                            }
                            
                            dataType = column.getAttributeType();
                        }
                    }
                }
            }
        }
        else if (column.usesRelationship()) {
            SelectedData selectedData = data.getRelationshipData();
            if (selectedData != null) {
                dataType = selectedData.getDataType(expression);
                // Unlike the object branch, this branch overrides the reported type even when it
                // is non-zero, as long as the relationship type has the attribute.
                if (column.isAttributeExpression()) {
                    //Check if relationship type returned correctly
                    String type = selectedData.getSelectValue("type", true);
                    
                    if (type != null && RelationshipUtils.hasAttribute(type, column.getAttribute())) {
                        if (logger.isDebugEnabled() && dataType != column.getAttributeType()) {
                            logger.debug(
                                    "Attribute type mismatch on relationship " +
                                    		"[returnedDataType=" + AttributeUtils.toString(dataType) + ", " +
                                    		"actualDataType=" + AttributeUtils.toString(column.getAttributeType()) + ", " +
                                    		"relType=" + type + ", attribute=" + column.getAttribute() + "]");
                        }
                        
                        dataType = column.getAttributeType();
                    }
                }
            }
        }
        
        return dataType;
    }
    
    /**
     * Returns an iterator containing all values for the given column. 
     * A column can contain more than one value for a specific business object or a relationship.
     * 
     * @param column the column that the values should be retrieved from
     * @param data the evaluated data
     * @return an iterator containing all values as a String.
     */
    @SuppressWarnings("unchecked")
    protected Iterator<String> getValues(Column column, EvaluatedData data)
    {
        // A program value takes precedence over select results. A List is iterated as it stands,
        // and any other object becomes a one-element list of its toString().
        Object jpoValue = data.getJPOValue();
        
        if (jpoValue != null) {
            if (jpoValue instanceof List) {
                return ((List) jpoValue).iterator();
            }
            else {
                //just create a list in these cases
                return createTempList(jpoValue).iterator();
            }
        }
        
        return getValuesImpl(column, data);
    }
    
    
    /**
     * Hands back the calling thread's own one-element list with its only slot overwritten, so no
     * list is allocated per cell. The list and its iterator hold this value only until the same
     * thread calls this method again.
     */
    private List<String> createTempList(Object jpoValue)
    {
        ArrayList<String> list = TEMP_LISTS.get();
        list.set(0, jpoValue.toString());
        return list;
    }
    
    /**
     * Each thread's list starts with one empty entry, so set(0, ...) in createTempList always has
     * a slot to overwrite.
     */
    private static final ThreadLocal<ArrayList<String>> TEMP_LISTS = new ThreadLocal<ArrayList<String>>()
    {
        protected ArrayList<String> initialValue() 
        {
            ArrayList<String> al = new ArrayList<String>(1);
            al.add("");
            return al;
        }
    };
    
    /**
     * Every cell created by this class except HtmlCell receives this updater, local-attribute
     * cells included.
     */
    protected Updater getUpdater()
    {
        return DefaultUpdater.INSTANCE;
    }
    
    private Iterator<String> getValuesImpl(Column column, EvaluatedData data)
    {
        String expression = column.getExpression();
        
        if (StringUtils.isOnlyWhitespaceOrEmpty(expression)) {
            return IteratorUtils2.emptyIterator();
        }
        
        // A column that uses neither a business object nor a relationship leaves selectedData null
        // and gets an empty iterator, as does a blank expression.
        SelectedData selectedData = null;
        
        if (column.usesBusinessObject()) {
            selectedData = data.getObjectData();
        }
        else if (column.usesRelationship()) {
            selectedData = data.getRelationshipData();
        }
        
        if (selectedData == null) {
            return IteratorUtils2.emptyIterator();
        }
        
        return getSelectValues(column, selectedData, expression);
    }
    
    
    /**
     * Returns null rather than an empty iterator when the expression is not set or the side's data
     * is missing; internalAddCellValues reads null as "no OIDs".
     */
    protected Iterator<String> getAlternateOids(Column column, EvaluatedData data)
    {
        SelectedData sel = column.usesBusinessObject() ? data.getObjectData() : data.getRelationshipData();
        Iterator<String> values = null;
        String expression = column.getSettings().getAlternateOIDExpression();
        
        if (sel != null && !StringUtils.isOnlyWhitespaceOrEmpty(expression)) {
            values = getSelectValues(column, sel, expression);
        }
        
        return values;
    }
    
    /**
     * Follows the same rules as getAlternateOids, but uses the alternate type expression.
     */
    protected Iterator<String> getAlternateTypes(Column column, EvaluatedData data)
    {
        SelectedData sel = column.usesBusinessObject() ? data.getObjectData() : data.getRelationshipData();
        Iterator<String> values = null;
        String expression = column.getSettings().getAlternateTypeExpression();
        
        if (sel != null && !StringUtils.isOnlyWhitespaceOrEmpty(expression)) {
            values = getSelectValues(column, sel, expression);
        }
        
        return values;
    }
    
    protected Iterator<String> getSelectValues(Column column, SelectedData data, String statement)
    {
        // The column's "Exact Match" setting is passed as the second argument of getSelectValues.
        // When the column does not set it, the default is the inverse of
        // NewEvaluator.PARSE_STATEMENTS.
        if (column.getSettings().getSetting("Exact Match", !NewEvaluator.PARSE_STATEMENTS)) {
            return data.getSelectValues(statement, true);
        }
        
        return data.getSelectValues(statement, false);
    }
    
    /**
     * Checks run in order, and the first failing one returns false: edit access, the editable
     * expression, an update program and function for type-0 cells, the attribute rule mask, and
     * finally modify access on the object or relationship ends.
     */
    protected boolean isEditable(Column column, EvaluatedData data, int dataType)
    {
        boolean editable = false;
        if (column.hasEditAccess()) {
            
            if (!isSatisfied(column, getCellEditableExpressionStatement(column), data)) {
                return false;
            }
            
            ColumnSettings cs = column.getSettings();
            // An untyped cell can be edited only through a configured update program and function,
            // so both must be set.
            if (dataType == 0 && (
                    cs.getUpdateProgram() == null || cs.getUpdateFunction() == null)) {
                return false;
            }
            if (cs.getUseRule() && column.isAttributeExpression()) {
                String select = getRuleSelect(column.getAttribute());
                if (select != null) {
                    SelectedData sel = null;
                    if (column.usesBusinessObject()) {
                        sel = data.getObjectData();
                    }
                    else if (column.usesRelationship()) {
                        sel = data.getRelationshipData();
                    }
                    if (sel == null) {
                        return false;
                    }
                    // A missing rule value does not block editing; only a mask that fails the
                    // check against RULE_ACCESS_REQUIREMENTS does.
                    String accessMask = sel.getSelectValue(select, true);
                    if (accessMask != null &&
                            !AccessUtils.checkAccess(accessMask, RULE_ACCESS_REQUIREMENTS)) {
                        return false;
                    }
                }
            }
            if (column.usesBusinessObject()) {
                SelectedData sel = data.getObjectData();
                if (sel == null) {
                    return false;
                }
                // For a business-object column, the object's modify-access select value alone
                // decides the final result.
                editable = StringUtils.isTrue(sel.getSelectValue(
                        Statement.MODIFY_ACCESS, true), false);
            }
            else if (column.usesRelationship()) {
                SelectedData sel = data.getRelationshipData();
                if (sel == null) {
                    return false;
                }
                String toId = sel.getSelectValue("to.id");
                String fromId = sel.getSelectValue("from.id");
                boolean fromAccess = true;
                boolean toAccess = true;
                // Each end of the relationship is checked only when its id was selected, its check
                // setting is on and its object data exists. Otherwise that end counts as granted,
                // so with both checks off the relationship is editable once the earlier checks
                // pass.
                if (fromId != null && cs.getCheckFromAccess()) {
                    SelectedData from = data.getObjectData(fromId);
                    if (from != null) {
                        fromAccess = StringUtils.isTrue(from.getSelectValue(
                                Statement.MODIFY_ACCESS, true), false);
                    }
                }
                if (toId != null && cs.getCheckToAccess()) {
                    SelectedData other = data.getObjectData(toId);
                    if (other != null) {
                        toAccess = StringUtils.isTrue(other.getSelectValue(
                                Statement.MODIFY_ACCESS, true), false);
                    }
                }
                editable = fromAccess && toAccess;
            }
        }
        
        return editable;
    }
    
    /**
     * Wraps the configured expression, so current==Release becomes evaluate[current==Release].
     * Null means the cell is always shown.
     */
    protected String getCellShowableExpressionStatement(Column column)
    {
        String s = column.getSettings().getCellShowableExpression();
        if (s != null) {
            return new StringBuilder(s.length() + 10)
            .append("evaluate[")
            .append(s)
            .append(']')
            .toString();
        }
        
        return null;
    }
    
    /**
     * Returns null for columns without edit access, so prepareEvaluation selects nothing and
     * isEditable never reaches this check for them.
     */
    protected String getCellEditableExpressionStatement(Column column)
    {
        if (!column.hasEditAccess()) {
            return null;
        }
        String s = column.getSettings().getCellEditableExpression();
        if (s != null) {
            return new StringBuilder(s.length() + 10)
            .append("evaluate[")
            .append(s)
            .append(']')
            .toString();
        }
        
        return null;
    }
    
    protected boolean isSatisfied(Column column, String statement, EvaluatedData data)
    {
        // A statement blocks only when its value is null or, after trimming, "false" in any case.
        // No statement, or no data on the column's side, counts as satisfied.
        if (statement != null) {
            SelectedData sd = column.usesBusinessObject() ? data.getObjectData() : data.getRelationshipData();
            if (sd != null) {
                String value = sd.getSelectValue(statement);
                if (value == null || "false".equalsIgnoreCase(value.trim())) {
                    return false;
                }
            }
        }
        
        return true;
    }
    
    /**
     * Gets the JPO that the provided column should execute, if any.
     * 
     * @param column a table column
     * @return the JPO to execute to retrieve column values, or null if none
     */
    private static JPOName getJPOName(Column column)
    {
        ColumnSettings settings = column.getSettings();
        String columnType = column.getSettings().getColumnType();
        
        if (columnType != null) {
            
            // Program and program-HTML columns log an error for each missing program or function.
            // Checkbox columns return null without logging when either one is missing.
            boolean programColumn = settings.isColumnTypeProgram() ||
            settings.isColumnTypeProgramHTMLOutput();
            
            if (programColumn || settings.isColumnTypeCheckbox()) {
                String program = column.getSettings().getProgram();
                String method = column.getSettings().getFunction();
                
                if (program == null && programColumn) {
                    logger.error("No program defined for column [table=" +
                            column.getTable().getDisplayName() + ", column=" + column.getName() + "]");
                }
                if (method == null && programColumn) {
                    logger.error("No function defined for column [table=" +
                            column.getTable().getDisplayName() + ", column=" + column.getName() + "]");
                }
                if (program != null && method != null) {
                    return new JPOName(program, method);
                }
            }
            else if (settings.isColumnTypeImage()) {
                // Image columns map to a fixed program and method whenever they are reached; the
                // application check only adds a warning.
                if (!AppInfo.isInstalled(COMMON_COMPONENTS)) {
                    logger.warn("Common Components from MatrixOne has not been installed. " +
                                "Image column may not work as expected.");
                }
                return new JPOName("emxImageManager", "getImageURLs");
            }
        }
        // Any other column type, or no column type at all, yields null, so no program is attached.
        return null;
    }
    
    /**
     * For attribute Weight this builds attribute[Weight].rule; a blank name gives null.
     */
    private static String getRuleSelect(String attribute)
    {
        if (StringUtils.isOnlyWhitespaceOrEmpty(attribute)) {
            return null;
        }
        
        return new StringBuilder(16 + attribute.length())
        .append("attribute[").append(attribute)
        .append("].rule")
        .toString();
    }
    
    /**
     * Looks up the local attribute named by the last attribute[...] in the expression, on the
     * row's actual object or relationship type. It returns that attribute together with the
     * expression rewritten to use the attribute's real name. It returns null when the expression
     * is blank, has no attribute[ with a closing bracket, the owner type is unknown, no local
     * attribute exists, or the lookup throws.
     */
    private static Object[] getLocalAttributeInfo(Column column, EvaluatedData data)
    {
        String expression = column.getExpression();
        if (StringUtils.isOnlyWhitespaceOrEmpty(expression)) {
            return null;
        }
        
        int i = expression.lastIndexOf("attribute[");
        int j = -1;
        
        if (i == -1) {
            return null;
        }
        
        // The first ] after the last attribute[ ends the attribute name.
        j = expression.indexOf(']', i);
        if (j == -1) {
            return null;
        }
        
        // The owner is the row's actual type, not the column's declared one, so the same column
        // can resolve to different local attributes per row.
        String owner = column.usesBusinessObject() ? data.getObjectType() : data.getRelationshipType();
        if (owner == null) {
            return null;
        }
        
        AttributeInfo.OwnerKind ownerKind = column.usesBusinessObject() ? AttributeInfo.OwnerKind.TYPE
                : AttributeInfo.OwnerKind.RELATIONSHIP;
        String attributeName = expression.substring(i + "attribute[".length(), j);
        try {
            AttributeInfo ai = AttributeInfo.getLocalAttribute(owner, ownerKind, attributeName);
            
            if (ai == null) {
                return null;
            }
            
            StringBuilder ret = new StringBuilder(expression.length());
            // Only the name between the brackets changes; the prefix up to attribute[ and the
            // suffix from ] are kept. If Cost resolves to a local attribute named Cost_1,
            // attribute[Cost].value becomes attribute[Cost_1].value.
            ret.append(expression.substring(0, i + "attribute[".length()));
            ret.append(ai.getName());
            ret.append(expression.substring(j));
            
            return new Object[] {
                    ai,
                    ret.toString()
            };
        }
        catch (TVCException e) {
            logger.error(e, e);
        }
        
        return null;
    }
}
