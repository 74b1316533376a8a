package com.lantato.tvc.core.gui.toppanel.form.definition;

import com.lantato.tvc.core.db.access.AccessDef;
import com.lantato.tvc.core.db.table.evaluator.DataHandler;
import com.lantato.tvc.core.db.table.evaluator.DefaultDataHandler;
import com.lantato.tvc.core.gui.table.Column;
import com.lantato.tvc.core.gui.table.RangeHandler;
import com.lantato.tvc.core.gui.table.impl.DefaultRangeHandler;
import com.lantato.tvc.core.gui.toppanel.form.render.DefaultFieldCellRenderer;
import com.lantato.tvc.core.gui.toppanel.form.render.FieldCellRenderer;
import com.lantato.tvc.core.util.cache.Cache;
import com.lantato.tvc.core.util.cache.loader.ObjectInstantiator;
import com.lantato.tvc.core.util.i18n.MultilingualText;
import com.lantato.tvc.core.util.i18n.SimpleMultilingualText;
import com.lantato.tvc.log4j.Logger;

import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * A form field definition that is mutable while being built and read-only once init has run.
 */
public class BaseField implements FieldDef {

    private static final Logger logger = Logger.getLogger(BaseField.class);

    /**
     * Handler and renderer instances come from a shared cache keyed by class name, so one instance
     * serves every field naming that class.
     */
    private static final Cache INSTANCE_CACHE = Cache.newCache(new ObjectInstantiator());

    private String expression;
    private String href;

    private String dataHandlerClass;
    private String rangeHandlerClass;
    private String fieldCellRendererClass;
    private boolean editable;
    
    private boolean autoComplete;
    private String autoCompleteHandler;
    private String autoCompleteSettings;

    private final AccessDef accessDef = new AccessDef();
    private final SimpleMultilingualText label = new SimpleMultilingualText();
    private final Map<String, String> settings = new HashMap<String, String>();


    private boolean readOnly;


    /**
     * {@inheritDoc}
     */
    public AccessDef getAccessDef() {
        return accessDef;
    }


    /**
     * Get multilingual label text.
     *
     * @return multilingual label text
     */
    public MultilingualText getLabelText() {
        return label;
    }


    /**
     * {@inheritDoc}
     */
    public String getLabel() {

        return label.getText();
    }


    /**
     * {@inheritDoc}
     */
    public String getLabel(Locale locale) {

        return label.getText(locale);
    }


    /**
     * Set default label text.
     *
     * @param label text
     */
    public void setLabel(String label) {

        // Every setter goes through ensureWriteable, so calling any of them after init throws
        // IllegalStateException.
        ensureWriteable().label.setDefaultText(label);
    }


    /**
     * Set label text for specified locale.
     *
     * @param label text
     * @param locale locale
     */
    public void setLabel(String label, Locale locale) {

        ensureWriteable().label.addText(label, locale);
    }


    /**
     * Get DataHandler class.
     *
     * @return DataHandler class
     */
    public String getDataHandlerClass() {

        return dataHandlerClass;
    }


    /**
     * Set DataHandler class.
     *
     * @param dataHandlerClass the DataHandler class to set
     */
    public void setDataHandlerClass(String dataHandlerClass) {

        ensureWriteable().dataHandlerClass = dataHandlerClass;
    }


    /**
     * Get RangeHandler class.
     *
     * @return the RangeHandler class
     */
    public String getRangeHandlerClass() {

        return rangeHandlerClass;
    }


    /**
     * Set RangeHandler class.
     *
     * @param rangeHandlerClass the RangeHandler class to set
     */
    public void setRangeHandlerClass(String rangeHandlerClass) {

        ensureWriteable().rangeHandlerClass = rangeHandlerClass;
    }


    /**
     * Get FieldCellRenderer class.
     *
     * @return FieldCellRenderer class
     */
    public String getFieldCellRendererClass() {

        return fieldCellRendererClass;
    }


    /**
     * Set FieldCellRenderer class.
     *
     * @param fieldRendererClass the FieldCellRenderer class to set
     */
    public void setFieldCellRendererClass(String fieldRendererClass) {

        ensureWriteable().fieldCellRendererClass = fieldRendererClass;
    }


    /**
     * {@inheritDoc}
     */
    public DataHandler getDataHandler() {

        // A null class name, or one that fails to load or cast, falls back to the default handler;
        // failures are only logged.
        if (dataHandlerClass != null) {

            try {
                return (DataHandler) INSTANCE_CACHE.get(dataHandlerClass);

            } catch (Exception e) {
                logger.error("Could not create DataHandler for form field", e);
            }
        }

        return DefaultDataHandler.getInstance();
    }


    /**
     * {@inheritDoc}
     */
    public FieldCellRenderer getFieldCellRenderer() {

        // Same fallback rule: an unknown class logs an error and the default renderer is used.
        if (fieldCellRendererClass != null) {

            try {
                return (FieldCellRenderer) INSTANCE_CACHE.get(fieldCellRendererClass);

            } catch (Exception e) {
                logger.error("Could not create FieldRenderer for form field", e);
            }
        }

        return DefaultFieldCellRenderer.getInstance();
    }


    /**
     * {@inheritDoc}
     */
    public RangeHandler getRangeHandler() {

        // Same fallback rule, ending in the default range handler.
        if (rangeHandlerClass != null) {

            try {
                return (RangeHandler) INSTANCE_CACHE.get(rangeHandlerClass);

            } catch (Exception e) {
                logger.error("Could not create RangeHandler for form field", e);
            }
        }

        return DefaultRangeHandler.getInstance();
    }


    /**
     * {@inheritDoc}
     */
    public Column asColumn(Locale locale) {

        // A new column is built on every call, so changes in the column never reach this
        // definition.
        return new BaseFieldColumn(this, locale);
    }


    /**
     * {@inheritDoc}
     */
    public String getExpression() {

        return expression;
    }


    /**
     * Set Expression.
     *
     * @param expression the expression to set
     */
    public void setExpression(String expression) {

        ensureWriteable().expression = expression;
    }


    /**
     * {@inheritDoc}
     */
    public String getHref() {

        return href;
    }


    /**
     * Set HREF.
     *
     * @param href the HREF to set
     */
    public void setHref(String href) {

        ensureWriteable().href = href;
    }


    /**
     * Add setting name-value pair.
     * 
     * @param name setting name
     * @param value setting value
     */
    public void setSetting(String name, String value) { 

        ensureWriteable().settings.put(name, value);
    }


    /**
     * {@inheritDoc}
     */
    public String getSetting(String name) { 

        return settings.get(name);
    }


    /**
     * Get settings.
     * 
     * @return unmodifiable map with setting name-value pair entries.
     */
    public Map<String, String> getSettings() {

        // The view is read-only but live, so it shows settings added later through setSetting.
        return Collections.unmodifiableMap(settings);
    }


    /**
     * {@inheritDoc}
     */
    public boolean isEditable() {

        return editable;
    }


    /**
     * Set editable.
     *
     * @param editable the editable to set
     */
    public void setEditable(boolean editable) {

        ensureWriteable().editable = editable;
    }


    /** Boolean string representation value for auto complete. */  
    public void setAutoComplete(String enabled) {

        // Any text other than "true" (case ignored), null included, turns auto complete off.
        setAutoComplete(Boolean.parseBoolean(enabled));
    }


    /** Boolean value for auto complete. */
    public void setAutoComplete(boolean enabled) {

        ensureWriteable().autoComplete = enabled;
    }


    /** Auto complete handler.
     * @param handler as string. */
    public void setAutoCompleteHandler(String handler) {

        // Setting a handler also turns auto complete on; a later setAutoComplete(false) turns it
        // off again.
        ensureWriteable().autoCompleteHandler = handler;
        setAutoComplete(true);
    }


    /** Auto complete settings.
     * @param settings as string. */
    public void setAutoCompleteSettings(String settings) {

        ensureWriteable().autoCompleteSettings = settings;
        setAutoComplete(true);
    }


    /* (non-Javadoc)
     * @see com.lantato.tvc.core.gui.toppanel.form.definition.FieldDef#isAutoComplete()
     */
    @Override
    public boolean isAutoComplete() {

        return autoComplete;
    }


    /* (non-Javadoc)
     * @see com.lantato.tvc.core.gui.toppanel.form.definition.FieldDef#getAutoCompleteHandler()
     */
    @Override
    public String getAutoCompleteHandler() {

        return autoCompleteHandler;
    }


    /* (non-Javadoc)
     * @see com.lantato.tvc.core.gui.toppanel.form.definition.FieldDef#getAutoCompleteSettings()
     */
    @Override
    public String getAutoCompleteSettings() {
        return autoCompleteSettings;
    }


    /**
     * Returns this so setters can chain, or throws once init has frozen the instance.
     */
    private BaseField ensureWriteable() {

        if (readOnly) {
            throw new IllegalStateException("this instance is read-only!");
        }

        return this;
    }


    /**
     * {@inheritDoc}
     */
    public void init() {

        // Freezes both the field and its access definition; there is no way to make them writeable
        // again.
        readOnly = true;
        accessDef.setReadOnly();
    }
}
