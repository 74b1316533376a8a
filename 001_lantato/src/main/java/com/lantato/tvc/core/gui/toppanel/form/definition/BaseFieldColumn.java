/*
 * Adapts a form field definition to the table Column interface for one locale, so table evaluation
 * and rendering code can work on form fields. The constructor copies the field's settings,
 * resolves macros in its expression, derives the attribute name and info, and chooses the label
 * source. Handlers and the renderer are fetched from the field on each call. Table features that
 * forms lack return fixed values. Range values are loaded lazily by updateRangeValues, which
 * shares its lock with getRangeValues.
 */
package com.lantato.tvc.core.gui.toppanel.form.definition;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.SelectUtils;
import com.lantato.tvc.core.db.aef.env.Environment;
import com.lantato.tvc.core.db.aef.macro.SelectExpressionMacroResolver;
import com.lantato.tvc.core.db.model.AttributeInfo;
import com.lantato.tvc.core.db.table.evaluator.DataHandler;
import com.lantato.tvc.core.gui.table.Column;
import com.lantato.tvc.core.gui.table.ColumnSettings;
import com.lantato.tvc.core.gui.table.RangeHandler;
import com.lantato.tvc.core.gui.table.RangeValue;
import com.lantato.tvc.core.gui.table.SortType;
import com.lantato.tvc.core.gui.table.Table;
import com.lantato.tvc.core.gui.table.impl.ColumnLocalizationHelper;
import com.lantato.tvc.core.gui.table.impl.ColumnSettingsImpl;
import com.lantato.tvc.core.gui.table.render.CellRenderer;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.core.util.i18n.ApplicationMultilingualText;
import com.lantato.tvc.log4j.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class BaseFieldColumn implements FieldColumn {

    private static final Logger logger = Logger.getLogger(BaseFieldColumn.class);

    /**
     * Column-level settings, filled from the field's settings in the constructor and adjusted
     * there for owner expressions.
     */
    private final ColumnSettingsImpl settings = new ColumnSettingsImpl();
    private final BaseField field;
    
    private String expression;
    private final Locale locale;
    private String attribute;
    private AttributeInfo attributeInfo;
    /**
     * Starts true and is cleared by the first successful updateRangeValues, so the range list is
     * built at most once per column.
     */
    private boolean loadRangeValues = true;
    
    private final List<RangeValue> rangeValues = new ArrayList<RangeValue>();
    private final ApplicationMultilingualText label;


    public BaseFieldColumn(BaseField field, Locale locale) {

        this.field = field;
        this.locale = locale;

        settings.getSettings().putAll(field.getSettings());
        expression = field.getExpression();
        if (expression != null) {
            // The stored expression is the trimmed, macro-resolved one, so getExpression returns
            // it rather than the field's raw text.
            expression = SelectExpressionMacroResolver.parse(expression.trim());
            // An expression of exactly "owner" gets the "user" format.
            if ("owner".equals(expression)) {
                settings.setFormat("user");
            }
            // Null for expressions that are not an attribute select; attributeInfo then stays null
            // too.
            this.attribute = SelectUtils.parseAttributeName(expression);
            if (attribute != null) {
                try {
                    this.attributeInfo = AttributeInfo.getInstance(this.attribute);
                } catch (TVCException e) {
                    logger.error("Could not get attribute information: " + attribute, e);
                }
            }
        }
        // A blank field label with known attribute info uses the attribute name as the label
        // source. In every other case the field's own label text is used with the registered suite
        // from the settings.
        if (StringUtils.isOnlyWhitespaceOrEmpty(field.getLabel())) {
            if (attributeInfo != null) {
                label = new ApplicationMultilingualText(attributeInfo.getName());
            } else {
                label = new ApplicationMultilingualText(settings.getRegisteredSuite(), field.getLabelText());
            }
        }
        else {
            label = new ApplicationMultilingualText(settings.getRegisteredSuite(), field.getLabelText());
        }
    }


    /**
     * {@inheritDoc}
     */
    public FieldDef getField() {

        return field;
    }


    /**
     * {@inheritDoc}
     */
    public String getAlt() {
        return getLabel();
    }


    /**
     * {@inheritDoc}
     */
    public String getAttribute() {
        return attribute;
    }


    /**
     * {@inheritDoc}
     */
    public AttributeInfo getAttributeInfo() {
        return attributeInfo;
    }


    /**
     * {@inheritDoc}
     */
    public int getAttributeType() {

        AttributeInfo info = getAttributeInfo();
        if (info != null) {
            return info.getType();
        }
        // Returned when no attribute info was found.
        return 0;
    }


    /**
     * {@inheritDoc}
     */
    public CellRenderer getCellRenderer(Class<? extends CellRenderer> type) {
        
        // The requested renderer type is ignored; the field's renderer is used for every type.
        return field.getFieldCellRenderer();
    }


    /**
     * {@inheritDoc}
     */
    public DataHandler getDataHandler() {

        return field.getDataHandler();
    }


    /**
     * {@inheritDoc}
     */
    public String getDescription() {
        return getLabel();
    }


    /**
     * {@inheritDoc}
     */
    public String getExpression() {

        return expression;
    }


    /**
     * {@inheritDoc}
     */
    public String getGroupHeader() {

        return null;
    }


    /**
     * {@inheritDoc}
     */
    public String getGroupHeaderBGColor() {

        return null;
    }


    /**
     * {@inheritDoc}
     */
    public String getHref() {

        return field.getHref();
    }


    /**
     * Get label.
     *
     * @return multilingual label text.
     */
    public String getLabel() {

        // Resolved in this column's locale on each call, not cached.
        return label.getText(locale);
    }


    /**
     * {@inheritDoc}
     */
    public Locale getLocale() {

        return locale;
    }


    /**
     * {@inheritDoc}
     */
    public Column.Localizer getLocalizer() {

        return ColumnLocalizationHelper.findLocalizer(this);
    }


    /**
     * {@inheritDoc}
     */
    public String getName() {

        return null;
    }


    /**
     * {@inheritDoc}
     */
    public RangeHandler getRangeHandler() {

        return field.getRangeHandler();
    }


    /**
     * {@inheritDoc}
     */
    public String getRangeHref() {

        return null;
    }


    /**
     * {@inheritDoc}
     */
    public synchronized List<RangeValue> getRangeValues() {

        return rangeValues;
    }


    /**
     * {@inheritDoc}
     */
    public ColumnSettings getSettings() {
        return settings;
    }


    /**
     * {@inheritDoc}
     */
    public SortType getSortType() {

        // Every form field sorts as a string, whatever its attribute type.
        return SortType.STRING;
    }


    /**
     * Get Table.
     *
     * @return always null, a form field has no table
     */
    public Table getTable() {

        return null;
    }


    /**
     * {@inheritDoc}
     */
    public String getUpdateURL() {

        return null;
    }


    /**
     * {@inheritDoc}
     */
    public boolean hasEditAccess() {

        return field.isEditable();
    }


    /**
     * {@inheritDoc}
     */
    public boolean isAttributeExpression() {
        return getAttribute() != null;
    }


    /**
     * {@inheritDoc}
     */
    public boolean isFixed() {

        //
        // Column fixing not supported for forms
        //
        return false;
    }


    /**
     * {@inheritDoc}
     */
    public boolean isMultiline() {

        AttributeInfo info = getAttributeInfo();
        if (info != null) {
            return info.isMultiline();
        }
        String expression = getExpression();
        if (expression != null) {
            // Used only without attribute info; an expression such as "description" or one ending
            // in it counts as multiline.
            return expression.endsWith("description");
        }
        return false;
    }


    /**
     * {@inheritDoc}
     */
    public boolean isVisible() {

        //
        // Visible/hidden column not supported for forms
        //
        return true;
    }


    /**
     * {@inheritDoc}
     */
    public void setFixed(boolean fixed) {
        // Column fixing not supported for forms.
    }


    /**
     * {@inheritDoc}
     */
    public void setVisible(boolean visible) {
        // Visible/hidden column not supported for forms.
    }


    /**
     * {@inheritDoc}
     */
    public synchronized void updateRangeValues() throws TVCException {

        // Only the first call loads values; later calls keep the existing list.
        if (loadRangeValues == true) {

            // Cleared first so a retry after an exception does not keep a partial list.
            rangeValues.clear();
            RangeHandler handler = getRangeHandler();
            if (handler != null) {
                
                
                long begin = System.currentTimeMillis();
                
                List<RangeValue> _rangeValues = handler.getRangeValues(new Environment(locale), this);
                // A null result from the handler leaves the list empty.
                if (_rangeValues != null) {
                    rangeValues.addAll(_rangeValues);
                    // Sorting uses RangeValue's natural ordering and only happens when the column
                    // setting asks for it.
                    if (getSettings().isSortRangeValues()) {
                        Collections.sort(rangeValues);
                    }
                }
                
                if(logger.isDebugEnabled()) {
                    long time = System.currentTimeMillis() - begin;
                    // Calls that finish in under a millisecond are not logged.
                    if(time > 0) {
                        logger.debug("Called range handler on field: " + getLabel() + " (time=" + time + " millisec");
                    }
                }
            }
            // Set even when the handler is null or returned nothing, so there is no reload. An
            // exception from the handler skips this line, so the next call tries again.
            loadRangeValues = false;
        }
    }


    /**
     * {@inheritDoc}
     */
    public boolean usesBusinessObject() {

        return true;
    }


    /**
     * {@inheritDoc}
     */
    public boolean usesRelationship() {

        return false;
    }
}
