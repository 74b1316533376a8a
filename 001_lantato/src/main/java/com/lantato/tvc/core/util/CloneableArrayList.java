package com.lantato.tvc.core.util;

import java.util.ArrayList;
import java.util.Collection;

/**
 * An {@link ArrayList} implementing {@link CloneableList}.
 *
 * @see CloneableList
 */
public class CloneableArrayList<E>
    extends ArrayList<E>
    implements CloneableList<E>
{
    private static final long serialVersionUID = 1L;

    /**
     * Constructs an empty list with an initial capacity of ten.
     */
    public CloneableArrayList()
    {
        super();
    }

    /**
     * Creates an empty list with an initial capacity of <code>initialCapacity</code> that will grow as needed.
     *
     * @param initialCapacity The initial capacity.
     * @see ArrayList#ArrayList(int)
     */
    public CloneableArrayList(int initialCapacity)
    {
        super(initialCapacity);
    }

    /**
     * Creates a new array list containing the elements of the specified collection.
     *
     * @param c The specified collection.
     * @see ArrayList#ArrayList(Collection)
     */
    public CloneableArrayList(Collection<? extends E> c)
    {
        super(c);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public CloneableList<E> shallowClone()
    {
        // ArrayList.clone copies the list structure but not the elements, which matches the
        // shallow-copy rule in CloneableList.
        return (CloneableList<E>)this.clone();
    }

}
