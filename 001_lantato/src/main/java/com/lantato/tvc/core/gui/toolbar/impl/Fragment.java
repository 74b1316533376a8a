package com.lantato.tvc.core.gui.toolbar.impl;

import com.lantato.tvc.core.gui.toolbar.Container;
import com.lantato.tvc.core.gui.toolbar.Item;

import java.util.Iterator;

/**
 * A part of a destination {@link Container}. Manipulations performed on it
 * are reflected in the destination container.
 * <p>
 * Note that {@link #indexOf(Item)} always returns the actual index in this
 * {@link Fragment} and not the position in the destination {@link Container}.
 */
public class Fragment<T extends Item> implements Container<T> {

    /**
     * This tracks only the items added through this fragment, in fragment order. Its indexes are
     * offset by startPos in destination.
     */
    private final Container<T> added = new CompositeToolbarItem<T>();
    /**
     * Where items are manipulated.
     */
    private final Container<T> destination;
    /**
     * Index in destination for index 0 in this
     */
    private final int startPos;

    public Fragment(Container<T> destination, int startPos) {
        this.destination = destination;
        this.startPos = startPos;
    }

    @Override
    public T get(int index) {
        return added.get(index);
    }

    @Override
    public Iterator<T> iterator() {
        return added.iterator();
    }

    @Override
    public boolean isEmpty() {
        return added.isEmpty();
    }

    @Override
    public int size() {
        return added.size();
    }

    @Override
    public <S extends T> S insert(S child, int at) {
        return add(child, at);
    }

    @Override
    public <S extends T> S add(S child) {
        return add(child, added.size());
    }

    @Override
    public <S extends T> S addAfter(T other, S child) {
        int pos = added.indexOf(other);
        return add(child, pos >= 0 ? pos + 1 : added.size());
    }

    @Override
    public <S extends T> S addBefore(T other, S child) {
        int pos = added.indexOf(other);
        // An unknown other puts the child at the start of the fragment, not at the end.
        return add(child, pos < 0 ? 0 : pos);
    }

    /**
     * The item is inserted into destination first at at+startPos. For example, with startPos 3 and
     * at 1 it lands at destination index 4. This assumes nothing else has been inserted into
     * destination before startPos since the fragment was created.
     */
    private <S extends T> S add(S child, int at) {
        int destPos = at + startPos;
        destination.insert(child, destPos);
        added.insert(child, at);
        return child;
    }

    @Override
    public boolean remove(Item child) {
        // The result of the destination removal is ignored; only membership in this fragment
        // decides the return value.
        destination.remove(child);
        return added.remove(child);
    }

    @Override
    public int indexOf(T item) {
        return added.indexOf(item);
    }
}
