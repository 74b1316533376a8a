/*
 * Shared state and serialisation for the toolbar and menu items: identity, label, tooltip, icons,
 * an enabled flag, a free-form data map and a resource set. toJSON opens an object and calls
 * writeCommon, which the subclasses here extend by calling super first and then adding their own
 * keys. The type key comes from the Type annotation on the runtime class. accept implements
 * depth-first visiting and descends into children only when the item is also a Container.
 */
package com.lantato.tvc.core.gui.toolbar.impl;

import com.lantato.tvc.core.gui.resource.Resources;
import com.lantato.tvc.core.gui.toolbar.Container;
import com.lantato.tvc.core.gui.toolbar.DataHolder;
import com.lantato.tvc.core.gui.toolbar.Item;
import com.lantato.tvc.core.gui.toolbar.Visitor;
import com.lantato.tvc.core.util.json.JSONWriter;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Base implementation of {@link Item}.
 */
public abstract class ItemImpl implements Item {

    private String id;
    private String label;
    private String tooltip;
    /**
     * Defaults to true; only the disabled state is serialised, so a missing key means enabled.
     */
    private boolean enabled = true;
    private String iconClass;
    private String iconHref;
    /**
     * Free-form values keyed by name, written as a nested "data" object; buttons and commands keep
     * their href here.
     */
    private final Map<String, Object> data = new HashMap<String, Object>();
    private final Resources resources = new Resources();

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public void setLabel(String label) {
        this.label = label;
    }

    @Override
    public String getTooltip() {
        return tooltip;
    }

    @Override
    public void setTooltip(String tooltip) {
        this.tooltip = tooltip;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public String getIconClass() {
        return iconClass;
    }

    @Override
    public void setIconClass(String iconClass) {
        this.iconClass = iconClass;
    }

    @Override
    public String getIconHref() {
        return iconHref;
    }

    @Override
    public void setIconHref(String iconHref) {
        this.iconHref = iconHref;
    }

    @Override
    public Resources getResources() {
        return resources;
    }

    @Override
    public Object data(String name, Object value) {
        // Returns the previous value for the name, or null if there was none, following Map.put.
        return data.put(name, value);
    }

    @Override
    public Object data(String name) {
        return data.get(name);
    }

    @Override
    public Map<String, Object> data() {
        // Read-only view; changes must go through data(name, value) or removeData.
        return Collections.unmodifiableMap(data);
    }

    @Override
    public Object removeData(String name) {
        return data.remove(name);
    }

    @Override
    public Iterable<String> dataKeys() {
        return data.keySet();
    }

    @Override
    public void copyData(DataHolder other) {
        if (other != null) {
            for (String key : other.dataKeys()) {
                // Entries with the same key overwrite this item's values, and keys only present
                // here are kept.
                data(key, other.data(key));
            }
        }
    }

    @Override
    public void toJSON(JSONWriter writer) {
        writer.object();
        writeCommon(writer);
        writer.end();
    }

    public String getType() {
        // Because Type is inherited, a subclass without its own annotation reports its nearest
        // annotated superclass's value; a class with none, such as a bare composite, yields null
        // and so writes no type key.
        Type type = getClass().getAnnotation(Type.class);
        return type != null ? type.value() : null;
    }

    protected void writeCommon(JSONWriter writer) {
        // Each key here is written only when its value is non-null, so unset properties leave no
        // key at all.
        write(writer, "id", getId());
        write(writer, "text", getLabel());
        write(writer, "icon", getIconClass());
        write(writer, "img", getIconHref());
        write(writer, "tooltip", getTooltip());
        write(writer, "type", getType());

        if (!isEnabled()) {
            writer.write("enabled", Boolean.valueOf(false));
        }
        if (!data.isEmpty()) {
            writer.object("data");
            for (Map.Entry<String, Object> entry : data.entrySet()) {
                writer.write(entry.getKey(), entry.getValue());
            }
            writer.end();
        }
    }

    protected static void write(JSONWriter writer, String key, Object value) {
        if (value != null) {
            writer.write(key, value);
        }
    }

    @Override
    public Visitor.Result accept(Visitor visitor) {
        Visitor.Result result = visitor.visit(this);

        switch (result) {
        // The visitor's own SKIP_SIBLINGS or TERMINATE is passed up unchanged so the parent loop
        // can react to it.
        case SKIP_SIBLINGS:
        case TERMINATE:
            return result;
        case SKIP_SUBTREE:
            // The children are not visited, but the parent is told to carry on with this item's
            // siblings.
            return Visitor.Result.CONTINUE;
        case CONTINUE:
        default:
            if (this instanceof Container) {
                Container<?> c = (Container<?>) this;
                for (Item child : c) {
                    result = child.accept(visitor);
                    switch (result) {
                    case SKIP_SIBLINGS:
                        // A child asking to skip its siblings ends this loop, and the parent then
                        // continues normally, so the skip stays confined to one level.
                        return Visitor.Result.CONTINUE;
                    case TERMINATE:
                        // TERMINATE keeps propagating up to the root.
                        return Visitor.Result.TERMINATE;
                    default:
                        break;
                    }
                }
            }
            return Visitor.Result.CONTINUE;
        }
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(getClass().getName());
        builder.append("[id=");
        builder.append(id);
        builder.append(", type=");
        builder.append(getType());
        builder.append(", label=");
        builder.append(label);
        builder.append(", tooltip=");
        builder.append(tooltip);
        builder.append(", enabled=");
        builder.append(enabled);
        builder.append(", iconClass=");
        builder.append(iconClass);
        builder.append(", iconHref=");
        builder.append(iconHref);
        builder.append(", data=");
        builder.append(data);
        builder.append(", resources=");
        builder.append(getResources());
        builder.append("]");
        return builder.toString();
    }
}
