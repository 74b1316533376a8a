package com.lantato.tvc.core.gui.toolbar.provider;

import com.lantato.tvc.core.gui.common.RowSelectType;
import com.lantato.tvc.core.gui.resource.Resource;
import com.lantato.tvc.core.gui.toolbar.ToolbarItem;
import com.lantato.tvc.core.util.MessageUtils;
import com.lantato.tvc.core.util.ObjectUtils;
import com.lantato.tvc.core.util.i18n.LocaleProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * B is the concrete provider type, so the inherited setters return the subclass for chaining. Once
 * makeReadOnly() is called, every setter throws and only create() stays usable, so one locked
 * provider can be shared.
 */
public abstract class ToolbarItemProviderImpl<T extends ToolbarItem, S extends LocaleProvider, B extends ToolbarItemProviderImpl<T, S, B>>
        implements ToolbarItemProvider<T, S> {

    private final Class<? extends T> type;
    private String id;
    private String iconClass;
    private String tooltip;
    private String label;
    private String iconHref;
    private Map<String, Object> data = new HashMap<>();
    private final Collection<Resource> resources = new ArrayList<>();
    private Configurator<T, S> configurator;
    private boolean readOnly;

    public ToolbarItemProviderImpl(Class<? extends T> type) {
        this.type = type;
    }

    public String id() {
        return id;
    }

    public String iconClass() {
        return iconClass;
    }

    public String tooltip() {
        return tooltip;
    }

    @Override
    public T create(S ctx) {
        try {
            // Uses the no-arg constructor of the type. The unchecked cast only satisfies the
            // compiler, since type already extends T.
            T ret = (T) type.newInstance();
            ret.setId(id);
            // iconClass takes precedence: when both are set, iconHref is ignored.
            if (iconClass != null) {
                ret.setIconClass(iconClass);
            } else if (iconHref != null) {
                ret.setIconHref(iconHref);
            }
            if (label != null) {
                // label and tooltip hold message keys, resolved per call with the context's
                // locale, so one provider can serve several locales.
                ret.setLabel(MessageUtils.getMessage(ctx.getLocale(), label));
            }
            if (tooltip != null) {
                ret.setTooltip(MessageUtils.getMessage(ctx.getLocale(), tooltip));
            }
            if (!data.isEmpty()) {
                for (Map.Entry<String, Object> entry : data.entrySet()) {
                    ret.data(entry.getKey(), entry.getValue());
                }
            }
            if (!resources.isEmpty()) {
                // The same Resource instances are added to every created item and are shared
                // between items.
                ret.getResources().addAll(resources);
            }
            // Order is base fields, then the subclass afterCreate, then the configurator, so the
            // configurator has the final say.
            afterCreate(ret, ctx);
            if (configurator != null) {
                configurator.configure(ret, ctx);
            }
            return ret;
        } catch (InstantiationException | IllegalAccessException e) {
            throw new RuntimeException("Unable to create instance of " + type, e);
        }
    }

    protected void afterCreate(T item, S ctx) {
        /* override to perform custom initialization */
    }

    /**
     * Set the id of the tool bar item.
     * 
     * @param id The id.
     * 
     * @return {@code this}, for chaining.
     */
    public B id(String id) {
        ensureUnlocked();
        this.id = id;
        return (B) ObjectUtils.npeSafeCast(this);
    }

    /**
     * Set the CSS defined icon for this control.
     * 
     * @param iconClass The name of the icon.
     * 
     * @return {@code this}, for chaining.
     */
    public B iconClass(String iconClass) {
        ensureUnlocked();
        this.iconClass = iconClass;
        return (B) ObjectUtils.npeSafeCast(this);
    }

    /**
     * Set the icon image for this control. If the icon class
     * is set, this value will be ignored.
     * 
     * @param iconHref The href of the icon.
     * 
     * @return {@code this}, for chaining.
     */
    public B iconHref(String iconHref) {
        ensureUnlocked();
        this.iconHref = iconHref;
        return (B) ObjectUtils.npeSafeCast(this);
    }

    /**
     * Set the message key used as the label of the tool bar item.
     * 
     * @param label The label.
     * 
     * @return {@code this}, for chaining.
     */
    public B label(String label) {
        ensureUnlocked();
        this.label = label;
        return (B) ObjectUtils.npeSafeCast(this);
    }

    /**
     * Set the message key used as the tool tip text for the tool
     * bar item.
     * 
     * @param tooltip The tool tip message key.
     * 
     * @return {@code this}, for chaining.
     */
    public B tooltip(String tooltip) {
        ensureUnlocked();
        this.tooltip = tooltip;
        return (B) ObjectUtils.npeSafeCast(this);
    }

    /**
     * Set the selection requirement for the underlying function.
     * 
     * @param rowSelectType The needed selection.
     * 
     * @return {@code this}, for chaining.
     */
    public B selectionRequirement(RowSelectType rowSelectType) {
        // Stored as data under the key "rowSelect" with the enum's lower-cased name, and a null
        // rowSelectType throws NullPointerException. toLowerCase() uses the default locale.
        return data("rowSelect", rowSelectType.toString().toLowerCase());
    }

    /**
     * Set data that should be available in the UI for this item.
     * 
     * @param key The key to use for this attribute.
     * @param value The value connected to the key.
     * 
     * @return {@code this}, for chaining.
     */
    public B data(String key, Object value) {
        ensureUnlocked();
        // A repeated key replaces the earlier value. Entries are copied to the item in HashMap
        // order, which is not guaranteed.
        data.put(key, value);
        return (B) ObjectUtils.npeSafeCast(this);
    }

    /**
     * Set the attached configurator.
     * 
     * @param configurator The configurator implementation.
     * 
     * @return {@code this}, for chaining.
     */
    public B configurator(Configurator<T, S> configurator) {
        ensureUnlocked();
        this.configurator = configurator;
        return (B) ObjectUtils.npeSafeCast(this);
    }

    /**
     * Attach a resource to this control.
     * 
     * @param resource The resource to attach. May be {@code null} in which
     *            case it will be skipped.
     * 
     * @return {@code this}, for chaining.
     */
    public B resource(Resource resource) {
        ensureUnlocked();
        if (resource != null) {
            resources.add(resource);
        }
        return (B) ObjectUtils.npeSafeCast(this);
    }

    protected void ensureUnlocked() {
        if (readOnly) {
            throw new IllegalStateException("Instance is locked for modifications");
        }
    }

    /**
     * Locking is one-way: there is no method to clear the flag.
     */
    public B makeReadOnly() {
        readOnly = true;
        return (B) ObjectUtils.npeSafeCast(this);
    }
}
