package com.lantato.tvc.core.util;

import java.util.List;

/**
 * CloneableList is an interface extending {@link java.util.List} and also {@link java.lang.Cloneable}.
 * <p>
 * The {@link java.lang.Cloneable} interface says nothing about how the clone method is implemented. It is not
 * necessary a shallow or deep copy, only relies on the actual implementation. This interface is intended to enforce
 * that the clone method (this is done by the return type) makes a shallow copy of the list and its content.
 */
public interface CloneableList<E>
    extends List<E>, Cloneable
{

    /**
     * Returns a shallow copy of this <tt>List</tt> instance. (The elements themselves are not copied.)
     *
     * @return A clone of this instance.
     * @see java.lang.Cloneable#clone()
     */
    Object clone();

    /**
     * Returns a shallow copy of this <tt>List</tt> instance. (The elements themselves are not copied.)
     *
     * @return A clone list of this instance.
     */
    CloneableList<E> shallowClone();

}
