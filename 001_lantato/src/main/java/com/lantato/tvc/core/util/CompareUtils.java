package com.lantato.tvc.core.util;

import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;

/**
 * This is a utils for comparisons. It is used for performing comparison of for example collections.
 */
public final class CompareUtils
{

    /** The value that is returned if two objects are equal. */
    private static final int EQUAL = 0;

    /** The value that is returned if left object is greater than the right object. */
    private static final int GREATER = 1;

    /** The value that is returned if left object is less than the right object. */
    private static final int LESS = -1;

    /**
     * The Constructor.
     */
    private CompareUtils()
    {
        // No code.
    }

    /**
     * Compare two objects based on their hash code.
     *
     * @param left The left object. If the left object is <code>null</code> it will be ordered before the right object.
     * @param right The right object.
     * @return An integer greater than 0 if <tt>left</tt> is greater than right. An integer equal to 0 if the objects
     * are equal. An integer less than 0 if <tt>left</tt> is less than right.
     */
    public static int hashCompare(final Object left, final Object right)
    {
        // Null sorts before any object, and two nulls are equal.
        if (left == null)
        {
            // Left is null.
            if (right == null)
            {
                // Both is null, they are equal.
                return EQUAL;
            }
            else
            {
                // Left < right.
                return LESS;
            }
        }
        if (right == null)
        {
            // Right is null.
            return GREATER;
        }
        // Compare without subtraction, which could overflow.
        return Integer.compare(left.hashCode(), right.hashCode());
    }

    /**
     * Compares two booleans.
     *
     * The return value denotes the difference between left and the right object:
     * <ul>
     * <li><b>1</b> - When left is <code>true</code> and right is <code>false</code>.</li>
     * <li><b>0</b> - Both booleans have the same value.</li>
     * <li><b>-1</b> - When left is <code>false</code> and right is <code>true</code>.</li>
     * </ul>
     *
     * @param left The left boolean object.
     * @param right The right boolean object.
     * @return A negative integer, zero, or a positive integer as the left object is less than, equal to, or greater
     * than the right object.
     */
    public static int booleanCompare(final Boolean left, final Boolean right)
    {
        // Either argument being null causes a NullPointerException from unboxing; unlike the other
        // methods here, nulls are not handled.
        if (left.booleanValue() == right.booleanValue())
        {
            return EQUAL;
        }
        else if (left.booleanValue())
        {
            return GREATER;
        }
        else
        {
            return LESS;
        }
    }

    /**
     * Test is two instances are equal.
     *
     * @param left The left instance.
     * @param right The right instance.
     * @param comparator The comparator.
     * @return <code>true</code> if equal, otherwise <code>false</code>.
     * @see #compare(Object[], Object[])
     */
    public static <T> boolean isEqual(final T left, final T right, final Comparator<? super T> comparator)
    {
        return comparator.compare(left, right) == 0;
    }

    /**
     * Test is left instance is greater than right instance.
     *
     * @param left The left instance.
     * @param right The right instance.
     * @param comparator The comparator.
     * @return <code>true</code> if left > right, otherwise <code>false</code>.
     * @see #compare(Object[], Object[])
     */
    public static <T> boolean isGreaterThan(final T left, final T right, final Comparator<? super T> comparator)
    {
        return comparator.compare(left, right) > 0;
    }

    /**
     * Test is left instance is less than right instance.
     *
     * @param left The left instance.
     * @param right The right instance.
     * @param comparator The comparator.
     * @return <code>true</code> if left < right, otherwise <code>false</code>.
     * @see #compare(Object[], Object[])
     */
    public static <T> boolean isLessThan(final T left, final T right, final Comparator<? super T> comparator)
    {
        return comparator.compare(left, right) < 0;
    }

    /**
     * Compare two comparable objects.
     *
     * Any object that implements {@link java.lang.Comparable} can be used. This method will return
     * <ul>
     * <li><b>1</b> - If left object is greater than right object or if the right object is <code>null</code> and the
     * left object is not <code>null</code>.</li>
     * <li><b>0</b> - If both objects are equal or both are <code>null</code>.</li>
     * <li><b>-1</b> - If right object is greater than left object or if the left object is <code>null</code> and the
     * right object is not <code>null</code>.</li>
     * </ul>
     *
     * Example:<br>
     * <code>
     * Date date1 = new Date(); // Todays date.<br>
     * Date date2 = new Date(date1.getTime() + 1000); // A second later than todays date.<br>
     * compare(date1, date2) // This will have the value <b>-1</b> since date1 is less than date2.<br>
     * </code>
     *
     * @param left The left object.
     * @param right The right object.
     * @return A negative integer, zero, or a positive integer as the left object is less than, equal to, or greater
     * than the right object.
     * @throws ClassCastException if the specified object's type prevents it from being compared to this object.
     */
    public static <T extends Object & Comparable<? super T>> int compare(final T left, final T right)
    {
        return compare(left, right, null);
    }

    /**
     * Compare two comparable objects using a {@link java.util.Comparator}.
     *
     * Any object that implements {@link java.lang.Comparable} can be used. This method will return
     * <ul>
     * <li><b>1</b> - If left object is greater than right object or if the right object is <code>null</code> and the
     * left object is not <code>null</code>.</li>
     * <li><b>0</b> - If both objects are equal or both are <code>null</code>.</li>
     * <li><b>-1</b> - If right object is greater than left object or if the left object is <code>null</code> and the
     * right object is not <code>null</code>.</li>
     * </ul>
     *
     * @param left The left object.
     * @param right The right object.
     * @param comparator A Comparator for comparing the two objects.
     * @return A negative integer, zero, or a positive integer as the left object is less than, equal to, or greater
     * than the right object.
     * @throws ClassCastException if the specified object's type prevents it from being compared to this object.
     */
    public static <T extends Object & Comparable<? super T>> int compare(final T left, final T right,
        final Comparator<T> comparator)
    {
        if (left == null)
        {
            // Left is null.
            if (right == null)
            {
                // Both is null, they are equal.
                return EQUAL;
            }
            else
            {
                // Left < right.
                return LESS;
            }
        }
        if (right == null)
        {
            // Right is null.
            return GREATER;
        }
        int ret;
        if (comparator != null)
        {
            // Compare using the given comparator.
            ret = comparator.compare(left, right);
        }
        else
        {
            // Compare using the object comparable method.
            ret = left.compareTo(right);
        }
        // The result is normalised to exactly -1, 0 or 1 whatever magnitude the comparator or
        // compareTo returns.
        if (ret > 0)
        {
            return GREATER;
        }
        else if (ret < 0)
        {
            return LESS;
        }
        return EQUAL;
    }

    /**
     * Compare two objects using different comparators.
     * <p>
     * The first comparator has precedence over the second comparator. If two objects compare <code>0</code> on the
     * first comparator, the second comparator will be used to determine the upper most one. If both comparators
     * compare <code>0</code>, which means that they are equal, the third comparator will be used.
     * <p>
     * The following algorithm is used:
     * <ol>
     * <li>Using the <tt>first</tt> comparator. If two objects are equal compare the next comparator.</li>
     * <li>Using the <tt>then</tt> comparator. If two objects are equal compare the next comparator.</li>
     * <li>Using the <tt>finaly</tt> comparator. If two objects are equal they are truly equal.</li>
     * </ol>
     * <p>
     * Implementation example:
     *
     * <pre>
     * Collections.sort(myList, new Comparator&lt;T&gt;()
     * {
     *     public int compare(T o1, T o2)
     *     {
     *         // Use the first comparator, e.g. comparing name.
     *         return compare(o1, o2, nameComparator,
     *             // Use the second comparator if they are equal, e.g. creation date.
     *             dateComparator,
     *             // If still equal use the third comparator, e.g. description.
     *             descriptionComparator);
     *     }
     * });
     * </pre>
     *
     * @param left The left object.
     * @param right The right object.
     * @param first The first comparator to use.
     * @param then The second comparator to use.
     * @param finaly The third comparator to use.
     * @return An integer greater than 0 if <tt>left</tt> is greater than right. An integer equal to 0 if the objects
     * are equal. An integer less than 0 if <tt>left</tt> is less than right.
     */
    public static <T> int compare(final T left, final T right, final Comparator<? super T> first,
        final Comparator<? super T> then, final Comparator<? super T> finaly)
    {
        if (left == null)
        {
            // Left is null.
            if (right == null)
            {
                // Both is null, they are equal.
                return EQUAL;
            }
            else
            {
                // Left < right.
                return LESS;
            }
        }
        if (right == null)
        {
            // Right is null.
            return GREATER;
        }

        int i = EQUAL;
        // When first is null, no comparator is applied and any two non-null objects compare equal.
        // then is only consulted after first, and finaly only after then.
        if (first != null)
        {
            // Compare the first.
            i = first.compare(left, right);
            if (i == EQUAL && then != null)
            {
                // The objects are equal, need to compare on the second.
                i = then.compare(left, right);

                if (i == EQUAL && finaly != null)
                {
                    // The objects are still equal, need to compare on the third.
                    i = finaly.compare(left, right);
                }
            }
        }
        if (i > 0)
        {
            return GREATER;
        }
        else if (i < 0)
        {
            return LESS;
        }
        return EQUAL;
    }

    /**
     * Compare two arrays of comparable objects.
     *
     * Any object that implements {@link java.lang.Comparable} can be used. This method will return
     * <ul>
     * <li><b>1</b> - If left object is greater than right object, or if the left object is longer than the right
     * object, or if the right object is <code>null</code> and the left object is not <code>null</code>.</li>
     * <li><b>0</b> - If both objects are equal or both are equal and same length or both are <code>null</code>.</li>
     * <li><b>-1</b> - If right object is greater than left object, or if the right object is longer than the left
     * object, or if the left object is <code>null</code> and the right object is not <code>null</code>.</li>
     * </ul>
     *
     * Example:<br>
     * <code>
     * Date date1 = new Date(); // Todays date.<br>
     * Date date2 = new Date(date1.getTime() + 1000); // A second later than todays date.<br>
     * Date date3 = new Date(date1.getTime() - 1000); // A second earlier than todays date.<br>
     * compare([date1], [date2, date3]) // This will have the value <b>-1</b> since the right array is longer.<br>
     * </code>
     *
     * @param c1 The left array.
     * @param c2 The right array.
     * @return A negative integer, zero, or a positive integer as the left object is less than, equal to, or greater
     * than the right object.
     * @throws ClassCastException if the specified objects type prevents it from being compared to this object.
     */
    public static <T extends Object & Comparable<? super T>> int compare(final T[] c1, final T[] c2)
    {
        if (c1 == null)
        {
            // c1 is null!
            if (c2 == null)
            {
                // c2 is also null.
                return EQUAL;
            }
            // c1 is less than c2.
            return -1;
        }
        if (c2 == null)
        {
            // c2 is null!
            if (c1 == null)
            {
                // Both is null.
                return EQUAL;
            }
            // c1 is greater than c2.
            return 1;
        }

        // Length decides before content, so [z] sorts before [a, b].
        if (c1.length > c2.length)
        {
            // Left array contains more objects.
            return GREATER;
        }
        else if (c1.length < c2.length)
        {
            // Right array contains more objects.
            return LESS;
        }

        // Get the length of the array, both are equal so it does not matter which one.
        final int length = c1.length;

        // Test each object for compare, the first object that is not equal will control the comparison.
        for (int i = 0; i < length; i++)
        {
            // Elements are compared with the null-aware compare, so null elements sort first
            // instead of throwing.
            int ret = compare(c1[i], c2[i]);
            if (ret != EQUAL)
            {
                // The two objects at current index was not equal (i.e. they didn't return zero).
                return ret;
            }
        }
        // Both arrays are equal and has equal content.
        return EQUAL;
    }

    /**
     * Compare two collections element by element.
     *
     * Any collection that implements {@link java.lang.Iterable} can be used. This method will return
     * <ul>
     * <li><b>1</b> - If left object iterator return an element which is greater than the right objects iterator
     * element, or if the left iterator returns more elements than the right objects iterator, or if the right object
     * is <code>null</code> and the left object is not <code>null</code>.</li>
     * <li><b>0</b> - If both object iterators returns elements which is equal or both are equal and same number of
     * elements or both is <code>null</code>.</li>
     * <li><b>-1</b> - If right object iterator return an element which is greater than the left objects iterator
     * element, or if the right iterator returns more elements than the left objects iterator, or if the left object
     * is <code>null</code> and the right object is not <code>null</code>.</li>
     * </ul>
     *
     * Example:<br>
     * <code>
     * Date date1 = new Date(); // Todays date.<br>
     * Date date2 = new Date(date1.getTime() + 1000); // A second later than todays date.<br>
     * Date date3 = new Date(date1.getTime() - 1000); // A second earlier than todays date.<br>
     * compare(Arrays.asList(date1), Arrays.asList(date2, date3)) // This will have the value <b>-1</b> since the
     * right collection is larger.<br>
     * </code>
     *
     * @param first The left collection.
     * @param second The right collection.
     * @return A negative integer, zero, or a positive integer as the collections iterator is less than, equal to, or
     * greater than the other.
     * @throws ClassCastException if the specified objects type prevents it from being compared to this collection.
     */
    public static <T extends Object & Comparable<? super T>> int compare(final Collection<T> first,
        final Collection<T> second)
    {
        if (first == null)
        {
            // First collection is null!
            if (second == null)
            {
                // Second collection is also null.
                return EQUAL;
            }
            // c1 is less than c2.
            return LESS;
        }
        if (second == null)
        {
            // Second collection is null!
            if (first == null)
            {
                // Both is null.
                return EQUAL;
            }
            // c1 is greater than c2.
            return GREATER;
        }

        // Get the size of the collection and compare if they are the same size.
        final int firstSize = first.size();
        final int secondSize = second.size();
        if (firstSize > secondSize)
        {
            // Left collection contains more objects.
            return GREATER;
        }
        else if (firstSize < secondSize)
        {
            // Right collection contains more objects.
            return LESS;
        }

        // Both collections contain same number of elements, test each object for compare using the iterators.
        final Iterator<T> itr1 = first.iterator();
        final Iterator<T> itr2 = second.iterator();
        // Size decides before content, so the elements are only compared for collections of the
        // same size. The iterators' order decides which elements are paired, so unordered sets may
        // compare inconsistently.
        while (itr1.hasNext() && itr2.hasNext()) // Should be equal, but check both just to make sure.
        {
            T o1 = itr1.next();
            T o2 = itr2.next();
            int j = compare(o1, o2);
            if (j != EQUAL)
            {
                // The two objects at current index was not equal (i.e. they didn't return zero).
                return j;
            }
        }
        // Both iterators are equal and has equal content.
        return EQUAL;
    }

}
