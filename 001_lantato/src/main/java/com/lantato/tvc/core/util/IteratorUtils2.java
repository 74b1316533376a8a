package com.lantato.tvc.core.util;

import com.lantato.tvc.commons.collections15.IteratorUtils;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Iterator helpers complementing {@link IteratorUtils}.
 */
public class IteratorUtils2 {

    /**
     * Counts the number of elements in the provided iterator.
     *
     * @param itr
     *            the iterator, may be null.
     * @return the number of element in the iterator or 0 if it is null.
     */
    public static int countElements(Iterator<?> itr) {
        // Consumes the iterator: after this call it is exhausted and cannot be reused by the
        // caller. A null iterator counts as zero.
        int count = 0;
        if (itr != null && itr.hasNext()) {
            while (itr.hasNext()) {
                itr.next();
                count++;
            }
        }
        return count;
    }

    /**
     * Provides and iterator over a subset of the provided iterator.
     *
     * @see #getElement(Iterator, int)
     *
     * @param itr
     *            the original iterator.
     * @param off
     *            the offset, i.e. the number of elements to skip.
     * @param len
     *            the number of elements the new iterator should return at
     *            most.
     * @return a new, unmodifiable iterator over the specified range.
     */
    public static <E> Iterator<E> rangeIterator(Iterator<E> itr, int off, int len) {
        // A zero or negative length yields an empty iterator without consuming any of the source,
        // so the offset is never skipped in that case.
        if (len <= 0) {
            return emptyIterator();
        }

        return new Iterator<E>() {
            int count;

            {
                // Skip the first off elements up front
                for (int skipped = 0; skipped < off && itr.hasNext(); skipped++) {
                    itr.next();
                }
                count = 0;
            }

            @Override
            public boolean hasNext() {
                // Both limits apply: the range ends after len elements or when the source runs
                // out, whichever comes first. For example, off 2 and len 3 over 4 elements yields
                // only the 3rd and 4th.
                return count < len && itr.hasNext();
            }

            @Override
            public E next() {
                if (!hasNext()) {
                    throw new NoSuchElementException();
                }
                count++;
                return itr.next();
            }

            @Override
            public void remove() {
                throw new UnsupportedOperationException();
            }
        };
    }

    /**
     * Retrieves one element, or null, from the given iterator, which must
     * not be null.
     *
     * @see #rangeIterator(Iterator, int, int)
     */
    public static <E> E getElement(Iterator<E> itr, int index) {
        // Skips index elements, so the index is zero-based. A null return is ambiguous: it means
        // either the source was too short or the element itself was null.
        for (int i = 0; i < index; i++) {
            if (!itr.hasNext()) {
                return null;
            }
            itr.next();
        }
        if (!itr.hasNext()) {
            return null;
        }
        return itr.next();
    }

    /**
     * Get an empty iterator.
     *
     * @param <T>
     *            the element type
     * @return an iterator over no elements
     */
    public static <T> Iterator<T> emptyIterator() {
        return Collections.<T> emptyList().iterator();
    }

    /**
     * Take an iterator and transform it into an array typed according to the arrayClass</br/>
     * The returned array will always be of the same length as the passed iterator. If iterator is empty
     * the resulting array will be empty.
     *
     * @param <T> element type
     * @param iterator iterator to transform into an array
     * @param arrayClass class of type T
     * @return resulting array
     */
    @SuppressWarnings("unchecked")
    public static <T> T[] toArray(Iterator<? extends T> iterator, Class<T> arrayClass) {
        // Parameter validation
        if (iterator == null) {
            throw new NullPointerException("Iterator must not be null");
        }
        if (arrayClass == null) {
            throw new NullPointerException("Array class must not be null");
        }
        // The initial capacity of 100 only presizes the buffer; the list grows past it as needed.
        List<T> list = new ArrayList<T>(100);
        while (iterator.hasNext()) {
            list.add(iterator.next());
        }
        // The array is sized exactly to the element count, so toArray fills it in place. The
        // component type comes from arrayClass, which means a primitive class would fail the cast.
        return list.toArray((T[]) Array.newInstance(arrayClass, list.size()));
    }

    /**
     * @param itr
     *            the iterator, may be null.
     * @return a List of element, a null iterator results in the empty list.
     */
    public static <T> List<T> toList(Iterator<T> itr) {
        if (itr == null) {
            // The empty list returned here is immutable, unlike the list built from a non-null
            // iterator.
            return Collections.emptyList();
        } else {
            return IteratorUtils.toList(itr);
        }
    }

}
