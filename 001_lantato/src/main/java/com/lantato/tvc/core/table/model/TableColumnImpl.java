/*
 * Presents one column of a TableColumnModel as a Column, identified by its index into that model.
 * Most per-column values are read from the model on each call using the current index. Visibility,
 * fixed state and sort mode/order are kept in fields instead, and the last three are seeded from
 * the model when the column is built. Settings come from the model when it implements
 * TableColumnSettingsProvider and returns non-null for the index; otherwise the nested
 * InlineSettings derives defaults from the model. Features tied to business objects,
 * relationships, expressions and attributes are reported as absent.
 */
package com.lantato.tvc.core.table.model;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.aef.env.Environment;
import com.lantato.tvc.core.db.aef.settings.Settings;
import com.lantato.tvc.core.db.model.AttributeInfo;
import com.lantato.tvc.core.db.table.evaluator.DataHandler;
import com.lantato.tvc.core.gui.table.Column;
import com.lantato.tvc.core.gui.table.ColumnSettings;
import com.lantato.tvc.core.gui.table.RangeHandler;
import com.lantato.tvc.core.gui.table.RangeValue;
import com.lantato.tvc.core.gui.table.SortType;
import com.lantato.tvc.core.gui.table.Table;
import com.lantato.tvc.core.gui.table.render.CellRenderer;
import com.lantato.tvc.core.util.IteratorUtils2;
import com.lantato.tvc.core.util.StringUtils;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class TableColumnImpl implements Column {

    private final TableColumnModel model;
    private final Table table;
    private final ColumnSettings settings;
    /**
     * Model position used by every delegating getter; TableColumnImplList changes it through
     * setColumnIndex when columns before this one are inserted or removed.
     */
    private int columnIndex;
    /**
     * Starts true; the model is never asked about visibility.
     */
    private boolean visible;
    /**
     * Starts as whether the index was below the model's fixed column count at construction;
     * setFixed changes only this field, not the model.
     */
    private boolean fixed;
    /**
     * Sort mode and order start as the model's values at construction and are replaced only by
     * setSortMode.
     */
    private int sortMode;
    private int sortOrder;

    public TableColumnImpl(final TableColumnModel model,
                           final Table table,
                           final int columnIndex) {
        // The model is required up front; the table is stored without a check and only handed back
        // by getTable.
        if (model == null) {
            throw new NullPointerException();
        }
        this.model = model;
        this.table = table;
        this.visible = true;
        // Example: with a fixed column count of 2, indices 0 and 1 start fixed and index 2 does
        // not.
        this.fixed = columnIndex < model.getFixedColumnCount();
        this.columnIndex = columnIndex;
        this.sortOrder = model.getSortOrder(columnIndex);
        this.sortMode = model.getSortMode(columnIndex);
        ColumnSettings settings = null;
        // A provider model's settings take precedence, and a null result falls through to
        // InlineSettings, so settings is never null. Either way the object is chosen once, for the
        // index at construction.
        if (model instanceof TableColumnSettingsProvider) {
            settings = ((TableColumnSettingsProvider) model).getSettings(columnIndex);
        }
        if (settings == null) {
            settings = new InlineSettings(model, columnIndex);
        }
        this.settings = settings;
    }

    /**
     * Only changes which model index later calls read. The fixed and sort fields are not
     * refreshed, and a settings object keeps the index it was built for.
     */
    public void setColumnIndex(final int columnIndex) {
        this.columnIndex = columnIndex;
    }

    public int getColumnIndex() {
        return columnIndex;
    }

    public int getSortMode() {
        return sortMode;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    /**
     * Sets both values together without touching the model; TableColumnImplList uses it to carry
     * sort state into a rebuilt column.
     */
    public void setSortMode(int mode, int order) {
        this.sortMode = mode;
        this.sortOrder = order;
    }

    /**
     * Link, edit access, type and multiline flags are asked of the model with the current index,
     * so they follow any reindexing.
     */
    @Override
    public String getHref() {
        return model.getColumnHref(columnIndex);
    }

    /**
     * The constant false and null answers below report that this column has no business object,
     * relationship, expression or attribute behind it.
     */
    @Override
    public boolean usesBusinessObject() {
        return false;
    }

    @Override
    public boolean usesRelationship() {
        return false;
    }

    @Override
    public String getExpression() {
        return null;
    }

    @Override
    public boolean isAttributeExpression() {
        return false;
    }

    @Override
    public boolean hasEditAccess() {
        return model.isColumnEditable(columnIndex);
    }

    @Override
    public String getAttribute() {
        return null;
    }

    @Override
    public AttributeInfo getAttributeInfo() {
        return null;
    }

    @Override
    public int getAttributeType() {
        return model.getColumnType(columnIndex);
    }

    @Override
    public boolean isVisible() {
        return visible;
    }

    @Override
    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    @Override
    public boolean isFixed() {
        return fixed;
    }

    @Override
    public void setFixed(boolean fixed) {
        this.fixed = fixed;
    }

    @Override
    public String getName() {
        String name = model.getColumnName(columnIndex);
        // Blank names fall back to a generated one: index 3 with an all-space name yields col-3.
        // getLabel returns the model's name without this fallback.
        if (StringUtils.isOnlyWhitespaceOrEmpty(name)) {
            name = "col-" + columnIndex;
        }
        return name;
    }

    @Override
    public String getRangeHref() {
        return null;
    }

    @Override
    public String getUpdateURL() {
        return null;
    }

    /**
     * Always natural ordering; the model's getColumnComparator is not consulted here.
     */
    @Override
    public SortType getSortType() {
        return SortType.NATURAL;
    }

    @Override
    public List<RangeValue> getRangeValues() {
        // Calls the handler with no environment. If a handler throws TVCException, the column
        // reports an empty list instead of propagating it.
        try {
            return getRangeHandler().getRangeValues(null, this);
        }
        catch (TVCException e) {
            return Collections.emptyList();
        }
    }

    @Override
    public boolean isMultiline() {
        return model.isColumnMultiline(columnIndex);
    }

    @Override
    public Table getTable() {
        return table;
    }

    /**
     * The locale is the model's, shared by all of its columns.
     */
    @Override
    public Locale getLocale() {
        return model.getLocale();
    }

    /**
     * Nothing to refresh: the range handler asks the model for its list on every getRangeValues
     * call and caches nothing.
     */
    @Override
    public void updateRangeValues() throws TVCException {
    }

    @Override
    public Localizer getLocalizer() {
        return null;
    }

    @Override
    public DataHandler getDataHandler() {
        return null;
    }

    /**
     * Same object on every call, chosen once in the constructor.
     */
    @Override
    public ColumnSettings getSettings() {
        return settings;
    }

    /**
     * A blank model name stays blank here, unlike getName, which substitutes col-N.
     */
    @Override
    public String getLabel() {
        return model.getColumnName(columnIndex);
    }

    @Override
    public String getAlt() {
        return null;
    }

    /**
     * Group header and its background colour come from the model for the current index, while
     * InlineSettings.getGroupHeader returns null.
     */
    @Override
    public String getGroupHeader() {
        return model.getGroupHeader(columnIndex);
    }

    @Override
    public String getGroupHeaderBGColor() {
        return model.getGroupHeaderBGColor(columnIndex);
    }

    @Override
    public String getDescription() {
        return null;
    }

    /**
     * The requested renderer type is ignored; the model's renderer for the current index is
     * returned.
     */
    @Override
    public CellRenderer getCellRenderer(Class<? extends CellRenderer> type) {
        return model.getCellRenderer(getColumnIndex());
    }

    /**
     * Returns the single handler created with this column.
     */
    @Override
    public RangeHandler getRangeHandler() {
        return rangeHandler;
    }

    /**
     * Reads columnIndex from the enclosing column at call time, so it follows setColumnIndex; the
     * env and column arguments are ignored. A null list from the model becomes an empty list, so
     * this handler never returns null.
     */
    private final RangeHandler rangeHandler = new RangeHandler() {
        @Override
        public List<RangeValue> getRangeValues(Environment env,
                                               Column column) throws TVCException {
            List<RangeValue> l = model.getColumnRangeValues(columnIndex);
            if (l == null) {
                l = Collections.emptyList();
            }
            return l;
        }
    };

    /**
     * Fallback settings that answer from the model where it has a matching per-column value and
     * return fixed defaults otherwise. Every model lookup uses the index passed to the
     * constructor.
     */
    private static class InlineSettings implements ColumnSettings {

        @SuppressWarnings("hiding")
        private static final long serialVersionUID = 1L;

        private final TableColumnModel model;
        private final int columnIndex;

        private InlineSettings(final TableColumnModel model, final int columnIndex) {
            this.model = model;
            this.columnIndex = columnIndex;
        }

        /**
         * No named settings are stored, so the map form is empty.
         */
        @Override
        public Map<String, Object> toMap() {
            return Collections.emptyMap();
        }

        @Override
        public String getAccessExpression() {
            return null;
        }

        @Override
        public String getAccessFunction() {
            return null;
        }

        @Override
        public String getAccessMask() {
            return null;
        }

        @Override
        public String getAccessProgram() {
            return null;
        }

        @Override
        public String getAdminType() {
            return null;
        }

        @Override
        public boolean getAllowMultipleEdit() {
            return false;
        }

        /**
         * HTML columns disallow show-more; every other column allows it.
         */
        @Override
        public boolean getAllowShowMore() {
            if (model.isColumnHTML(columnIndex)) {
                return false;
            }
            return true;
        }

        @Override
        public String getAlternateOIDExpression() {
            return null;
        }

        @Override
        public String getAlternateTypeExpression() {
            return null;
        }

        @Override
        public boolean getCheckFromAccess() {
            return false;
        }

        @Override
        public boolean getCheckToAccess() {
            return false;
        }

        @Override
        public String getColumnIcon() {
            return null;
        }

        @Override
        public int getColumns() {
            return 50;
        }

        /**
         * The only column type produced here is programHTMLOutput, for HTML columns. All other
         * columns report null, which isColumnTypeUndefined treats as undefined.
         */
        @Override
        public String getColumnType() {
            if (model.isColumnHTML(columnIndex)) {
                return "programHTMLOutput";
            }
            return null;
        }

        @Override
        public int getColumnWidth() {
            return -1;
        }

        @Override
        public String getDataHandlerClass() {
            return null;
        }

        @Override
        public String getDescription() {
            return null;
        }

        @Override
        public String getEditableExpression() {
            return null;
        }

        @Override
        public String getEditableFunction() {
            return null;
        }

        @Override
        public String getEditableMask() {
            return null;
        }

        @Override
        public String getEditableProgram() {
            return null;
        }

        @Override
        public boolean getFilter() {
            return true;
        }

        @Override
        public String getFormat() {
            return model.getFormat(columnIndex);
        }

        @Override
        public String getFunction() {
            return null;
        }

        @Override
        public String getIconClass() {
            return null;
        }

        @Override
        public String getInputType() {
            return null;
        }

        @Override
        public boolean getNoWrap() {
            return model.getNoWrap(columnIndex);
        }

        @Override
        public boolean getPopupModal() {
            return model.getColumnPopupModal(columnIndex);
        }

        /**
         * Output is preserved exactly when the model marks the column as HTML, which matches
         * getColumnType.
         */
        @Override
        public boolean getPreserveOutput() {
            return model.isColumnHTML(columnIndex);
        }

        @Override
        public String getProgram() {
            return null;
        }

        @Override
        public String getRangeFunction() {
            return null;
        }

        @Override
        public String getRangeProgram() {
            return null;
        }

        @Override
        public String getRangeHandlerClass() {
            return null;
        }

        @Override
        public String getRegisteredSuite() {
            return null;
        }

        @Override
        public int getRows() {
            return 5;
        }

        @Override
        public boolean getShowAlternateIcon() {
            return false;
        }

        @Override
        public boolean getShowObjectImage() {
            return false;
        }

        @Override
        public boolean getShowTypeIcon() {
            return false;
        }

        @Override
        public boolean getSortable() {
            return true;
        }

        @Override
        public String getSortComparator() {
            return null;
        }

        /**
         * Maps the model's sort mode as read now, not the column's own field: 0 gives none, 1
         * gives ascending, 2 gives descending, and any other value gives null.
         */
        @Override
        public String getSortDirection() {
            switch (model.getSortMode(columnIndex)) {
                case 0:
                    return "none";
                case 1:
                    return "ascending";
                case 2:
                    return "descending";
                default:
                    return null;
            }
        }

        /**
         * Like getSortDirection, this reads the model on each call, so it can differ from
         * TableColumnImpl.getSortOrder after setSortMode.
         */
        @Override
        public int getSortOrder() {
            return model.getSortOrder(columnIndex);
        }

        /**
         * Target location, window height and width, and popup modality are the model's values for
         * the index, with no default applied.
         */
        @Override
        public String getTargetLocation() {
            return model.getColumnTargetLocation(columnIndex);
        }

        @Override
        public String getTextAlign() {
            return null;
        }

        @Override
        public boolean getTranslate() {
            return false;
        }

        @Override
        public String getUpdateFunction() {
            return null;
        }

        @Override
        public String getUpdateProgram() {
            return null;
        }

        @Override
        public boolean getUseRule() {
            return false;
        }

        @Override
        public int getWindowHeight() {
            return model.getColumnWindowHeight(columnIndex);
        }

        @Override
        public int getWindowWidth() {
            return model.getColumnWindowWidth(columnIndex);
        }

        /**
         * Visible in every mode and never hidden; TableColumnImpl tracks visibility in its own
         * field instead.
         */
        @Override
        public boolean getVisibleInEditMode() {
            return true;
        }

        @Override
        public boolean getVisibleInFlatMode() {
            return true;
        }

        @Override
        public boolean getVisibleInReadMode() {
            return true;
        }

        @Override
        public boolean getVisibleInStructureMode() {
            return true;
        }

        @Override
        public boolean getVisibleInStructureModificationMode() {
            return true;
        }

        @Override
        public boolean isEditable() {
            return model.isColumnEditable(columnIndex);
        }

        /**
         * Recomputed from the model's fixed column count on each call, independent of
         * TableColumnImpl.setFixed. Example: with count 2, index 1 is fixed and index 2 is not.
         */
        @Override
        public boolean isFixed() {
            return columnIndex < model.getFixedColumnCount();
        }

        /**
         * Inverts the model's wrap flag, so a model that wraps the header gives false.
         */
        @Override
        public boolean isHeaderNoWrap() {
            return !model.getWrapHeader(columnIndex);
        }

        @Override
        public boolean isHidden() {
            return false;
        }

        @Override
        public String getDisplaySeparator() {
            return null;
        }

        @Override
        public int getTextLength() {
            return 100;
        }

        @Override
        public boolean isExcludeFromReport() {
            return false;
        }

        @Override
        public String getExcelDataFormat() {
            return null;
        }

        /**
         * Null here even though TableColumnImpl.getGroupHeader reads a header from the model.
         */
        @Override
        public String getGroupHeader() {
            return null;
        }

        @Override
        public int getHeaderRotationAngle() {
            return 0;
        }

        @Override
        public String getRotatedHeaderFont() {
            return null;
        }

        @Override
        public String getSortType() {
            return null;
        }

        @Override
        public boolean isVisible() {
            return true;
        }

        @Override
        public String getCellRendererClass() {
            return null;
        }

        @Override
        public boolean getAllowedInCharts() {
            return true;
        }

        @Override
        public String getCardTitle() {
            return null;
        }

        @Override
        public int getCardWidth() {
            return 250;
        }

        @Override
        public String getCardID() {
            return "new";
        }

        @Override
        public String getCardLoadScript() {
            return null;
        }

        @Override
        public boolean getCardReloadable() {
            return true;
        }

        @Override
        public boolean isGroupable() {
            return true;
        }

        @Override
        public boolean isPrintable() {
            return true;
        }

        /**
         * Cell editable and showable expressions are the defaults from Settings rather than values
         * from the model.
         */
        @Override
        public String getCellEditableExpression() {
            return Settings.SETTING_CELLEDITABLEEXPRESSION_DEFAULT;
        }

        @Override
        public String getCellShowableExpression() {
            return Settings.SETTING_CELLSHOWABLEEXPRESSION_DEFAULT;
        }

        @Override
        public boolean isSearchable() {
            return true;
        }

        @Override
        public boolean isLinkTypeIcon() {
            return true;
        }

        @Override
        public String getImageSize() {
            return "format_mxSmallImage";
        }

        /**
         * Case-insensitive, null-aware match against getColumnType. A null argument matches only
         * an undefined type, and a non-null argument never matches an undefined type. For an HTML
         * column, isColumnType("PROGRAMHTMLOUTPUT") is true.
         */
        @Override
        public boolean isColumnType(String columnType) {
            String s = getColumnType();
            if (columnType == null) {
                return s == null;
            }
            else {
                if (s == null) {
                    return false;
                }
                return columnType.equalsIgnoreCase(s);
            }
        }

        /**
         * getColumnType yields only programHTMLOutput or null. The checkbox, file, icon, image,
         * program and separator checks below are therefore always false for these settings.
         */
        @Override
        public boolean isColumnTypeCheckbox() {
            return isColumnType("checkbox");
        }

        @Override
        public boolean isColumnTypeFile() {
            return isColumnType("file");
        }

        @Override
        public boolean isColumnTypeIcon() {
            return isColumnType("icon");
        }

        @Override
        public boolean isColumnTypeImage() {
            return isColumnType("image");
        }

        @Override
        public boolean isColumnTypeProgram() {
            return isColumnType("program");
        }

        @Override
        public boolean isColumnTypeProgramHTMLOutput() {
            return isColumnType("programHTMLOutput");
        }

        @Override
        public boolean isColumnTypeSeparator() {
            return isColumnType("separator");
        }

        @Override
        public boolean isColumnTypeUndefined() {
            return isColumnType(null);
        }

        @Override
        public boolean isRequired() {
            return false;
        }

        @Override
        public boolean isLocked() {
            return false;
        }

        @Override
        public boolean getNoWrapOnPrint() {
            return false;
        }

        @Override
        public boolean isNoWrapOnExport() {
            return false;
        }

        @Override
        public boolean isHeaderNoWrapOnExport() {
            return false;
        }

        @Override
        public boolean isHeaderNoWrapOnPrint() {
            return false;
        }

        @Override
        public boolean isAlwaysVisible() {
            return false;
        }

        /**
         * Display-format checks compare the model's display format case-insensitively, so a model
         * value of icon with link satisfies isDisplayFormatIconWithLink.
         */
        @Override
        public boolean isDisplayFormatIcon() {
            return isDisplayFormat("Icon");
        }

        @Override
        public boolean isDisplayFormatIconWithLink() {
            return isDisplayFormat("Icon With Link");
        }

        @Override
        public boolean isDisplayFormatLink() {
            return isDisplayFormat("Link");
        }

        /**
         * Same null rules as isColumnType: a null model value matches only a null argument, and a
         * null argument never matches a set value.
         */
        @Override
        public boolean isDisplayFormat(String displayFormat) {
            String s = getDisplayFormat();
            if (s == null) {
                return displayFormat == null;
            }
            else {
                if (displayFormat == null) {
                    return false;
                }
                return s.equalsIgnoreCase(displayFormat);
            }
        }

        @Override
        public String getDisplayFormat() {
            return model.getDisplayFormat(columnIndex);
        }

        /**
         * Compares getFormat, the model's format for the index, under the same null and case
         * rules; isFormatUndefined below is equivalent to isFormat(null).
         */
        @Override
        public boolean isFormat(String format) {
            String s = getFormat();
            if (s == null) {
                return format == null;
            }
            else {
                if (format == null) {
                    return false;
                }
                return s.equalsIgnoreCase(format);
            }
        }

        @Override
        public boolean isFormatBoolean() {
            return isFormat("boolean");
        }

        @Override
        public boolean isFormatDate() {
            return isFormat("date");
        }

        @Override
        public boolean isFormatEmail() {
            return isFormat("email");
        }

        @Override
        public boolean isFormatInteger() {
            return isFormat("integer");
        }

        @Override
        public boolean isFormatReal() {
            return isFormat("real");
        }

        @Override
        public boolean isFormatString() {
            return isFormat("string");
        }

        @Override
        public boolean isFormatUser() {
            return isFormat("user");
        }

        @Override
        public boolean isFormatUndefined() {
            return getFormat() == null;
        }

        /**
         * No aggregate calculations are configured: every calculate flag is false and the group
         * calculation is an empty string.
         */
        @Override
        public boolean isCalculateAverage() {
            return false;
        }

        @Override
        public boolean isCalculateMaximum() {
            return false;
        }

        @Override
        public boolean isCalculateMedian() {
            return false;
        }

        @Override
        public boolean isCalculateMinimum() {
            return false;
        }

        @Override
        public boolean isCalculateStandardDeviation() {
            return false;
        }

        @Override
        public boolean isCalculateSum() {
            return false;
        }

        @Override
        public String getGroupCalculation() {
            return "";
        }

        @Override
        public int getCalculationDecimalPrecision() {
            return -1;
        }

        @Override
        public boolean isSortRangeValues() {
            return true;
        }

        @Override
        public boolean isGroupHeaderHTML() {
            return false;
        }

        /**
         * Returns false for separator, icon and image types. getColumnType never returns those
         * here, so the result is always true.
         */
        @Override
        public boolean isResizable() {
            if (isColumnTypeSeparator()
                || isColumnTypeIcon()
                || isColumnTypeImage()) {
                return false;
            }
            else {
                return true;
            }
        }

        @Override
        public boolean isMatchRangeOnObjectId() {
            return false;
        }

        @Override
        public boolean isMatchRangeOnRelId() {
            return false;
        }

        @Override
        public boolean isRenderAsRowAction() {
            return false;
        }

        /**
         * Lookups by name find nothing, and each overload returns the supplied default unchanged;
         * for example, getSetting(name, 10) returns 10.
         */
        @Override
        public boolean hasSetting(String name) {
            return false;
        }

        @Override
        public String getSetting(String name) {
            return null;
        }

        @Override
        public String getSetting(String name, String defaultValue) {
            return defaultValue;
        }

        @Override
        public int getSetting(String name, int defaultValue) {
            return defaultValue;
        }

        @Override
        public boolean getSetting(String name, boolean defaultValue) {
            return defaultValue;
        }

        @Override
        public Iterator<String> getSettingNames() {
            return IteratorUtils2.emptyIterator();
        }

        @Override
        public String getDecimalFormat() {
            return null;
        }

        @Override
        public int getDecimalFormatScale() {
            return 0;
        }

        @Override
        public String getStyleCell() {
            return null;
        }

        @Override
        public String getStyleHeader() {
            return null;
        }

        @Override
        public String getStyleCalculation() {
            return null;
        }

        @Override
        public String getStyleCellValue() {
            return null;
        }

        @Override
        public boolean isNavigationColumnEnabled() {
            return true;
        }

        @Override
        public boolean isLocalAttribute() {
            return false;
        }

        @Override
        public boolean isInCellEdit() {
            return true;
        }

        /**
         * Finder and auto-complete support is off, with no classes, labels, operators or handlers
         * configured.
         */
        @Override
        public boolean isFinderEnabled() {
            return false;
        }

        @Override
        public String getFinderFieldClass() {
            return null;
        }

        @Override
        public String getFinderRendererClass() {
            return null;
        }

        @Override
        public String getFinderType() {
            return null;
        }

        @Override
        public String getFinderOperator() {
            return null;
        }

        @Override
        public String getFinderLabel() {
            return null;
        }

        @Override
        public String getFinderTooltip() {
            return null;
        }

        @Override
        public int getFinderOrder() {
            return 0;
        }

        @Override
        public boolean isAutoComplete() {
            return false;
        }

        @Override
        public String getAutoCompleteHandler() {
            return null;
        }

        @Override
        public String getAutoCompleteSettings() {
            return null;
        }

        @Override
        public boolean getUseTransactionOnEdit() {
            return false;
        }

        @Override
        public boolean isDefaultSearchColumn() {
            return false;
        }

    }

}
