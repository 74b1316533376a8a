/*
 * Ordered list of child items that is itself a toolbar item, serialised as one JSON object holding
 * its own fields plus an "items" array filled by each child's toJSON. Every add variant funnels
 * into internalAdd, which ignores null children and appends when the position is -1 or past the
 * end. Removal tries direct children first and then descends into nested containers.
 */
package com.lantato.tvc.core.gui.toolbar.impl;

import com.lantato.tvc.core.gui.toolbar.Container;
import com.lantato.tvc.core.gui.toolbar.Item;
import com.lantato.tvc.core.util.json.JSONWriter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Implementation of {@link Container}.
 */
public class CompositeToolbarItem<T extends Item> extends ToolbarItemImpl
        implements Container<T> {

    private final List<T> children = new ArrayList<T>();

    @Override
    public void toJSON(JSONWriter writer) {
        writer.object();
        writeCommon(writer);
        writeChildren(writer);
        writer.end();
    }

    protected void writeChildren(JSONWriter writer) {
        writer.array("items");
        for (Item child : this) {
            child.toJSON(writer);
        }
        writer.end();
    }

    @Override
    public T get(int index) {
        return children.get(index);
    }

    @Override
    public int indexOf(T item) {
        return children.indexOf(item);
    }

    @Override
    public Iterator<T> iterator() {
        return children.iterator();
    }

    @Override
    public boolean isEmpty() {
        return children.isEmpty();
    }

    @Override
    public int size() {
        return children.size();
    }

    @Override
    public <S extends T> S insert(S child, int at) {
        // Negative positions are clamped to the front; with children [a, b], insert(x, -3) gives
        // [x, a, b] and insert(x, 5) appends to give [a, b, x].
        return internalAdd(children, child, at < 0 ? 0 : at);
    }

    @Override
    public <S extends T> S add(S child) {
        return internalAdd(children, child, -1);
    }

    @Override
    public <S extends T> S addBefore(T other, S child) {
        // When other is not a child, indexOf yields -1 and the new child is appended rather than
        // put at the front.
        return internalAdd(children, child, children.indexOf(other));
    }

    @Override
    public <S extends T> S addAfter(T other, S child) {
        int index = children.indexOf(other);
        return internalAdd(children, child, index == -1 ? -1 : index + 1);
    }

    protected <S extends T> S internalAdd(List<T> dest, S item, int index) {
        // The null check keeps null children out of the list while the argument is still returned
        // to the caller.
        if (item != null) {
            if (index != -1 && index <= dest.size()) {
                dest.add(index, item);
            } else {
                dest.add(item);
            }
        }
        return item;
    }

    @Override
    public boolean remove(Item child) {
        // Only the first match is removed; the deep search stops at the first nested container
        // that reports a removal.
        if (children.remove(child)) {
            return true;
        } else {
            /*
             * Do a deep search for the item starting from direct children.
             */
            for (T item : children) {
                if (item instanceof Container) {
                    Container<?> c = (Container<?>) item;
                    if (c.remove(child)) {
                        return true;
                    }
                }
            }
            return false;
        }
    }
}
