package com.lantato.tvc.core.util;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

/**
 * CollectionUtils
 */
public final class CollectionUtils
{

    /**
     * The Constructor.
     */
    private CollectionUtils()
    {
        // No code.
    }

    /**
     * Returns an empty Enumeration.
     */
    @SuppressWarnings("rawtypes")
    public static final Enumeration EMPTY_ENUMERATION = new Enumeration()
    {
        @Override
        public boolean hasMoreElements()
        {
            return false;
        }

        @Override
        public Object nextElement()
        {
            // Throws as the Enumeration contract requires for an exhausted enumeration.
            throw new NoSuchElementException();
        }
    };

    /**
     * Makes an {@link Iterator} read-only.
     */
    public static <T> Iterator<T> unmodifiableIterator(final Iterator<T> iterator)
    {
        return new Iterator<T>()
        {
            @Override
            public boolean hasNext()
            {
                return iterator.hasNext();
            }

            @Override
            public T next()
            {
                return iterator.next();
            }

            @Override
            public void remove()
            {
                // Only remove() is blocked; the elements themselves are returned as is and can
                // still be changed.
                throw new UnsupportedOperationException("remove() not supported");
            }
        };
    }

    /**
     * Convenience method on {@link Collection#toArray(Object[])} which reduces the number of parameters (i.e. you
     * provide the component type only). This removes the need to provide an instantiated array so it will be handled
     * automatically.
     * <p>
     * Null elements are also supported.
     *
     * @param c The collection.
     * @param componentType The component type of the array.
     * @return A new array instance containing all the given objects.
     */
    public static <T> T[] toArray(final Collection<? extends T> c, final Class<T> componentType)
    {
        // Creating an array of the exact size lets toArray fill it in place and keep the runtime
        // component type, rather than returning an Object[].
        @SuppressWarnings("unchecked")
        T[] arr = (T[])Array.newInstance(componentType, c.size());
        return c.toArray(arr);
    }

    /**
     * Checks that a collection is null or empty.
     * <p>
     * <tt>null</tt> values of the collection elements are also allowed.
     *
     * @param c The collection to test.
     * @return <code>true</code> if the collection is <code>null</code> or empty.
     * @see Collection#isEmpty()
     */
    public static boolean isEmpty(final Collection<?> c)
    {
        return c == null || c.isEmpty();
    }

    /**
     * Checks that a collection is not null and not empty.
     * <p>
     * <tt>null</tt> values of the collection elements are allowed.
     *
     * @param c The collection to test.
     * @return <code>true</code> if the collection is not <code>null</code> and not empty.
     * @see Collection#isEmpty()
     */
    public static boolean isNotEmpty(final Collection<?> c)
    {
        return !isEmpty(c);
    }

    /**
     * Checks that a map is null or empty.
     *
     * @param map The map to test.
     * @return <code>true</code> if the map is <code>null</code> or empty.
     * @see Map#isEmpty()
     */
    public static boolean isEmpty(final Map<?, ?> map)
    {
        return map == null || map.isEmpty();
    }

    /**
     * Checks that a map is not null and not empty.
     *
     * @param map The map to test.
     * @return <code>true</code> if the map is not <code>null</code> and not empty.
     * @see Map#isEmpty()
     */
    public static boolean isNotEmpty(final Map<?, ?> map)
    {
        return !isEmpty(map);
    }

    /**
     * Returns an empty Enumeration.
     *
     * @see java.util.Collections#emptyList
     * @see java.util.Collections#emptySet
     * @see java.util.Collections#emptyMap
     */
    @SuppressWarnings("unchecked")
    public static <T> Enumeration<T> emptyEnumeration()
    {
        // One shared, stateless instance serves every type, so the unchecked cast cannot fail.
        return EMPTY_ENUMERATION;
    }

    /**
     * Same as {@link Collection#size()} but also handles null.
     *
     * @param c The collection, can be {@code null}.
     * @return The number of elements in this collection.
     */
    public static int sizeOf(final Collection<?> c)
    {
        if (isEmpty(c))
        {
            return 0;
        }
        return c.size();
    }

    /**
     * Sort an array using multiple comparators.
     *
     * @param items The array to sort.
     * @param comparators A collection of comparators.
     */
    public static <T> void multiSort(final T[] items, final Collection<Comparator<T>> comparators)
    {
        if (items != null)
        {
            // The comparators are applied in iteration order, and later ones only break ties. An
            // empty collection leaves every pair equal, and Arrays.sort is stable, so the original
            // order is kept.
            Arrays.sort(items, new Comparator<T>()
            {
                @Override
                public int compare(final T o1, final T o2)
                {
                    for (Comparator<T> c : comparators)
                    {
                        int value = c.compare(o1, o2);
                        if (value != 0)
                        {
                            // If not equal, return the value, otherwise we need to check the next comparator.
                            return value;
                        }
                    }
                    return 0;
                }
            });
        }
    }

    /**
     * Adds an item to a list if it is not <code>null</code>.
     *
     * @param target  The list to add to.
     * @param item    The item to add, may be <code>null</code>.
     */
    public static <T, S extends T> void addIfNotNull(final List<T> target, final S item)
    {
        if (item != null)
        {
            target.add(item);
        }
    }

    /**
     * Get an empty collection if the input is <code>null</code>.
     *
     * @param source The collection.
     * @return An empty collection if the input collection is <code>null</code>, otherwise the input collection.
     */
    public static <T> Collection<T> emptyIfNull(final Collection<T> source)
    {
        // The empty list returned is immutable, so callers must not add to it.
        return source == null ? Collections.<T>emptyList() : source;
    }

    /**
     * Get <code>null</code> if the given source collection is either <code>null</code> or empty.
     *
     * @param source The collection.
     * @return <code>null</code> if the collection is <code>null</code> or empty, otherwise the input collection.
     */
    public static <T> Collection<T> nullIfEmpty(final Collection<T> source)
    {
        return source == null || source.isEmpty() ? null : source;
    }

    /**
     * Get an empty map if the input is <code>null</code>.
     *
     * @param source The map.
     * @return An empty map if the input map is <code>null</code>, otherwise the input map.
     */
    public static <K, V> Map<K, V> emptyIfNull(final Map<K, V> source)
    {
        return source == null ? Collections.<K, V>emptyMap() : source;
    }

    /**
     * Get <code>null</code> if the given source map is either <code>null</code> or empty.
     *
     * @param source The map.
     * @return <code>null</code> if the map is <code>null</code> or empty, otherwise the input map.
     */
    public static <K, V> Map<K, V> nullIfEmpty(final Map<K, V> source)
    {
        return source == null || source.isEmpty() ? null : source;
    }

}
